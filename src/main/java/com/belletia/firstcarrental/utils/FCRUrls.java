/*
 * Constants for the service base address and the relative endpoint path of each remote call.
 */
package com.belletia.firstcarrental.utils;

public class FCRUrls {

    public static final String FCR_BASE_URL = "https://xml.vehiclehire.example/";


    /**
     * The base ends in a slash and no path starts with one, so plain concatenation gives a single
     * separator.
     */
    public static final String FCR_LOGIN_URL = "AuthorisedEmailUsers/";

    public static final String FCR_LOCATIONS_URL= "locations/";

    public static final String FCR_QUOTEDETAIL_URL = "QuoteDetailedExtras/";

    public static final String FCR_NEWBOOKING_URL = "CreateBooking/";
    public static final String FCR_AMENDBOOKING_URL = "BookingInfo/";

    public static final String FCR_CANCELBOOKING_URL = "CancelBooking/";

}
