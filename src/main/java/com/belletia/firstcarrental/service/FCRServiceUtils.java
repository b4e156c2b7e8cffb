/*
 * Fetches XML from the rental web service for locations, quotes, new, amended and cancelled
 * bookings and login, and turns the replies into model objects. Each method posts to
 * FCRUrls.FCR_BASE_URL plus its endpoint through FCRXMLParser.getXmlFromUrl, strips every
 * character outside printable ASCII, and builds a DOM with XMLDOMParser. Every method except login
 * also saves the reply to an app-private file. Results are kept in static lists that all callers
 * share, and login instead writes to SharedPreferences. Exceptions are caught and printed, so
 * callers always get a value back, possibly partial or empty.
 */
package com.belletia.firstcarrental.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.belletia.firstcarrental.model.Booking;
import com.belletia.firstcarrental.model.CarPackages;
import com.belletia.firstcarrental.model.Cars;
import com.belletia.firstcarrental.model.Locations;
import com.belletia.firstcarrental.model.Rate;
import com.belletia.firstcarrental.utils.FCRUrls;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Static methods for calling entire parser process.
 *
 */

public class FCRServiceUtils {

	/**
	 * Acts as a cache for the life of the process because it is only filled while empty; callers
	 * get this same list object back from parseLocationXML.
	 */
	public static ArrayList<Locations> locationItems = new ArrayList<Locations>();
	/**
	 * Cleared at the start of every parseQuoteDetailXML call, so a list returned earlier changes
	 * when the next quote is fetched.
	 */
	public static ArrayList<CarPackages> carpackageItems = new ArrayList<CarPackages>();
	/**
	 * Shared by the new, amend and cancel booking parsers; each clears it first, so a list held
	 * from one call is emptied and refilled by the next.
	 */
	public static ArrayList<Booking> bookingItems = new ArrayList<Booking>();
	/**
	 * The static parse methods take their own Context argument and do not read this field.
	 */
	Context mContext;

