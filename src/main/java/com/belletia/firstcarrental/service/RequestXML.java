/*
 * Builds the XML request bodies for a car rental quote and booking service, and each static method
 * returns one complete document as a String. Each method creates a fresh XmlSerializer over its
 * own StringWriter, writes a fixed tag tree and returns the writer's text, so calls share no
 * serializer state. All but the login request fill the LoginInfo block from static FCRUtils
 * fields. The booking request also reads the pickup and drop-off codes from FCRUtils, and car and
 * package data from FCRServiceUtils.carpackageItems, so all of these must be set before it runs.
 * Tags are emitted strictly in call order, which fixes the element order in the output.
 */
package com.belletia.firstcarrental.service;

import android.util.Xml;

import com.belletia.firstcarrental.utils.FCRUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * The class holds only static builders and no fields, so each call depends only on its arguments
 * and the static data it reads.
 */
public class RequestXML{

    /**
     * Builds a GetQuoteInfo query for a pickup and drop-off pair. The location codes and date-time
     * strings are written verbatim with no format check, while the country is fixed to ZA and
     * cross-border travel to NONE.
     */
    public static String SearchRequest(String pickUpLocCode, String dropOffLocCode, String pickUpTime, String dropOffTime){
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
            // setOutput must come before any startTag, because the serializer writes into this
            // StringWriter and the method returns the writer's contents.
            xml.setOutput(writer);
            // An empty namespace string writes the element with no namespace prefix, so the root
            // comes out as plain GetQuoteInfo.
            xml.startTag("", "GetQuoteInfo");
            // The credentials come from static FCRUtils fields, so they must be set before this
            // runs. The same three-field LoginInfo block follows the root tag in each request
            // here.
            xml.startTag("", "LoginInfo");
            xml.startTag("", "Company");
            xml.text(FCRUtils.company);
            xml.endTag("", "Company");
            xml.startTag("", "User");
            xml.text(FCRUtils.user);
            xml.endTag("", "User");
            xml.startTag("", "PW");
            xml.text(FCRUtils.pwd);
            xml.endTag("", "PW");
            xml.endTag("", "LoginInfo");

            xml.startTag("", "CountryID");
            xml.text("ZA");
            xml.endTag("", "CountryID");
            xml.startTag("", "PickupLocation");
            xml.text(pickUpLocCode);
            xml.endTag("", "PickupLocation");
            xml.startTag("", "PickupDateTime");
            xml.text(pickUpTime);
            xml.endTag("", "PickupDateTime");
            xml.startTag("", "DropoffLocation");
            xml.text(dropOffLocCode);
            xml.endTag("", "DropoffLocation");
            xml.startTag("", "DropoffDateTime");
            xml.text(dropOffTime);
            xml.endTag("", "DropoffDateTime");
            xml.startTag("", "CrossBorder");
            xml.text("NONE");
            xml.endTag("", "CrossBorder");
            xml.endTag("", "GetQuoteInfo");
            // endDocument closes any start tags still open and flushes the output, so the writer
            // holds the full document only after this call.
            xml.endDocument();
        }catch (IllegalArgumentException e){
            // On any of these three exceptions the stack trace is printed and the method still
            // returns whatever was written before the failure, which may be an incomplete
            // document. Other runtime exceptions are not caught and reach the caller.
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Builds a NewQuoteBooking document from a previously quoted package. Every String argument is
     * written unchanged as element text. The two int arguments are indexes: carGroupPosition into
     * the first package item's car list, and packageCodePos into its code list.
     */
    public static  String NewBookingRequest(String statusCard, String voucher, String bookRefNum, String pickUpTime, String dropOffTime,
                                            String title, String initial, String first, String lastName, String mail, String contactNum, String delivery,
                                            String collection, String other, String crossBorder, String driversNum, String age1, String weight1, String age2,
                                            String weight2, String tyreDamageWaiver, String windScreenWaiver, String GPSStatus, String userIDNum,
                                            String orderNumber, String tripNum, String costCentre, int carGroupPosition, int packageCodePos){
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
            xml.setOutput(writer);
            xml.startTag("", "NewQuoteBooking");
            xml.startTag("", "LoginInfo");
            xml.startTag("", "Company");
            xml.text(FCRUtils.company);
            xml.endTag("", "Company");
            xml.startTag("", "User");
            xml.text(FCRUtils.user);
            xml.endTag("", "User");
            xml.startTag("", "PW");
            xml.text(FCRUtils.pwd);
            xml.endTag("", "PW");
            xml.endTag("", "LoginInfo");

            xml.startTag("", "StatusCardSelection");
            xml.text(statusCard);
            xml.endTag("", "StatusCardSelection");
            xml.startTag("", "SequenceVoucher");
            xml.text(voucher);
            xml.endTag("", "SequenceVoucher");
            xml.startTag("", "OrderNumber");
            xml.text(orderNumber);
            xml.endTag("", "OrderNumber");
            xml.startTag("", "TripNo");
            xml.text(tripNum);
            xml.endTag("", "TripNo");
            xml.startTag("", "CostCentre");
            xml.text(costCentre);
            xml.endTag("", "CostCentre");
            xml.startTag("", "ExistingResNo");
            xml.text(bookRefNum);
            xml.endTag("", "ExistingResNo");
            // The pickup and drop-off codes are read from FCRUtils fields rather than taken as
            // arguments, so those fields must already hold the locations the quote was made for.
            xml.startTag("", "PickupLocation");
            xml.text(FCRUtils.pickUpLocCode);
            xml.endTag("", "PickupLocation");
            xml.startTag("", "PickupDateTime");
            xml.text(pickUpTime);
            xml.endTag("", "PickupDateTime");
            xml.startTag("", "DropoffLocation");
            xml.text(FCRUtils.dropOffLocCode);
            xml.endTag("", "DropoffLocation");
            xml.startTag("", "DropoffDateTime");
            xml.text(dropOffTime);
            xml.endTag("", "DropoffDateTime");
            xml.startTag("", "DaysBetween");
            // Only the first entry of carpackageItems is used. The list must be non-empty and both
            // indexes must be in range. An IndexOutOfBoundsException from these lookups is not one
            // of the caught types, so it escapes the method; for example, with three cars in the
            // list, a carGroupPosition of 3 throws here.
            xml.text(FCRServiceUtils.carpackageItems.get(0).getDaysBetween());
            xml.endTag("", "DaysBetween");
            xml.startTag("", "CarGroup");
            xml.text(FCRServiceUtils.carpackageItems.get(0).getCarsList().get(carGroupPosition).getGroup());
            xml.endTag("", "CarGroup");
            xml.startTag("", "PACKAGE");
            // packageCodePos indexes getCode() independently of carGroupPosition, so car 1 with
            // package code 0 is accepted as long as both lists are long enough.
            xml.text(FCRServiceUtils.carpackageItems.get(0).getCode().get(packageCodePos));
            xml.endTag("", "PACKAGE");

            // The mail argument fills EMail here, RenterMail below and Contactemail in the Contact
            // block, so one address appears three times.
            xml.startTag("", "Renter");
            xml.startTag("", "Title");
            xml.text(title);
            xml.endTag("", "Title");
            xml.startTag("", "Initials");
            xml.text(initial);
            xml.endTag("", "Initials");
            xml.startTag("", "FirstName");
            xml.text(first);
            xml.endTag("", "FirstName");
            xml.startTag("", "SurName");
            xml.text(lastName);
            xml.endTag("", "SurName");
            xml.startTag("", "EMail");
            xml.text(mail);
            xml.endTag("", "EMail");
            // DELCOLTEL is opened and closed with no text, so the element is present but empty.
            // ContactPerson, AirlineCode, FlightNumber, youngDriverAge and TourismRadio below are
            // written the same way.
            xml.startTag("", "DELCOLTEL");
            xml.endTag("", "DELCOLTEL");
            xml.startTag("", "RenterIDNumber");
            xml.text(userIDNum);
            xml.endTag("", "RenterIDNumber");
            xml.startTag("", "RenterMail");
            xml.text(mail);
            xml.endTag("", "RenterMail");
            xml.endTag("", "Renter");

            xml.startTag("", "Contact");
            xml.startTag("", "Contactemail");
            xml.text(mail);
            xml.endTag("", "Contactemail");
            xml.startTag("", "Contacttel");
            xml.text(contactNum);
            xml.endTag("", "Contacttel");
            xml.startTag("", "ContactPerson");
            xml.endTag("", "ContactPerson");
            xml.endTag("", "Contact");
            // orderNumber is written a second time here, outside Contact, in addition to the copy
            // near the top. TripNo and CostCentre likewise repeat at the end, so each of these
            // three values appears twice in the document.
            xml.startTag("", "OrderNumber");
            xml.text(orderNumber);
            xml.endTag("", "OrderNumber");
            xml.startTag("", "AirlineCode");
            xml.endTag("", "AirlineCode");
            xml.startTag("", "FlightNumber");
            xml.endTag("", "FlightNumber");

            // The extras from delivery through childseatWeight2 are passed through as given. The
            // driver count and the child seat ages and weights stay strings, with no numeric
            // check.
            xml.startTag("", "delivery");
            xml.text(delivery);
            xml.endTag("", "delivery");
            xml.startTag("", "collection");
            xml.text(collection);
            xml.endTag("", "collection");
            xml.startTag("", "other");
            xml.text(other);
            xml.endTag("", "other");
            xml.startTag("", "CrossBorder");
            xml.text(crossBorder);
            xml.endTag("", "CrossBorder");
            xml.startTag("", "additionaldrivers");
            xml.text(driversNum);
            xml.endTag("", "additionaldrivers");
            xml.startTag("", "childseatAge1");
            xml.text(age1);
            xml.endTag("", "childseatAge1");
            xml.startTag("", "childseatWeight1");
            xml.text(weight1);
            xml.endTag("", "childseatWeight1");
            xml.startTag("", "childseatAge2");
            xml.text(age2);
            xml.endTag("", "childseatAge2");
            xml.startTag("", "childseatWeight2");
            xml.text(weight2);
            xml.endTag("", "childseatWeight2");
            // sendVoucher and includeVoucherLinks are fixed to Y for every booking, unlike the
            // waivers and GPS that follow, which come from arguments.
            xml.startTag("", "sendVoucher");
            xml.text("Y");
            xml.endTag("", "sendVoucher");
            xml.startTag("", "includeVoucherLinks");
            xml.text("Y");
            xml.endTag("", "includeVoucherLinks");
            xml.startTag("", "TyreDamageWaiver");
            xml.text(tyreDamageWaiver);
            xml.endTag("", "TyreDamageWaiver");
            xml.startTag("", "WindscreenDamageWaiver");
            xml.text(windScreenWaiver);
            xml.endTag("", "WindscreenDamageWaiver");
            xml.startTag("", "GPS");
            xml.text(GPSStatus);
            xml.endTag("", "GPS");
            xml.startTag("", "youngDriverAge");
            xml.endTag("", "youngDriverAge");
            xml.startTag("", "TourismRadio");
            xml.endTag("", "TourismRadio");
            xml.startTag("", "TripNo");
            xml.text(tripNum);
            xml.endTag("", "TripNo");
            xml.startTag("", "CostCentre");
            xml.text(costCentre);
            xml.endTag("", "CostCentre");
            xml.endTag("", "NewQuoteBooking");
            xml.endDocument();

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return writer.toString();

    }

    /**
     * Builds a BookingInfo lookup for an existing reservation, identified by the reservation
     * number and surname together. Only the root tag separates it from the cancel request below.
     */
    public static  String AmendBookingRequest(String referenceNum, String lName){
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
            xml.setOutput(writer);
            xml.startTag("", "BookingInfo");
            xml.startTag("", "LoginInfo");

            xml.startTag("", "Company");
            xml.text(FCRUtils.company);
            xml.endTag("", "Company");
            xml.startTag("", "User");
            xml.text(FCRUtils.user);
            xml.endTag("", "User");
            xml.startTag("", "PW");
            xml.text(FCRUtils.pwd);
            xml.endTag("", "PW");

            xml.endTag("", "LoginInfo");
            xml.startTag("", "ExistingResNo");
            xml.text(referenceNum);
            xml.endTag("", "ExistingResNo");
            // The tag is Surname with a lowercase n, unlike the SurName tag in the booking
            // request, so each spelling must be kept as it is.
            xml.startTag("", "Surname");
            xml.text(lName);
            xml.endTag("", "Surname");
            xml.endTag("", "BookingInfo");
            xml.endDocument();

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return writer.toString();

    }

    /**
     * Builds a CancelBooking request with the same body as AmendBookingRequest; only the root tag
     * distinguishes the two.
     */
    public static String cancelBookingRequest(String referenceNum, String lName){
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
            xml.setOutput(writer);
            xml.startTag("", "CancelBooking");
            xml.startTag("", "LoginInfo");

            xml.startTag("", "Company");
            xml.text(FCRUtils.company);
            xml.endTag("", "Company");
            xml.startTag("", "User");
            xml.text(FCRUtils.user);
            xml.endTag("", "User");
            xml.startTag("", "PW");
            xml.text(FCRUtils.pwd);
            xml.endTag("", "PW");

            xml.endTag("", "LoginInfo");
            xml.startTag("", "ExistingResNo");
            xml.text(referenceNum);
            xml.endTag("", "ExistingResNo");
            xml.startTag("", "Surname");
            xml.text(lName);
            xml.endTag("", "Surname");
            xml.endTag("", "CancelBooking");
            xml.endDocument();

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return writer.toString();

    }

    /**
     * Builds an InformationListRequest that holds only LoginInfo. Unlike the other builders, it
     * takes company, user and password as arguments instead of reading FCRUtils, so it can be
     * built from values not yet stored in those fields.
     */
    public static String loginRequest(String company, String user, String pwd){
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
            xml.setOutput(writer);
            xml.startTag("", "InformationListRequest");
            xml.startTag("", "LoginInfo");
            xml.startTag("", "Company");
            xml.text(company);
            xml.endTag("", "Company");
            xml.startTag("", "User");
            xml.text(user);
            xml.endTag("", "User");
            xml.startTag("", "PW");
            xml.text(pwd);
            xml.endTag("", "PW");
            xml.endTag("", "LoginInfo");
            xml.endTag("", "InformationListRequest");
            xml.endDocument();

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return writer.toString();
    }
}
