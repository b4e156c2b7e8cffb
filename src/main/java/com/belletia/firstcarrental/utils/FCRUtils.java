/*
 * Holds shared app state in public static fields, such as dates, locations, user details and
 * flags, plus small string and date helpers; any caller may overwrite a field, so reads see the
 * latest write.
 */
package com.belletia.firstcarrental.utils;

import java.util.Date;

public class FCRUtils {

    /**
     * Both dates start as the time the class is loaded.
     */
    public static Date pickUpDate = new Date();
    public static Date dropOffDate = new Date();

    public static int screenWidth;
    public static int screenHeight;

    public static boolean isDeliveryAllowed = false;
    public static boolean isCollectionAllowed = false;
    public static String company;
    public static String quoteXml;
    public static String user;

    //Pickup Location Details
    public static String pickUpLoc;
    public static String pickUpLocCode;

    //Drop-off Location Details
    public static String dropOffLoc;
    public static String dropOffLocCode;

    public static String Ranum;

    //User Details
    public static String email;

    public static String pwd;

    public static boolean isAmendBooking = false;

    public static String MY_PREFS_NAME = "FCR";

    public static boolean isParentFragment = false;

    public static boolean isMatch(String input, String regexString) {
        // String.matches needs the whole input to match, not just a part of it.
        return input.matches(regexString);
    }

    public static String[] convertStringToArray(String str, String strSeparator) {
        // The separator is a regex, so "." or "|" must be escaped; trailing empty entries are
        // dropped.
        String[] arr = str.split(strSeparator);
        return arr;
    }

    public static boolean isWithinRange(Date date, Date dateFrom, Date dateTo) {
        // Both ends are inclusive, so a date equal to dateTo returns true.
        return date.getTime() >= dateFrom.getTime()
                && date.getTime() <= dateTo.getTime();
    }
}