	public FCRServiceUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the cached locations, fetching and parsing them only when the cache is empty; each
	 * <Location> becomes one Locations object.
	 */
	static public ArrayList<Locations> parseLocationXML(Context context) {

		try {

			// Locations are only fetched once and cached afterwards
			if (locationItems.isEmpty()) {

				// Creating a parser object
				FCRXMLParser parser = new FCRXMLParser();

				// Getting XML from URL
				String xml = parser.getXmlFromUrl(
						FCRUrls.FCR_BASE_URL + FCRUrls.FCR_LOCATIONS_URL, "za");

				// Removes newlines, tabs and every non-ASCII character before parsing, so "Café\n"
				// becomes "Caf"; the same filter runs in every method here.
				xml = xml.replaceAll("[^\\x20-\\x7e]", "");

				if (xml != null) {

					try {
						// The raw reply overwrites this private file on each fetch; a write
						// failure is only logged and parsing still goes ahead.
						String filename = "locations.txt";
						FileOutputStream fos = context.openFileOutput(filename,
								Context.MODE_PRIVATE);
						fos.write(xml.getBytes());
						fos.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					// Creating an object for our DOM parser
					XMLDOMParser domparser = new XMLDOMParser();

					// Wrapping the XML string in a stream
					InputStream stream = new ByteArrayInputStream(
							xml.getBytes(StandardCharsets.UTF_8));

					// Creating a Document:tree from XML string
					Document doc = domparser.getDocument(stream);

					// get a nodelist of locations
					NodeList locationsList = doc.getElementsByTagName("Locations");

					// getElementsByTagName searches all descendants, so every <Location> inside
					// each <Locations> container is collected, in document order.
					for (int i = 0; i < locationsList.getLength(); i++) {

						NodeList locationList = ((Element) locationsList.item(i))
								.getElementsByTagName("Location");
						for (int j = 0; j < locationList.getLength(); j++) {
							Element eLocation = (Element) locationList.item(j);

							Locations locations = new Locations();

							locations.setSystemCode(parser.getValue(eLocation,
									"SystemCode"));
							locations.setCityID(parser.getValue(eLocation,
									"CityID"));
							locations.setName(parser.getValue(eLocation,
									"Name"));
							locations.setDescription(parser.getValue(eLocation,
									"Description"));
							locations.setAddress(parser.getValue(eLocation,
									"Address"));
							locations.setArea(parser.getValue(eLocation, "Area"));
							locations.setDirections(parser.getValue(eLocation,
									"Directions"));
							locations.setActive(parser.getValue(eLocation,
									"Active"));
							locations.setDeliveryAllowed(parser.getValue(
									eLocation, "DeliveryAllowed"));
							locations.setNameA(parser.getValue(eLocation,
									"NameA"));
							locations.setNameB(parser.getValue(eLocation,
									"NameB"));
							locations.setNameC(parser.getValue(eLocation,
									"NameC"));
							locations.setHours(parser.getValue(eLocation,
									"Hours"));
							locations.setPhone(parser.getValue(eLocation,
									"Phone"));
							locations.setFax(parser.getValue(eLocation, "Fax"));
							locations.setEmail(parser.getValue(eLocation,
									"Email"));
							locations.setLatitude(parser.getValue(eLocation,
									"Latitude"));
							locations.setLongitude(parser.getValue(eLocation,
									"Longitude"));

							// Items are added one at a time, so an exception partway through
							// leaves a partly filled, non-empty cache that later calls return
							// without refetching.
							locationItems.add(locations);

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty if the fetch or parse failed before the first location was added.
		return locationItems;
	}

	/**
	 * Posts the quote request and returns one CarPackages per <showQuote>, holding its packages,
	 * cars with rates, or an error text.
	 */
	static public ArrayList<CarPackages> parseQuoteDetailXML(String request,
			Context context) {

		try {

			// Keeps packages from a previous quote out of this result.
			carpackageItems.clear();

			FCRXMLParser parser = new FCRXMLParser();

			// Getting XML from URL
			String xml = parser.getXmlFromUrl(
					FCRUrls.FCR_BASE_URL + FCRUrls.FCR_QUOTEDETAIL_URL,request);

			xml = xml.replaceAll("[^\\x20-\\x7e]", "");

			// The service's network-unavailable text is matched case-insensitively and returned as
			// a single CarPackages that carries only the error.
			if(xml.equalsIgnoreCase("Network is unavailable.")){
				CarPackages carPackages = new CarPackages();

				carPackages.setError(xml);

                carpackageItems.add(carPackages);
			}else if (xml != null) {

				try {
					String filename = "showquotev3.txt";
					FileOutputStream fos = context.openFileOutput(filename,
							Context.MODE_PRIVATE);
					fos.write(xml.getBytes());
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Creating an object for our DOM parser
				XMLDOMParser domparser = new XMLDOMParser();

				// Wrapping the XML string in a stream
				InputStream stream = new ByteArrayInputStream(
						xml.getBytes(StandardCharsets.UTF_8));

				// Creating a Document:tree from XML string
				Document doc = domparser.getDocument(stream);

				// get a nodelist of quotes
				NodeList showQuoteList = doc.getElementsByTagName("showQuote");


				// Each showQuote is added to the result only after it is fully processed, so a
				// failure inside one drops that quote and every later one.
				for (int i = 0; i < showQuoteList.getLength(); i++) {

					Element e = (Element) showQuoteList.item(i);

					CarPackages carPackages = new CarPackages();



					carPackages.setDaysBetween(parser.getValue(e,
							"daysBetween"));

					// Get Deposit Breakdown
					carPackages.setDepositBreakdown(parser.getValue(e,
							"DepositBreakdown"));



					// These lists are filled once per <package> and handed to the setters on every
					// pass. Index n of code, rateName, pckgOneWay, fuelDeposit and exclusions
					// therefore describes the nth package. Inclusions gets one entry per
					// <ExtrasIncluded> instead, so it can fall out of step with the others.
					ArrayList<String> code = new ArrayList<>();
					ArrayList<String> rateName = new ArrayList<>();
					ArrayList<String> pckgOneWay = new ArrayList<>();
					ArrayList<String> fuelDeposit = new ArrayList<>();
					ArrayList<String> inclusions = new ArrayList<>();
					ArrayList<String> exclusions = new ArrayList<>();

					Node currentNode;
					NodeList nl = e.getElementsByTagName("package");

					int length = nl.getLength();

                    // Get Package
                    for (int index = 0; index < length; index++) {

						currentNode = nl.item(index);
						// Package
						Element ePackage = (Element) currentNode;

                        // Get all <code> tags
                        NodeList codelist = ePackage.getElementsByTagName("code");

                        // Reads the text of the first <code> under the package. If a package has
                        // no <code> element or it is empty, an exception is thrown and the outer
                        // catch ends the whole parse.
                        NodeList codeNode = ((Element) codelist.item(0)).getChildNodes();

                        code.add(codeNode.item(0).getNodeValue());

                        // Get Code
						carPackages.setCode(code);


                        // Get all <name> tags
                        NodeList rateNamelist = ePackage.getElementsByTagName("name");

                        // Same first-element text lookup as for code, and the same failure when
                        // <name> is absent.
                        NodeList rateNameNode = ((Element) rateNamelist.item(0)).getChildNodes();

                        rateName.add(rateNameNode.item(0).getNodeValue());
						carPackages.setRateName(rateName);


                        // Get all <packageoneway> tags
                        NodeList onewaylist = ePackage.getElementsByTagName("packageoneway");
                        // <packageoneway> is also required; a missing tag aborts the parse like a
                        // missing code.
                        NodeList onewayNode = ((Element) onewaylist.item(0)).getChildNodes();

                        pckgOneWay.add(onewayNode.item(0).getNodeValue());

                        // Get PackageOneway
                        carPackages.setPackageoneway(pckgOneWay);


                        // Get <FuelDeposit> tags
                        try{
							// Unlike the tags above, a missing <FuelDeposit> only throws inside
							// this try, so the catch below records an empty value and parsing
							// continues.
							NodeList fuelDepositlist = ePackage.getElementsByTagName("FuelDeposit");
							NodeList fuelDepositNode = ((Element) fuelDepositlist.item(0)).getChildNodes();
							fuelDeposit.add(fuelDepositNode.item(0).getNodeValue());

                        }
                        catch (Exception e2) {
								e2.printStackTrace();
								// keeps the list in step with the packages: no deposit for this one
								fuelDeposit.add("");
						}

						carPackages.setFuelDeposit(fuelDeposit);


						// Get <ExtrasIncluded> tags
						NodeList extrasList = ePackage.getElementsByTagName("ExtrasIncluded");

						// Each <ExtrasIncluded> becomes one string made of its <TypeofInclusion>
						// texts, each followed by a newline, so "A" and "B" give "A\nB\n". A
						// package with no <ExtrasIncluded> adds nothing.
						int extrasLength = extrasList.getLength();

						for(int z = 0; z < extrasLength; z++) {

							currentNode = extrasList.item(z);
							Element eExtras = (Element) currentNode;

							NodeList nodelist = eExtras.getElementsByTagName("TypeofInclusion");
							String incl = "";

							for(int l = 0; l < nodelist.getLength(); l++) {
								NodeList inclusionsNode = ((Element) nodelist.item(l)).getChildNodes();
								incl += inclusionsNode.item(0).getNodeValue() + "\n";

							}
							inclusions.add(incl);

						}

						carPackages.setInclusions(inclusions);



						// Get <optionalExtra> tags
						NodeList optionalExtraList = ePackage.getElementsByTagName("optionalExtra");

						// Each optionalExtra adds four lines (type, amount, period, details) and
						// then a blank line, so one extra gives "X\n10\nDay\nInfo\n\n". A package
						// with no extras adds "", which keeps exclusions in step with the
						// packages.
						String excl = "";

						for (int s = 0; s < optionalExtraList.getLength(); s++) {

							Element eExtra = (Element) optionalExtraList.item(s);

							excl += parser.getValue(eExtra, "TypeofExtra") + "\n";

							excl += parser.getValue(eExtra, "amount") + "\n";
							excl += parser.getValue(eExtra, "Period") + "\n";
							excl += parser.getValue(eExtra, "details") + "\n\n";


						}

						exclusions.add(excl);
						carPackages.setExclusions(exclusions);

					}

					// Whether any <cars> descendant exists decides between the car list and the
					// error path; <car> elements are then gathered from the whole showQuote.
					if(e.getElementsByTagName("cars").getLength() != 0){

						// Get this quote's <car> tags
						ArrayList<Cars> cars = new ArrayList<>();
						NodeList carList = e.getElementsByTagName("car");

						for (int j = 0; j < carList.getLength(); j++) {

							Element eCar = (Element) carList.item(j);

							// Only cars whose group lookup is non-null are kept; the others are
							// skipped silently.
							if(parser.getValue(eCar, "group") != null) {

								// Get <car><group>value</group></car>
								String group = parser.getValue(eCar, "group");

								// Get <car><category>value</category></car>
								String category = parser.getValue(eCar, "category");

								// Get <car><sipp>value</sipp></car>
								String sipp = parser.getValue(eCar, "sipp");

								// Get <car><carName>value</carName></car>
								String carName = parser.getValue(eCar, "carName");

								// Get <car><engineCapacity>value</engineCapacity></car>
								String engineCapacity = parser.getValue(eCar,
										"engineCapacity");

								// Get <car><transmission>value</transmission></car>
								String transmission = parser.getValue(eCar,
										"transmission");

								// Get <car><carType>value</carType></car>
								String carType = parser
										.getValue(eCar, "carType");

								// Get <car><fuel>value</fuel></car>
								String fuel = parser.getValue(eCar, "fuel");

								// Get <car><doorCount>value</doorCount></car>
								String doorCount = parser.getValue(eCar, "doorCount");

								// Collects every <amenity> text from all <amenities> blocks of
								// this car, in document order; an empty <amenity> element throws
								// and aborts the parse.
								ArrayList<String> amenity = new ArrayList<>();
								// Get all <car><amenities>...</amenities></car> tags
								NodeList amenitiesNode = eCar.getElementsByTagName("amenities");

								int amenityLength = amenitiesNode.getLength();

								for (int index = 0; index < amenityLength; index++) {

									currentNode = amenitiesNode.item(index);
									Element element = (Element) currentNode;

									NodeList nodelist = element.getElementsByTagName("amenity");

									for (int l = 0; l < nodelist.getLength(); l++) {

										NodeList amenityNode = ((Element) nodelist.item(l)).getChildNodes();
										amenity.add(amenityNode.item(0).getNodeValue());
									}
								}


								// Get <car><passengers>value</passengers></car>
								String passengers = parser.getValue(eCar, "passengers");

								// Get <car><luggageCapacity>value</luggageCapacity></car>
								String luggageCapacity = parser.getValue(eCar,
										"luggageCapacity");

								// Get <car><image>value</image></car>
								String image = parser.getValue(eCar, "image");

								// Get <car><crossBordersAllowed>value</crossBordersAllowed></car>
								String crossBorder = parser.getValue(eCar, "crossBordersAllowed");

								// Get <car><available>value</available></car>
								String available = parser.getValue(eCar, "available");

								// Get <car><timer>value</timer></car>
								String timer = parser.getValue(eCar, "timer");


								// Stays empty when the car has no <rate>; otherwise it holds one
								// Rate per <rate>, built from eight child values in constructor
								// order.
								ArrayList<Rate> rateArrayList = new ArrayList<>();
								if(eCar.getElementsByTagName("rate").getLength() != 0){

									NodeList rList = eCar.getElementsByTagName("rate");

									for(int r = 0; r < rList.getLength(); r ++) {

										Element eRate = (Element) rList.item(r);

										// Get Rates
										Rate rate = new Rate(parser.getValue(eRate, "currency"),
												parser.getValue(eRate, "currencySymbol"),
												parser.getValue(eRate, "totalCost"),
												parser.getValue(eRate, "dailyCost"),
												parser.getValue(eRate, "excess"),
												parser.getValue(eRate, "includedKmPerDay"),
												parser.getValue(eRate, "additionalCostPerKm"),
												parser.getValue(eRate, "packageRef"));

										rateArrayList.add(rate);
									}


								}


								// Constructor order differs from read order (available, timer,
								// then crossBorder after image), so keep the argument positions
								// matched to the Cars constructor when editing.
								Cars carsItems = new Cars(group, category, sipp,
										carName, engineCapacity,
										transmission, carType, fuel, doorCount,
										passengers, luggageCapacity, image,
										available, timer, crossBorder,
										amenity, rateArrayList);

								cars.add(carsItems);
							}
						}

						carPackages.setCarsList(cars);
					}
					else{
						// A quote with no <cars> keeps its <errors> text and is still added,
						// together with any packages already parsed.
						String error = parser.getValue(e, "errors");

						carPackages.setError(error);
					}

					carpackageItems.add(carPackages);
				}
			}





		} catch (Exception e) {
			e.printStackTrace();
		}

		// After an exception this holds only the quotes completed before it.
		return carpackageItems;
	}


	/**
	 * Posts a new booking and returns one Booking per <Response>, carrying only Ranum and
	 * BookingStatus.
	 */
	static public ArrayList<Booking> parseNewBookingXML(String request,
														Context context) {

		try {

			// Clearing the shared list also empties any list a caller kept from an earlier booking
			// call.
			bookingItems.clear();

			FCRXMLParser parser = new FCRXMLParser();

			// Getting XML from URL
			String xml = parser.getXmlFromUrl(
					FCRUrls.FCR_BASE_URL + FCRUrls.FCR_NEWBOOKING_URL, request);

			xml = xml.replaceAll("[^\\x20-\\x7e]", "");

			if (xml != null) {

				try {
					String filename = "newBooking.txt";
					FileOutputStream fos = context.openFileOutput(filename,
							Context.MODE_PRIVATE);
					fos.write(xml.getBytes());
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Creating an object for our DOM parser
				XMLDOMParser domparser = new XMLDOMParser();

				// Wrapping the XML string in a stream
				InputStream stream = new ByteArrayInputStream(
						xml.getBytes(StandardCharsets.UTF_8));

				// Creating a Document:tree from XML string
				Document doc = domparser.getDocument(stream);

				// get a nodelist of responses
				NodeList responseList = doc.getElementsByTagName("Response");

				// An empty list is returned when the reply has no <Response>.
				for (int i = 0; i < responseList.getLength(); i++) {

					Element e = (Element) responseList.item(i);

					Booking booking = new Booking();

					booking.setRanum(parser.getValue(e, "Ranum"));
					booking.setBookingStatus(parser.getValue(e, "BookingStatus"));

					bookingItems.add(booking);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookingItems;
	}


	/**
	 * Posts an amendment and returns one Booking per <Response>, filled with the booking details
	 * that the reply echoes back.
	 */
	static public ArrayList<Booking> parseAmendBookingXML(String request,
														  Context context) {

		try {

			bookingItems.clear();

			FCRXMLParser parser = new FCRXMLParser();

			// Getting XML from URL
			String xml = parser.getXmlFromUrl(
					FCRUrls.FCR_BASE_URL + FCRUrls.FCR_AMENDBOOKING_URL, request);

			xml = xml.replaceAll("[^\\x20-\\x7e]", "");

			if (xml != null) {

				try {
					String filename = "AmendBooking.txt";
					FileOutputStream fos = context.openFileOutput(filename,
							Context.MODE_PRIVATE);
					fos.write(xml.getBytes());
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Creating an object for our DOM parser
				XMLDOMParser domparser = new XMLDOMParser();

				// Wrapping the XML string in a stream
				InputStream stream = new ByteArrayInputStream(
						xml.getBytes(StandardCharsets.UTF_8));

				// Creating a Document:tree from XML string
				Document doc = domparser.getDocument(stream);

				// get a nodelist of responses
				NodeList responseList = doc.getElementsByTagName("Response");


				for (int i = 0; i < responseList.getLength(); i++) {

					Element e = (Element) responseList.item(i);

					// Ranum is not read from the reply; it is copied from the static
					// FCRUtils.Ranum, so the booking carries whatever that field holds when this
					// runs.
					Booking booking = new Booking();

					// Get Ranum
					booking.setRanum(FCRUtils.Ranum);

					booking.setStatus(parser.getValue(e, "Status"));
					booking.setPickupLocation(parser.getValue(e, "PickupLocation"));
					booking.setPickupDateTime(parser.getValue(e, "PickupDateTime"));
					booking.setDropoffLocation(parser.getValue(e, "DropoffLocation"));
					booking.setDropoffDateTime(parser.getValue(e, "DropoffDateTime"));


					// Get Renter
					NodeList renterList = e.getElementsByTagName("Renter");

					// When there are several <Renter> elements the last one wins, because each
					// pass overwrites the same booking fields.
					for(int j = 0; j < renterList.getLength(); j++) {

						Element eRenterList = (Element) renterList.item(j);


						booking.setTitle(parser.getValue(eRenterList, "Title"));
						booking.setFirstName(parser.getValue(eRenterList, "FirstName"));
						booking.setSurName(parser.getValue(eRenterList, "SurName"));
						booking.setEmail(parser.getValue(eRenterList, "EMail"));


						booking.setRenterEmail(parser.getValue(eRenterList,
								"RenterMail"));
						// RenterIDNumber is looked up on the whole Response element e, not on the
						// Renter element.
						booking.setRenterNumber(parser.getValue(e, "RenterIDNumber"));
					}


					// Get Contact
					NodeList contactList = e.getElementsByTagName("Contact");

					// When there are several <Contact> elements the last one's values are kept.
					for(int j = 0; j < contactList.getLength(); j++) {

						Element eContactList = (Element) contactList.item(j);

						// The \W pattern strips everything but letters, digits and underscore, so
						// "+1 (23) 456-7" becomes "1234567".
						booking.setContactEmail(parser.getValue(eContactList,
								"Contactemail"));
						//REmove non alphanumeric values including plus
						booking.setContactTel(parser.getValue(eContactList,
								"Contacttel").replaceAll("\\W", ""));
						booking.setContactPerson(parser.getValue(eContactList,
								"ContactPerson"));
					}

					// The remaining fields are read directly from the Response element.
					booking.setOrderNumber(parser.getValue(e, "OrderNumber"));

					booking.setStatusCard(parser.getValue(e, "StatusCard"));

					booking.setVoucherSA(parser.getValue(e, "VoucherSA"));

					booking.setTripNo(parser.getValue(e, "TripNo"));
					booking.setCostCentre(parser.getValue(e, "Costcentre"));
					booking.setAirlineCode(parser.getValue(e, "AirlineCode"));
					booking.setFlightNumber(parser.getValue(e, "FlightNumber"));

					booking.setDelivery(parser.getValue(e, "delivery"));
					booking.setCollection(parser.getValue(e, "collection"));
					booking.setOther(parser.getValue(e, "other"));

					booking.setCrossBorder(parser.getValue(e, "CrossBorder"));

					booking.setAdditionalDrivers(parser.getValue(e,
							"additionaldrivers"));

					booking.setTourismRadio(parser.getValue(e, "TourismRadio"));

					booking.setYoungDriverAge(parser.getValue(e,
							"youngDriverAge"));

					booking.setChildSeatNumber(parser.getValue(e,
							"childseatNumber"));

					booking.setCardInPocket(parser.getValue(e,
							"CardInPocket"));

					bookingItems.add(booking);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookingItems;
	}


	/**
	 * Posts a cancellation and returns one Booking per <Response>, each holding only the
	 * <Cancelled> value as its cancel status.
	 */
	static public ArrayList<Booking> parseCancelBookingXML(String request, Context context) {

		try {

			bookingItems.clear();

			FCRXMLParser parser = new FCRXMLParser();

			// Getting XML from URL
			String xml = parser.getXmlFromUrl(FCRUrls.FCR_BASE_URL + FCRUrls.FCR_CANCELBOOKING_URL, request);

			xml = xml.replaceAll("[^\\x20-\\x7e]", "");

			if (xml != null) {

				try {
					String filename = "CancelBooking.txt";
					FileOutputStream fos = context.openFileOutput(filename,Context.MODE_PRIVATE);
					fos.write(xml.getBytes());
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Creating an object for our DOM parser
				XMLDOMParser domparser = new XMLDOMParser();

				// Wrapping the XML string in a stream
				InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

				// Creating a Document:tree from XML string
				Document doc = domparser.getDocument(stream);

				// get a nodelist of responses
				NodeList responseList = doc.getElementsByTagName("Response");

				for (int i = 0; i < responseList.getLength(); i++) {

					Element e = (Element) responseList.item(i);

					Booking booking = new Booking();

					booking.setCancelStatus(parser.getValue(e,"Cancelled"));

					bookingItems.add(booking);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookingItems;
	}
	/**
	 * Returns "" when the reply has no <Info> or fails before one is read, the server's <errors>
	 * text when it reports one, and "success" once the account details are stored. With several
	 * <Info> elements the last one decides.
	 */
	static public String parseLoginXML(String request, String company, String user, String password, String loginEmail, Context context) {

		// The initial "" is also what the caller gets if an exception occurs before any <Info> is
		// read.
		String error = "";

		try {

			FCRXMLParser parser = new FCRXMLParser();

			// Getting XML from URL
			String xml = parser.getXmlFromUrl(FCRUrls.FCR_BASE_URL + FCRUrls.FCR_LOGIN_URL, request);
			xml = xml.replaceAll("[^\\x20-\\x7e]", "");

			if (xml != null) {

				String orderNumber = "";
				String statusCard = "";
				String renterNumber = "";
				String voucherSA = "";
				String mop = "";
				String mopDesc = "";
				String userDeliveryAllowed = "";
				String tripNo = "";
				String costCentre = "";

				StringBuilder sbEmail = new StringBuilder();


				// Creating an object for our DOM parser
				XMLDOMParser domparser = new XMLDOMParser();

				// Wrapping the XML string in a stream
				InputStream stream = new ByteArrayInputStream(
						xml.getBytes(StandardCharsets.UTF_8));

				// Creating a Document:tree from XML string
				Document doc = domparser.getDocument(stream);

				// Unlike the other methods, no copy of the login reply is written to a file.
				NodeList infoList = doc.getElementsByTagName("Info");
				for (int i = 0; i < infoList.getLength(); i++) {

					Element e = (Element) infoList.item(i);
					error = parser.getValue(e, "errors");

					// An empty errors value marks an accepted login; only then are the company and
					// user details read and saved.
					if(error.isEmpty()) {

						// CompanyInfo is searched across the whole document, not just inside this
						// Info, and the last element overwrites the earlier ones.
						NodeList companyInfoList = doc.getElementsByTagName("CompanyInfo");

						for (int j = 0; j < companyInfoList.getLength(); j++) {

							Element eCompanyInfo = (Element) companyInfoList.item(j);

							orderNumber = parser.getValue(eCompanyInfo, "OrderNumber");
							statusCard = parser.getValue(eCompanyInfo, "StatusCard");
							renterNumber = parser.getValue(eCompanyInfo, "RenterNumber");
							voucherSA = parser.getValue(eCompanyInfo, "VoucherSA");
							mop = parser.getValue(eCompanyInfo, "mop");
							mopDesc = parser.getValue(eCompanyInfo, "mopDescription");
							tripNo = parser.getValue(eCompanyInfo, "Tripno");
							costCentre = parser.getValue(eCompanyInfo, "Costcentre");
						}

						NodeList userInfoList = doc.getElementsByTagName("UserInfo");

						for (int k = 0; k < userInfoList.getLength(); k++) {

							Element euserInfo = (Element) userInfoList.item(k);

							userDeliveryAllowed = parser.getValue(euserInfo, "UserDeliveryAllowed");

							// Every <Email> of every UserInfo is joined with a trailing comma, so
							// "a" and "b" give "a,b,"; an empty <Email> element throws.
							NodeList contactEmailList = euserInfo.getElementsByTagName("Email");
							for(int l = 0; l < contactEmailList.getLength(); l++) {

								NodeList emailNode = ((Element) contactEmailList.item(l)).getChildNodes();
								sbEmail.append(emailNode.item(0).getNodeValue()).append(",");

							}

						}


						// These values persist in the app's preference file under
						// FCRUtils.MY_PREFS_NAME, so later screens can read the login and account
						// settings without another request.
						SharedPreferences.Editor editor = context.getSharedPreferences(FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

						editor.putString("orderNumber", orderNumber);
						editor.putString("statusCard", statusCard);
						editor.putString("renterNumber", renterNumber);
						editor.putString("voucherSA", voucherSA);
						// An empty mop is stored as "BB" rather than left blank.
						if(mop.equals("")){
							mop = "BB";
						}
						editor.putString("mop", mop);
						editor.putString("mopDesc", mopDesc);
						editor.putString("userDeliveryAllowed", userDeliveryAllowed);
						editor.putString("tripNo", tripNo);
						editor.putString("costCentre", costCentre);
						editor.putString("emailList", sbEmail.toString());
						editor.putString("loginEmail", loginEmail);
						editor.putString("loginCompany", company);
						editor.putString("loginUser", user);
						editor.putString("loginPassword", password);
						// commit writes synchronously and returns a boolean that is not checked,
						// so "success" is returned whatever it reports.
						editor.commit();

						error = "success";

					}


				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the value of error as it stood when processing ended, including after an
		// exception.
		return error;
	}
}
