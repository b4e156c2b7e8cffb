/*
 * Holds one car as the quote's parser builds it. Everything is passed once to the constructor and
 * then only read, since the class has no setters. Every value stays the text the service sent, so
 * a screen that needs a number or a flag must convert or compare it itself.
 */
package com.belletia.firstcarrental.model;

import java.util.ArrayList;

/**
 * One car of a quote: its description as text, whether it is available ("Yes" or "No") and may
 * cross borders, its amenities, and one Rate per package.
 */
public class Cars {

    /**
     * available is compared as text, so "yes" in another case or with spaces matches neither "Yes"
     * nor "No".
     */
    private String group, category, sipp, carName, engineCapacity, transmission, carType, fuel,
            doorCount, passengers, luggageCapacity, image, available, timer, crossborder;
    private ArrayList<String> amenityList;
    private ArrayList<Rate> rateList;

    /**
     * Fifteen string arguments come in a row, and swapping two still compiles without error, so
     * callers must keep this exact order.
     */
    public Cars(String group, String category, String sipp, String carName, String engineCapacity,
                String transmission, String carType, String fuel, String doorCount, String passengers,
                String luggageCapacity, String image, String available, String timer, String crossborder,
                ArrayList<String> amenityList, ArrayList<Rate> rateList) {
        this.group = group;
        this.category = category;
        this.sipp = sipp;
        this.carName = carName;
        this.engineCapacity = engineCapacity;
        this.transmission = transmission;
        this.carType = carType;
        this.fuel = fuel;
        this.doorCount = doorCount;
        this.passengers = passengers;
        this.luggageCapacity = luggageCapacity;
        this.image = image;
        this.available = available;
        this.timer = timer;
        this.crossborder = crossborder;
        // Both lists are kept as given, not copied, so a caller that reuses a list for the next
        // car changes this one too.
        this.amenityList = amenityList;
        this.rateList = rateList;
    }

    public String getGroup() {
        return group;
    }

    public String getCarName() {
        return carName;
    }

    public String getEngineCapacity() {
        return engineCapacity;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getCarType() {
        return carType;
    }

    public String getFuel() {
        return fuel;
    }

    public String getDoorCount() {
        return doorCount;
    }

    public String getImage() {
        return image;
    }

    public String getAvailable() {
        return available;
    }

    public String getCrossborder() {
        return crossborder;
    }

    public ArrayList<String> getAmenityList() {
        return amenityList;
    }

    public ArrayList<Rate> getRateList() {
        return rateList;
    }
}
