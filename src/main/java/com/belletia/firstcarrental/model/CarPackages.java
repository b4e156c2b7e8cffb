/*
 * Holds one quote: the parsing code fills it through setters and the screens read it back, and the
 * class does no work of its own. The package lists are parallel, so the same index in each
 * describes the same package. Nothing checks that a field was set, so a list never set stays null.
 */
package com.belletia.firstcarrental.model;

import java.util.ArrayList;

/**
 * One quote: the packages offered (one entry per package in each list, in the service's order),
 * the cars with their rates, the rental days and the deposit breakdown. error stays null unless
 * the service or the network refused the quote.
 */
public class CarPackages {

    /**
     * Kept as the service's text; nothing here turns daysBetween into a number.
     */
    private String daysBetween, depositBreakdown, error;
    /**
     * One index across all six lists is one package, so a setter that replaces one list must keep
     * its length equal to the others.
     */
    private ArrayList<String> code, rateName, packageoneway, fuelDeposit, inclusions, exclusions;
    private ArrayList<Cars> carsList;

    public String getDaysBetween() {
        return daysBetween;
    }

    public void setDaysBetween(String daysBetween) {
        this.daysBetween = daysBetween;
    }

    public String getDepositBreakdown() {
        return depositBreakdown;
    }

    public void setDepositBreakdown(String depositBreakdown) {
        this.depositBreakdown = depositBreakdown;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The getters hand out the stored lists, not copies, so a change made through them changes
     * this quote.
     */
    public ArrayList<String> getCode() {
        return code;
    }

    public void setCode(ArrayList<String> code) {
        this.code = code;
    }

    public ArrayList<String> getRateName() {
        return rateName;
    }

    public void setRateName(ArrayList<String> rateName) {
        this.rateName = rateName;
    }

    public ArrayList<String> getPackageoneway() {
        return packageoneway;
    }

    public void setPackageoneway(ArrayList<String> packageoneway) {
        this.packageoneway = packageoneway;
    }

    public ArrayList<String> getFuelDeposit() {
        return fuelDeposit;
    }

    public void setFuelDeposit(ArrayList<String> fuelDeposit) {
        this.fuelDeposit = fuelDeposit;
    }

    public ArrayList<String> getInclusions() {
        return inclusions;
    }

    public void setInclusions(ArrayList<String> inclusions) {
        this.inclusions = inclusions;
    }

    public ArrayList<String> getExclusions() {
        return exclusions;
    }

    public void setExclusions(ArrayList<String> exclusions) {
        this.exclusions = exclusions;
    }

    public ArrayList<Cars> getCarsList() {
        return carsList;
    }

    public void setCarsList(ArrayList<Cars> carsList) {
        this.carsList = carsList;
    }
}
