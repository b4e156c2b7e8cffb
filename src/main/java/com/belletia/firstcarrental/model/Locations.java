/*
 * Holds one branch as the locations parser fills it. Every field is text as the service sent it,
 * and any field not set stays null. Only the city, locality, branch code, delivery flag and hours
 * can be read back; the other fields are only written.
 */
package com.belletia.firstcarrental.model;

/**
 * One branch of the locations list. NameA is the city, NameB the locality within it, CityID the
 * branch code sent in requests, and Hours the opening times as "MON,08:00 AM-05:00 PM_TUE,...".
 */
public class Locations {

    private String systemCode, cityID, name, description, address, area, directions, active,
            deliveryAllowed, nameA, nameB, nameC, hours, phone, fax, email, latitude, longitude;

    public String getCityID() {
        return cityID;
    }

    /**
     * Text rather than a boolean, so callers compare it against the service's value.
     */
    public String getDeliveryAllowed() {
        return deliveryAllowed;
    }

    /**
     * NameA and NameB together make the text a branch field shows, as in "Johannesburg - OR Tambo
     * Airport".
     */
    public String getNameA() {
        return nameA;
    }

    public String getNameB() {
        return nameB;
    }

    /**
     * Each '_'-separated entry pairs a day with its hours: "MON,08:00 AM-05:00 PM" means Monday
     * from 08:00 AM to 05:00 PM.
     */
    public String getHours() {
        return hours;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setDeliveryAllowed(String deliveryAllowed) {
        this.deliveryAllowed = deliveryAllowed;
    }

    public void setNameA(String nameA) {
        this.nameA = nameA;
    }

    public void setNameB(String nameB) {
        this.nameB = nameB;
    }

    public void setNameC(String nameC) {
        this.nameC = nameC;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
