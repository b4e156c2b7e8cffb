/*
 * Holds one booking's data as a mutable bag of text values that callers fill and read; it performs
 * no parsing, validation or computation. Every one of its 34 fields is a String, so dates, counts,
 * ages and flags all travel as raw text and any conversion happens in the caller. An instance can
 * be built empty and filled through setters, built with only its ranum and booking status, or
 * built with every field at once. The getters then return exactly what was last stored, including
 * null for anything never set.
 */
package com.belletia.firstcarrental.model;

/**
 * Each field has one getter and one setter named after it in JavaBean style. No getter or setter
 * reads or changes more than its own field, so fields never affect one another.
 */
public class Booking {
    private String ranum;
    /**
     * bookingStatus, error, status and cancelStatus are four independent fields; setting one
     * leaves the others untouched, so a caller wanting a consistent picture must set each one
     * itself.
     */
    private String bookingStatus;
    private String error;
    private String status;
    private String pickupLocation;
    /**
     * Pickup and dropoff date-times are free text with no enforced format, and nothing here
     * compares them, so whether dropoff follows pickup is left to whoever sets them.
     */
    private String pickupDateTime;
    private String dropoffLocation;
    private String dropoffDateTime;
    private String title;
    private String firstName;
    private String surName;
    /**
     * email, renterEmail and contactEmail are kept separately; none is copied from or defaulted to
     * another, so a getter for one returns null even when another is set.
     */
    private String email;
    private String renterEmail;
    private String contactEmail;
    private String contactTel;
    private String contactPerson;
    private String orderNumber;
    private String statusCard;
    private String renterNumber;
    private String voucherSA;
    private String tripNo;
    private String costCentre;
    private String airlineCode;
    private String flightNumber;
    private String delivery;
    private String collection;
    private String other;
    private String crossBorder;
    private String additionalDrivers;
    private String tourismRadio;
    /**
     * Numeric-looking fields such as youngDriverAge and childSeatNumber are compared as text
     * unless parsed first: "9".compareTo("10") is positive because '9' sorts after '1'.
     */
    private String youngDriverAge;
    private String childSeatNumber;
    private String cardInPocket;
    private String cancelStatus;

    /**
     * Leaves all 34 fields null, for filling through setters afterwards.
     */
    public Booking() {
    }

    /**
     * Sets only ranum and bookingStatus; the remaining 32 fields stay null, so callers reading
     * other getters on such an instance must expect null.
     */
    public Booking(String ranum, String bookingStatus) {
        this.ranum = ranum;
        this.bookingStatus = bookingStatus;
    }

    /**
     * Assigns every field from the parameter at the same position, in field declaration order.
     * Because all 34 parameters are Strings, passing two values in swapped positions still
     * compiles and silently stores each in the other's field, so any call site must match this
     * exact order.
     */
    public Booking(String ranum, String bookingStatus, String error, String status, String pickupLocation, String pickupDateTime, String dropoffLocation, String dropoffDateTime, String title, String firstName, String surName, String email, String renterEmail, String contactEmail, String contactTel, String contactPerson, String orderNumber, String statusCard, String renterNumber, String voucherSA, String tripNo, String costCentre, String airlineCode, String flightNumber, String delivery, String collection, String other, String crossBorder, String additionalDrivers, String tourismRadio, String youngDriverAge, String childSeatNumber, String cardInPocket, String cancelStatus) {
        this.ranum = ranum;
        this.bookingStatus = bookingStatus;
        this.error = error;
        this.status = status;
        this.pickupLocation = pickupLocation;
        this.pickupDateTime = pickupDateTime;
        this.dropoffLocation = dropoffLocation;
        this.dropoffDateTime = dropoffDateTime;
        this.title = title;
        this.firstName = firstName;
        this.surName = surName;
        this.email = email;
        this.renterEmail = renterEmail;
        this.contactEmail = contactEmail;
        this.contactTel = contactTel;
        this.contactPerson = contactPerson;
        this.orderNumber = orderNumber;
        this.statusCard = statusCard;
        this.renterNumber = renterNumber;
        this.voucherSA = voucherSA;
        this.tripNo = tripNo;
        this.costCentre = costCentre;
        this.airlineCode = airlineCode;
        this.flightNumber = flightNumber;
        this.delivery = delivery;
        this.collection = collection;
        this.other = other;
        this.crossBorder = crossBorder;
        this.additionalDrivers = additionalDrivers;
        this.tourismRadio = tourismRadio;
        this.youngDriverAge = youngDriverAge;
        this.childSeatNumber = childSeatNumber;
        this.cardInPocket = cardInPocket;
        this.cancelStatus = cancelStatus;
    }

