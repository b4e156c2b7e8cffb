/*
 * Holds one rate quote as eight text values, with a no-argument constructor, a full positional
 * constructor and a getter and setter per field; it computes nothing from them.
 */
package com.belletia.firstcarrental.model;

public class Rate {

    /**
     * Amounts and distances are Strings too, so totals such as cost plus extra kilometres need
     * parsing first; currency and currencySymbol are stored separately and neither is derived from
     * the other.
     */
    private String currency, currencySymbol, cost, perDay, excess, km, extraKm, reference;

    public Rate() {
    }

    /**
     * Parameters map to fields by position in the declaration order above; all eight are Strings,
     * so swapped arguments compile and land in the wrong fields.
     */
    public Rate(String currency, String currencySymbol, String cost, String perDay, String excess, String km, String extraKm, String reference) {
        this.currency = currency;
        this.currencySymbol = currencySymbol;
        this.cost = cost;
        this.perDay = perDay;
        this.excess = excess;
        this.km = km;
        this.extraKm = extraKm;
        this.reference = reference;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPerDay() {
        return perDay;
    }

    public void setPerDay(String perDay) {
        this.perDay = perDay;
    }

    public String getExcess() {
        return excess;
    }

    public void setExcess(String excess) {
        this.excess = excess;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getExtraKm() {
        return extraKm;
    }

    public void setExtraKm(String extraKm) {
        this.extraKm = extraKm;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