    /**
     * Returns the stored reference as-is; Strings are immutable, so handing it out lets no caller
     * change the booking.
     */
    public String getRanum() {
        return ranum;
    }

    /**
     * Replaces ranum with no check, so a booking built with the two-argument constructor can still
     * have its ranum changed later.
     */
    public void setRanum(String ranum) {
        this.ranum = ranum;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getPickupDateTime() {
        return pickupDateTime;
    }

    public void setPickupDateTime(String pickupDateTime) {
        this.pickupDateTime = pickupDateTime;
    }

    public String getDropoffLocation() {
        return dropoffLocation;
    }

    public void setDropoffLocation(String dropoffLocation) {
        this.dropoffLocation = dropoffLocation;
    }

    public String getDropoffDateTime() {
        return dropoffDateTime;
    }

    public void setDropoffDateTime(String dropoffDateTime) {
        this.dropoffDateTime = dropoffDateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Bean property names derive from the accessor names, so this pair exposes the property as
     * surName; renaming either method changes the name that bean-based tools see.
     */
    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRenterEmail() {
        return renterEmail;
    }

    public void setRenterEmail(String renterEmail) {
        this.renterEmail = renterEmail;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getStatusCard() {
        return statusCard;
    }

    public void setStatusCard(String statusCard) {
        this.statusCard = statusCard;
    }

    public String getRenterNumber() {
        return renterNumber;
    }

    public void setRenterNumber(String renterNumber) {
        this.renterNumber = renterNumber;
    }

    public String getVoucherSA() {
        return voucherSA;
    }

    public void setVoucherSA(String voucherSA) {
        this.voucherSA = voucherSA;
    }

    public String getTripNo() {
        return tripNo;
    }

    public void setTripNo(String tripNo) {
        this.tripNo = tripNo;
    }

    public String getCostCentre() {
        return costCentre;
    }

    public void setCostCentre(String costCentre) {
        this.costCentre = costCentre;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getCrossBorder() {
        return crossBorder;
    }

    public void setCrossBorder(String crossBorder) {
        this.crossBorder = crossBorder;
    }

    public String getAdditionalDrivers() {
        return additionalDrivers;
    }

    public void setAdditionalDrivers(String additionalDrivers) {
        this.additionalDrivers = additionalDrivers;
    }

    public String getTourismRadio() {
        return tourismRadio;
    }

    public void setTourismRadio(String tourismRadio) {
        this.tourismRadio = tourismRadio;
    }

    public String getYoungDriverAge() {
        return youngDriverAge;
    }

    /**
     * Stores the age text unchanged; an empty string, whitespace or non-digits are accepted just
     * as a valid number would be.
     */
    public void setYoungDriverAge(String youngDriverAge) {
        this.youngDriverAge = youngDriverAge;
    }

    public String getChildSeatNumber() {
        return childSeatNumber;
    }

    public void setChildSeatNumber(String childSeatNumber) {
        this.childSeatNumber = childSeatNumber;
    }

    public String getCardInPocket() {
        return cardInPocket;
    }

    public void setCardInPocket(String cardInPocket) {
        this.cardInPocket = cardInPocket;
    }

    public String getCancelStatus() {
        return cancelStatus;
    }

    /**
     * Like every setter here it accepts null, which clears the field back to the state the
     * no-argument constructor leaves it in.
     */
    public void setCancelStatus(String cancelStatus) {
        this.cancelStatus = cancelStatus;
    }
}
