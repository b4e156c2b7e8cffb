/*
 * Shows a booking form for one car and rate package, fills it from saved preferences or, when
 * FCRUtils.isAmendBooking is set, from the first entry of FCRServiceUtils.bookingItems, and sends
 * the renter's answers as a new-booking XML request on a background task. The fields pos and
 * packagePos come from the fragment arguments and index the car list and the rate lists of the
 * first FCRServiceUtils.carpackageItems entry throughout. Taps on the title, GPS, driver and child
 * choices store strings in fields that the Book Now handler reads when it builds the request. Five
 * collapsible sections follow one accordion rule, and after a booking reply showAlert clears the
 * amend flag and pops the back stack.
 */
package com.belletia.firstcarrental;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belletia.firstcarrental.model.Booking;
import com.belletia.firstcarrental.model.Cars;
import com.belletia.firstcarrental.model.Rate;
import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.service.RequestXML;
import com.belletia.firstcarrental.utils.ConnectionDetector;
import com.belletia.firstcarrental.utils.CustomSpinner;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * public class BookNow.
 * 
 * Handles Data for booking a car.
 * 
 */
public class BookNow extends BaseContainerFragment {

	/**
	 * Header rows of the five collapsible sections, whose backgrounds switch between collapse_bg
	 * and expand_bg, plus the optional input rows that the profile flags show or hide.
	 */
	private LinearLayout ll_rental_details, ll_responsibility,
			ll_renter, ll_optionalExtras, ll_inclExcl,
			ll_orderNumber, ll_statusCard, ll_renterNumber,
			ll_tripNo, ll_costCentre, ll_voucherSA,ll_crossborder,
			ll_responsibilityVal;

	/**
	 * sv_main is the outer scroll view; the other five are nested sections, and the header
	 * handlers leave at most one of them open after a tap.
	 */
	private ScrollView sv_main, sv_rental_details, sv_responsibility,
			sv_renterDetails, sv_optional_extras, sv_inclusions_exclusions;
	
	/**
	 * The six country boxes are read only at submit time to build crossBorder; the two damage
	 * boxes become the "Y"/"N" strings tyreDamage and windScreenDamage.
	 */
	private CheckBox cb_botswana, cb_namibia, cb_swaziland, cb_zimbabwe,
	cb_lesotho, cb_mozambique,cb_tyreDamage, cb_windScreen;

	/**
	 * Title choices act as one radio group: the chosen view gets a grey background with black text
	 * and every other one gets black with grey text.
	 */
	private TextView tv_mr, tv_mrs, tv_ms, tv_mis, tv_dr, tv_prof;
	private TextView tv_rentalDetails, tv_responsibilityDetails,
			tv_renterDetails, tv_optionalDetails, tv_pickupLoc, tv_pickupDt,
			tv_dropoffLoc, tv_dropoffDt, tv_group, tv_pckg, tv_km, tv_extraKm,
			tv_totalCost;
	
	private TextView tv_readmore, tv_depositVal, tv_child1,tv_child2;

	private EditText et_firstName, et_surName, et_tel, et_email,
			et_orderNumber, et_statusCard, et_renterNumber, et_voucherSA,
			et_tripNo, et_costCentre, et_deliveryVal, et_collectionVal, et_otherInfo;
	private TextView tv_moreInfo, tv_GPSno, tv_GPSyes, tv_drvZero, tv_drvOne, tv_drvTwo, tv_drvThree;
	private TextView tv_incExcl, tv_incEcxl_Val,tv_book_now, tv_TnC;

	/**
	 * Title sent with the booking; the saved profile, an amended booking or a tap on a title view
	 * overwrites this default.
	 */
	private String title = "Mr";
	private String firstName, surName, tel, email;
	/**
	 * pos selects the car in getCarsList(); packagePos selects the rate in that car's
	 * getRateList() and the matching entry in the per-package lists (rate names, fuel deposits,
	 * inclusions, exclusions). Both stay 0 if the fragment has no arguments.
	 */
	private int pos, packagePos;
	/**
	 * Profile flags loaded from preferences: a "Y" (any case) shows the matching input row, and
	 * voucherSA shows its row only for "SEQUENCE". mop picks how the deposit total is worked out
	 * in the responsibility section.
	 */
	private String orderNumber = "", statusCard = "", renterNumber  = "", voucherSA = "", mop = "";
	/**
	 * Text put before the deposit total; it is replaced from preferences and, when mop is empty,
	 * rebuilt from the package's deposit breakdown.
	 */
	private String mopDesc = "Renter's Responsibility + Deposit";
	private String tripNo = "", costCentre = "";
	/**
	 * Stored values used to prefill inputs; the submit handler declares locals with the same
	 * names, so what it sends comes from the EditTexts, not from these fields.
	 */
	private String orderNumberVal = "", statusCardVal = "", renterNumberVal = "",voucherSAVal = "", tripNoVal = "", costCentreVal = "";
	/**
	 * gpsStatus holds "N" or "Y" and driversStatus "0" to "3"; both are changed by taps and sent
	 * as strings.
	 */
	private String userDeliveryAllowed = "", deliveryAddr = "",collectionAddr = "",otherInfo = "", gpsStatus = "N", driversStatus = "0";
	/**
	 * Age and weight codes for two child passengers, set only by showChildList; "0"/"0" means the
	 * first option of that list.
	 */
	private String child1Age = "0",child1_weight= "0", child2Age= "0", child2_weight= "0";
	/**
	 * crossBorder is rebuilt at submit time from the ticked boxes and is sent as "NONE" when none
	 * is ticked.
	 */
	private String tyreDamage = "N",windScreenDamage = "N", crossBorder = "";
	
	private ConnectionDetector cd;
	/**
	 * Display form for the pick-up and drop-off times: day, short month name and year, two spaces,
	 * then a 12-hour time with an AM/PM marker.
	 */
	private SimpleDateFormat fmtToShow = new SimpleDateFormat("dd MMM yyyy  hh:mm aa");

	/**
	 * Icon that opens showEmailList to fill et_email from the profile's list.
	 */
	ImageView iv_email;
	/**
	 * Raw comma-separated list from preferences; emailList holds its parts in order.
	 */
	private String emailListText;
	String[] emailList;
    /**
     * Guard against double submission: the Book Now tap sets it to false, each failed validation
     * sets it back, and onPostExecute of NewBookingAsync sets it back once the reply is handled.
     */
    boolean isClickable= true;

	/**
	 * Inflates book_now without attaching it to the container; views are looked up later in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.book_now, container, false);
	}

	/**
	 * Runs after onCreateView, so the views can be found through the activity. It binds the views,
	 * loads the profile, applies amend data, wires every listener and fills the read-only rental
	 * details; the carpackageItems lists and the FCRUtils pick-up and drop-off fields must already
	 * hold data, as they are indexed here without checks.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Selected car and package
		final Bundle args = getArguments();
		// Without arguments pos and packagePos keep their default 0, so the first car and first
		// package are shown.
		if (args != null) {
			pos = args.getInt("pos");
			packagePos = args.getInt("packagePos");
		}

		// Each lookup goes through getActivity().findViewById, which searches the activity's whole
		// view tree, so these ids are expected to be unique there.
		ll_rental_details = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_rental_details));
		ll_responsibility = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_responsibility));
		ll_renter = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_renterDetails));
		ll_optionalExtras = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_optionalExtras));
		ll_inclExcl = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_inclExcl));

		sv_main = (ScrollView) (getActivity().findViewById(R.id.sv_main));
		sv_rental_details = (ScrollView) (getActivity()
				.findViewById(R.id.sv_rental_details));
		sv_responsibility = (ScrollView) (getActivity()
				.findViewById(R.id.sv_responsibility));
		sv_renterDetails = (ScrollView) (getActivity()
				.findViewById(R.id.sv_renterDetails));
		sv_optional_extras = (ScrollView) (getActivity()
				.findViewById(R.id.sv_optionalExtras));
		sv_inclusions_exclusions = (ScrollView) (getActivity()
				.findViewById(R.id.sv_inclExcl));

		tv_rentalDetails = (TextView) (getActivity()
				.findViewById(R.id.tv_rental_details));
		tv_responsibilityDetails = (TextView) (getActivity()
				.findViewById(R.id.tv_responsibility));
		tv_renterDetails = (TextView) (getActivity()
				.findViewById(R.id.tv_renterDetails));
		tv_optionalDetails = (TextView) (getActivity()
				.findViewById(R.id.tv_optionalExtras));
		tv_pickupLoc = (TextView) (getActivity()
				.findViewById(R.id.tv_pickup_location));
		tv_pickupDt = (TextView) (getActivity()
				.findViewById(R.id.tv_pickup_date_time));
		tv_dropoffLoc = (TextView) (getActivity()
				.findViewById(R.id.tv_dropoff_location));
		tv_dropoffDt = (TextView) (getActivity()
				.findViewById(R.id.tv_dropoff_date_time));
		tv_group = (TextView) (getActivity().findViewById(R.id.tv_car_group_val));
		tv_pckg = (TextView) (getActivity().findViewById(R.id.tv_car_pckg_val));
		tv_km = (TextView) (getActivity().findViewById(R.id.tv_car_km_val));
		tv_extraKm = (TextView) (getActivity().findViewById(R.id.tv_car_extra_km_val));
		tv_totalCost = (TextView) (getActivity().findViewById(R.id.tv_car_totalCost_val));

		ll_responsibilityVal = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_resp_val));
		tv_readmore = (TextView) (getActivity().findViewById(R.id.tv_readmore));
		tv_depositVal = (TextView) (getActivity()
				.findViewById(R.id.tv_depositVal));

		ll_orderNumber = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_orderNumber));
		ll_statusCard = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_statusCard));
		ll_renterNumber = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_renterNumber));
		ll_voucherSA = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_voucherSA));
		ll_tripNo = (LinearLayout) (getActivity().findViewById(R.id.ll_tripNo));
		ll_costCentre = (LinearLayout) (getActivity()
				.findViewById(R.id.ll_costCentre));

		tv_mr = (TextView) (getActivity().findViewById(R.id.tv_mr));
		tv_mrs = (TextView) (getActivity().findViewById(R.id.tv_mrs));
		tv_ms = (TextView) (getActivity().findViewById(R.id.tv_ms));
		tv_mis = (TextView) (getActivity().findViewById(R.id.tv_mis));
		tv_dr = (TextView) (getActivity().findViewById(R.id.tv_dr));
		tv_prof = (TextView) (getActivity().findViewById(R.id.tv_prof));

		et_firstName = (EditText) (getActivity().findViewById(R.id.et_first_name));
		et_surName = (EditText) (getActivity().findViewById(R.id.et_surname));
		et_tel = (EditText) (getActivity().findViewById(R.id.et_tel));
		et_email = (EditText) (getActivity().findViewById(R.id.et_email));
		iv_email = (ImageView) (getActivity().findViewById(R.id.iv_email));

		et_orderNumber = (EditText) (getActivity()
				.findViewById(R.id.et_orderNumber));
		et_statusCard = (EditText) (getActivity()
				.findViewById(R.id.et_statusCard));
		et_renterNumber = (EditText) (getActivity()
				.findViewById(R.id.et_renterNumber));
		et_voucherSA = (EditText) (getActivity().findViewById(R.id.et_voucherSA));
		et_tripNo = (EditText) (getActivity().findViewById(R.id.et_tripNo));
		et_costCentre = (EditText) (getActivity()
				.findViewById(R.id.et_costCentre));
		
		et_deliveryVal = (EditText)(getActivity().findViewById(R.id.et_delivery_val));
		et_collectionVal = (EditText)(getActivity().findViewById(R.id.et_collection_val));
		et_otherInfo = (EditText)(getActivity().findViewById(R.id.et_other_info_val));
		
		tv_moreInfo = (TextView)(getActivity().findViewById(R.id.tv_more_info));
		tv_child1 = (TextView) (getActivity().findViewById(R.id.tv_child1));
		tv_child2 = (TextView) (getActivity().findViewById(R.id.tv_child2));
		tv_GPSno = (TextView) (getActivity().findViewById(R.id.tv_no));
		tv_GPSyes = (TextView) (getActivity().findViewById(R.id.tv_yes));
		
		tv_drvZero = (TextView) (getActivity().findViewById(R.id.tv_zero));
		tv_drvOne = (TextView) (getActivity().findViewById(R.id.tv_one));
		tv_drvTwo = (TextView) (getActivity().findViewById(R.id.tv_two));
		tv_drvThree = (TextView) (getActivity().findViewById(R.id.tv_three));
		
		ll_crossborder = (LinearLayout)(getActivity().findViewById(R.id.ll_crossborder));
		cb_tyreDamage = (CheckBox) (getActivity().findViewById(R.id.cb_tyre_damage));
		cb_windScreen = (CheckBox) (getActivity().findViewById(R.id.cb_windscreen_damage));
		cb_botswana = (CheckBox) (getActivity().findViewById(R.id.cb_botswana));
		cb_namibia = (CheckBox) (getActivity().findViewById(R.id.cb_namibia));
		cb_swaziland = (CheckBox) (getActivity().findViewById(R.id.cb_swaziland));
		cb_zimbabwe = (CheckBox) (getActivity().findViewById(R.id.cb_zimbabwe));
		cb_lesotho = (CheckBox) (getActivity().findViewById(R.id.cb_lesotho));
		cb_mozambique = (CheckBox) (getActivity().findViewById(R.id.cb_mozambique));
		
		tv_incExcl = (TextView) (getActivity().findViewById(R.id.tv_inclExcl));
		tv_incEcxl_Val = (TextView) (getActivity()
				.findViewById(R.id.tv_incEcxl_Val));
		tv_TnC = (TextView) (getActivity().findViewById(R.id.tv_Terms));

		tv_book_now = (TextView) (getActivity().findViewById(R.id.tv_book_now));

		// Get user info from preferences
		SharedPreferences prefs = getActivity().getSharedPreferences(
				FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE);

		// These keys are written back by the Book Now handler, so a renter who has booked before
		// sees the last submitted title, name, phone and email.
		title = prefs.getString("Title", "Mr");
		firstName = prefs.getString("FirstName", "");
		surName = prefs.getString("SurName", "");
		tel = prefs.getString("Tel", "");
		email = prefs.getString("Email", "");
		
		//get additional fields if available
		orderNumber = prefs.getString("orderNumber", "N");
		// A missing key reads as "N", which hides the matching row in the visibility checks below.
		statusCard = prefs.getString("statusCard", "N");
		renterNumber = prefs.getString("renterNumber", "N");
		voucherSA = prefs.getString("voucherSA", "N");
		tripNo = prefs.getString("tripNo", "N");
		costCentre = prefs.getString("costCentre", "N");
		userDeliveryAllowed = prefs.getString("userDeliveryAllowed", "N");
		
		// Get list of email included in profile
		emailListText = prefs.getString("emailList", "No List");
		// With no saved list the array is the single entry "No List", which showEmailList ignores
		// when it is picked.
		emailList = emailListText.split(",");
		
		orderNumberVal = prefs.getString("orderNumberVal", "");
		statusCardVal = prefs.getString("statusCardVal", "");
		renterNumberVal = prefs.getString("renterNumberVal", "");
		voucherSAVal = prefs.getString("voucherSAVal", "");
		tripNoVal = prefs.getString("tripNoVal", "");
		costCentreVal = prefs.getString("costCentreVal", "");
		
		// An empty mop sends the responsibility section down the branch that reads the deposit
		// breakdown from the package.
		mop = prefs.getString("mop", "");
		mopDesc = prefs.getString("mopDesc", "Renter's Responsibility + Deposit");
		
		// Highlights the saved title; a title outside these six matches no case, so the views keep
		// the colours from the layout while title still holds that value.
		switch (title) {
		case "Mr":

			tv_mr.setBackgroundColor(getResources().getColor(R.color.grey));
			tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
			tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
			tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

			tv_mr.setTextColor(getResources().getColor(R.color.black));
			tv_mrs.setTextColor(getResources().getColor(R.color.grey));
			tv_ms.setTextColor(getResources().getColor(R.color.grey));
			tv_mis.setTextColor(getResources().getColor(R.color.grey));
			tv_dr.setTextColor(getResources().getColor(R.color.grey));
			tv_prof.setTextColor(getResources().getColor(R.color.grey));

			break;
		case "Mrs":

			tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mrs.setBackgroundColor(getResources().getColor(R.color.grey));
			tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
			tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

			tv_mr.setTextColor(getResources().getColor(R.color.grey));
			tv_mrs.setTextColor(getResources().getColor(R.color.black));
			tv_ms.setTextColor(getResources().getColor(R.color.grey));
			tv_mis.setTextColor(getResources().getColor(R.color.grey));
			tv_dr.setTextColor(getResources().getColor(R.color.grey));
			tv_prof.setTextColor(getResources().getColor(R.color.grey));

			break;
		case "Ms":

			tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
			tv_ms.setBackgroundColor(getResources().getColor(R.color.grey));
			tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
			tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

			tv_mr.setTextColor(getResources().getColor(R.color.grey));
			tv_mrs.setTextColor(getResources().getColor(R.color.grey));
			tv_ms.setTextColor(getResources().getColor(R.color.black));
			tv_mis.setTextColor(getResources().getColor(R.color.grey));
			tv_dr.setTextColor(getResources().getColor(R.color.grey));
			tv_prof.setTextColor(getResources().getColor(R.color.grey));

			break;
		case "Mis":

			tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
			tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mis.setBackgroundColor(getResources().getColor(R.color.grey));
			tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

			tv_mr.setTextColor(getResources().getColor(R.color.grey));
			tv_mrs.setTextColor(getResources().getColor(R.color.grey));
			tv_ms.setTextColor(getResources().getColor(R.color.grey));
			tv_mis.setTextColor(getResources().getColor(R.color.black));
			tv_dr.setTextColor(getResources().getColor(R.color.grey));
			tv_prof.setTextColor(getResources().getColor(R.color.grey));

			break;
		case "Dr":

			tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
			tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
			tv_dr.setBackgroundColor(getResources().getColor(R.color.grey));
			tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

			tv_mr.setTextColor(getResources().getColor(R.color.grey));
			tv_mrs.setTextColor(getResources().getColor(R.color.grey));
			tv_ms.setTextColor(getResources().getColor(R.color.grey));
			tv_mis.setTextColor(getResources().getColor(R.color.grey));
			tv_dr.setTextColor(getResources().getColor(R.color.black));
			tv_prof.setTextColor(getResources().getColor(R.color.grey));

			break;
		case "Prof":

			tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
			tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
			tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
			tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
			tv_prof.setBackgroundColor(getResources().getColor(R.color.grey));

			tv_mr.setTextColor(getResources().getColor(R.color.grey));
			tv_mrs.setTextColor(getResources().getColor(R.color.grey));
			tv_ms.setTextColor(getResources().getColor(R.color.grey));
			tv_mis.setTextColor(getResources().getColor(R.color.grey));
			tv_dr.setTextColor(getResources().getColor(R.color.grey));
			tv_prof.setTextColor(getResources().getColor(R.color.black));

			break;
		default:
			break;
		}

		// Prefills the compulsory renter fields, and the two optional fields saved at the last
		// submit, from the profile just loaded.
		et_firstName.setText(firstName);
		et_surName.setText(surName);
		et_tel.setText(tel);
		et_email.setText(email);
		et_statusCard.setText(statusCardVal);
		et_renterNumber.setText(renterNumberVal);

		// Each optional row is shown only when its profile flag is "Y" in any case, and is hidden
		// otherwise.
		if(orderNumber.equalsIgnoreCase("Y"))
			ll_orderNumber.setVisibility(View.VISIBLE);
		else
			ll_orderNumber.setVisibility(View.GONE);

		if(statusCard.equalsIgnoreCase("Y"))
			ll_statusCard.setVisibility(View.VISIBLE);
		else
			ll_statusCard.setVisibility(View.GONE);
		

		if(renterNumber.equalsIgnoreCase("Y"))
			ll_renterNumber.setVisibility(View.VISIBLE);
		else
			ll_renterNumber.setVisibility(View.GONE);

		if(tripNo.equalsIgnoreCase("Y"))
			ll_tripNo.setVisibility(View.VISIBLE);
		else
			ll_tripNo.setVisibility(View.GONE);

		if(costCentre.equalsIgnoreCase("Y"))
			ll_costCentre.setVisibility(View.VISIBLE);
		else
			ll_costCentre.setVisibility(View.GONE);
		
		// Unlike the other flags, the voucher row needs the value "SEQUENCE", compared without
		// case.
		if(voucherSA.equalsIgnoreCase("SEQUENCE"))
			ll_voucherSA.setVisibility(View.VISIBLE);
		else
			ll_voucherSA.setVisibility(View.GONE);

		// Delivery and collection inputs need both the user flag and the matching static FCRUtils
		// switch; there is no else branch, so otherwise they keep the visibility set in the
		// layout.
		if(userDeliveryAllowed.equalsIgnoreCase("Y") && FCRUtils.isDeliveryAllowed){
			et_deliveryVal.setVisibility(View.VISIBLE);}
		if(userDeliveryAllowed.equalsIgnoreCase("Y") && FCRUtils.isCollectionAllowed){
			et_collectionVal.setVisibility(View.VISIBLE);}
				
		// Amend mode: the form is filled from FCRServiceUtils.bookingItems.get(0), so that list
		// must hold the booking being amended when this runs.
		if (FCRUtils.isAmendBooking) {
			// These reloads come after the visibility checks above, so they do not change which
			// rows are shown; mop and mopDesc matter because the responsibility section reads them
			// later, and here mopDesc defaults to "" rather than the earlier text.
			orderNumber = prefs.getString("orderNumber", "N");
			voucherSA = prefs.getString("voucherSA", "");
			mop = prefs.getString("mop", "");
			mopDesc = prefs.getString("mopDesc", "");
			userDeliveryAllowed = prefs.getString("userDeliveryAllowed", "N");
			tripNo = prefs.getString("tripNo", "N");
			costCentre = prefs.getString("costCentre", "N");
			
			// The booking's title replaces the profile title and is highlighted the same way; an
			// unmatched value leaves the profile highlight on screen.
			title = FCRServiceUtils.bookingItems.get(0).getTitle();
			switch (title) {
			case "Mr":

				tv_mr.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.black));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));

				break;
			case "Mrs":

				tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.black));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));

				break;
			case "Ms":

				tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.black));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));

				break;
			case "Mis":

				tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.black));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));

				break;
			case "Dr":

				tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_prof.setBackgroundColor(getResources().getColor(R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.black));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));

				break;
			case "Prof":

				tv_mr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(R.color.grey));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.black));

				break;
			default:
				break;
			}

			// Every input, including hidden optional rows, receives the booking's stored value, so
			// a hidden row can still carry data into the request.
			et_firstName.setText(FCRServiceUtils.bookingItems.get(0)
					.getFirstName());
			et_surName
					.setText(FCRServiceUtils.bookingItems.get(0).getSurName());
			et_tel.setText(FCRServiceUtils.bookingItems.get(0).getContactTel());
			et_email.setText(FCRServiceUtils.bookingItems.get(0)
					.getRenterEmail());
			et_orderNumber.setText(FCRServiceUtils.bookingItems.get(0)
					.getOrderNumber());
			et_statusCard.setText(FCRServiceUtils.bookingItems.get(0)
					.getStatusCard());
			et_renterNumber.setText(FCRServiceUtils.bookingItems.get(0)
					.getRenterNumber());
			et_voucherSA.setText(FCRServiceUtils.bookingItems.get(0)
					.getVoucherSA());
			et_tripNo.setText(FCRServiceUtils.bookingItems.get(0)
					.getTripNo());
			et_costCentre.setText(FCRServiceUtils.bookingItems.get(0)
					.getCostCentre());
			
			et_deliveryVal.setText(FCRServiceUtils.bookingItems.get(0)
					.getDelivery());
			et_collectionVal.setText(FCRServiceUtils.bookingItems.get(0)
					.getCollection());
			et_otherInfo.setText(FCRServiceUtils.bookingItems.get(0).getOther());
			
			et_firstName.setText(FCRServiceUtils.bookingItems.get(0)
					.getFirstName());
			
			// The driver count comes from the booking and is highlighted; a value outside "0" to
			// "3" keeps the layout colours but is still what gets sent.
			driversStatus = FCRServiceUtils.bookingItems.get(0)
					.getAdditionalDrivers();
			switch (driversStatus) {
			case "0":
			
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvZero.setTextColor(getResources().getColor(R.color.black));
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvOne.setTextColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.grey));
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvThree.setTextColor(getResources().getColor(R.color.grey));
				
				break;
			case "1":
				
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvOne.setTextColor(getResources().getColor(R.color.black));
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvZero.setTextColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.grey));
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvThree.setTextColor(getResources().getColor(R.color.grey));
				
				break;
			case "2":
				
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.black));
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvZero.setTextColor(getResources().getColor(R.color.grey));
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvOne.setTextColor(getResources().getColor(R.color.grey));
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvThree.setTextColor(getResources().getColor(R.color.grey));
				
				break;
			case "3":
				
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvThree.setTextColor(getResources().getColor(R.color.black));
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvZero.setTextColor(getResources().getColor(R.color.grey));
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvOne.setTextColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.grey));
				
				break;
			default:
				break;
			}
			
			
			//create Cross-Border  list from backEND string
			ArrayList<String> crossBorderList = new ArrayList<>();
			// Every country is stored with a trailing comma, so each entry ends at a comma. The
			// submit handler builds crossBorder anew from the ticked boxes.
			int a = 0;
			// Text after the last comma is never added, so "Botswana,Lesotho" yields only Botswana
			// while "Botswana,Lesotho," yields both.
			crossBorder = FCRServiceUtils.bookingItems.get(0).getCrossBorder();
			for(int i =0;i<crossBorder.length();i++) {
				if(crossBorder.charAt(i) == ',') {
					crossBorderList.add(crossBorder.substring(a, i));
					a=i+1;
				}
			}
			
			// tick the countries found in the list
			for(int i = 0; i<crossBorderList.size(); i++){
			 // Names are matched without case and unknown names are skipped; boxes are only ever
			 // ticked here, never cleared.
			 if(crossBorderList.get(i).equalsIgnoreCase("Botswana")){
				cb_botswana.setChecked(true);
			 }
			 if(crossBorderList.get(i).equalsIgnoreCase("Namibia")){
				 cb_namibia.setChecked(true);
			 }	
			 if(crossBorderList.get(i).equalsIgnoreCase("Swaziland")){
				 cb_swaziland.setChecked(true);
			 }
			 if(crossBorderList.get(i).equalsIgnoreCase("Zimbabwe")){
				 cb_zimbabwe.setChecked(true);
			 }
			 if(crossBorderList.get(i).equalsIgnoreCase("Lesotho")){
				 cb_lesotho.setChecked(true);
			 }
			 if(crossBorderList.get(i).equalsIgnoreCase("Mozambique")){
				 cb_mozambique.setChecked(true);
			 }
			}
			

			// The button reads Amend, and the submit handler then sends FCRUtils.Ranum as RNum.
			tv_book_now.setText("Amend");
		}

		// Accordion rule shared by all five headers: tapping an open section closes it, while
		// tapping a closed one opens it and collapses the other four, swapping each header
		// background to match.
		tv_rentalDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sv_rental_details.getVisibility() == View.VISIBLE) {
					sv_rental_details.setVisibility(View.GONE);
					ll_rental_details.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));
				} else {
					sv_rental_details.setVisibility(View.VISIBLE);
					ll_rental_details.setBackground(getResources().getDrawable(
							R.drawable.expand_bg));

					sv_renterDetails.setVisibility(View.GONE);
					ll_renter.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_responsibility.setVisibility(View.GONE);
					ll_responsibility.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_optional_extras.setVisibility(View.GONE);
					ll_optionalExtras.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_inclusions_exclusions.setVisibility(View.GONE);
					ll_inclExcl.setBackground(getResources()
							.getDrawable(R.drawable.collapse_bg));
				}
			}
		});

		// Besides the accordion toggle, opening this section recomputes the deposit total each
		// time, from the chosen rate and the profile's mop.
		tv_responsibilityDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sv_responsibility.getVisibility() == View.VISIBLE) {
					sv_responsibility.setVisibility(View.GONE);
					ll_responsibility.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));
				} else {
					sv_responsibility.setVisibility(View.VISIBLE);
					ll_responsibility.setBackground(getResources().getDrawable(
							R.drawable.expand_bg));

					sv_rental_details.setVisibility(View.GONE);
					ll_rental_details.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_renterDetails.setVisibility(View.GONE);
					ll_renter.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_optional_extras.setVisibility(View.GONE);
					ll_optionalExtras.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_inclusions_exclusions.setVisibility(View.GONE);
					ll_inclExcl.setBackground(getResources()
							.getDrawable(R.drawable.collapse_bg));

					// The cost string must be a whole number once commas are removed, e.g. "1,250"
					// parses to 1250; any other character makes Integer.parseInt throw.
					int renter_cost = Integer.parseInt(
							FCRServiceUtils.carpackageItems.get(0)
									.getCarsList().get(pos).getRateList()
									.get(packagePos).getCost().replace(",", ""));

					// An excess of "Full Value" (any case) counts as 0; any other value is parsed
					// as it stands, so it must be plain digits.
					int responsibility = 0;
					if (!(FCRServiceUtils.carpackageItems.get(0).getCarsList()
							.get(pos).getRateList().get(packagePos).getExcess()
							.equalsIgnoreCase("Full Value")))
						responsibility = Integer.parseInt(FCRServiceUtils
								.carpackageItems.get(0).getCarsList().get(pos)
								.getRateList().get(packagePos).getExcess());

					String fuel = "";
					int deposit = 0;

					// Fuel deposits are a per-package list; when it is shorter than packagePos + 1
					// or the entry is empty, the deposit stays 0.
					if (FCRServiceUtils.carpackageItems.get(0)
							.getFuelDeposit().size() > packagePos
							&& FCRServiceUtils.carpackageItems.get(0)
									.getFuelDeposit().size() > 0) {
						fuel = FCRServiceUtils.carpackageItems.get(0)
								.getFuelDeposit().get(packagePos);
						if (!(TextUtils.isEmpty(fuel)))
							deposit = Integer.parseInt(fuel);
					}
					int finalAmt;

					// Pattern "##,###.00" groups thousands and always prints two decimals, e.g.
					// 6750 becomes "6,750.00"; since no integer digit is required, 0 prints as
					// ".00".
					DecimalFormat df = new DecimalFormat("##,###.00");

					// mop "SCC" or "CC" sums cost, excess and deposit; "PBB" sums excess and
					// deposit; "EFS" uses the deposit alone; "BB" makes the value row invisible
					// while keeping its space; an empty mop sums all three under the package's
					// breakdown text; any other value leaves tv_depositVal as it was. Example:
					// cost 1250, excess 5000 and deposit 500 with "CC" show "R6,750.00".
					if (mop.equalsIgnoreCase("SCC")
							|| mop.equalsIgnoreCase("CC")) {
						finalAmt = renter_cost + responsibility + deposit;

						tv_depositVal.setText(mopDesc + "\nR"
								+ df.format(finalAmt));
					} else if (mop.equalsIgnoreCase("PBB")) {
						finalAmt = responsibility + deposit;

						tv_depositVal.setText(mopDesc + "\nR"
						+ df.format(finalAmt));
					} else if (mop.equalsIgnoreCase("EFS")) {
						finalAmt = deposit;

						tv_depositVal.setText(mopDesc + "\nR"
						+ df.format(finalAmt));
					} else if (mop.equalsIgnoreCase("BB")) {

						// No Responsibility

						ll_responsibilityVal.setVisibility(View.INVISIBLE);
					} else if (mop.isEmpty()) {

						mopDesc = FCRServiceUtils.carpackageItems.get(0)
								.getDepositBreakdown().trim();

						// One leading and one trailing "+" are dropped, e.g. "+Deposit+Excess+"
						// becomes "Deposit+Excess".
						if (mopDesc.startsWith("+"))
							mopDesc = mopDesc.substring(1, mopDesc.length());

						if (mopDesc.endsWith("+"))
							mopDesc = mopDesc.substring(0, mopDesc.length() - 1);

						finalAmt = renter_cost + responsibility + deposit;

						tv_depositVal.setText(mopDesc + "\nR"
						+ df.format(finalAmt));
					}

					// The read-more listener exists only after this section has been opened at
					// least once; it passes the mop field as it is at click time.
					tv_readmore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							popup(v, mop);
						}
					});
				}
			}
		});

		// Same accordion rule for the renter details section.
		tv_renterDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sv_renterDetails.getVisibility() == View.VISIBLE) {
					sv_renterDetails.setVisibility(View.GONE);
					ll_renter.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));
				} else {
					sv_renterDetails.setVisibility(View.VISIBLE);
					ll_renter.setBackground(getResources().getDrawable(
							R.drawable.expand_bg));

					sv_rental_details.setVisibility(View.GONE);
					ll_rental_details.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_responsibility.setVisibility(View.GONE);
					ll_responsibility.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_optional_extras.setVisibility(View.GONE);
					ll_optionalExtras.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_inclusions_exclusions.setVisibility(View.GONE);
					ll_inclExcl.setBackground(getResources()
							.getDrawable(R.drawable.collapse_bg));
				}
			}
		});

		// Same accordion rule for the optional extras section.
		tv_optionalDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sv_optional_extras.getVisibility() == View.VISIBLE) {
					sv_optional_extras.setVisibility(View.GONE);
					ll_optionalExtras.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));
				} else {
					sv_optional_extras.setVisibility(View.VISIBLE);
					ll_optionalExtras.setBackground(getResources().getDrawable(
							R.drawable.expand_bg));

					sv_rental_details.setVisibility(View.GONE);
					ll_rental_details.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_responsibility.setVisibility(View.GONE);
					ll_responsibility.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_renterDetails.setVisibility(View.GONE);
					ll_renter.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_inclusions_exclusions.setVisibility(View.GONE);
					ll_inclExcl.setBackground(getResources()
							.getDrawable(R.drawable.collapse_bg));

				}
			}
		});

		// Same accordion rule for the inclusions and exclusions section.
		tv_incExcl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sv_inclusions_exclusions.getVisibility() == View.VISIBLE) {
					sv_inclusions_exclusions.setVisibility(View.GONE);
					ll_inclExcl.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));
				} else {
					sv_inclusions_exclusions.setVisibility(View.VISIBLE);
					ll_inclExcl.setBackground(getResources().getDrawable(
							R.drawable.expand_bg));

					sv_rental_details.setVisibility(View.GONE);
					ll_rental_details.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_responsibility.setVisibility(View.GONE);
					ll_responsibility.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_renterDetails.setVisibility(View.GONE);
					ll_renter.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

					sv_optional_extras.setVisibility(View.GONE);
					ll_optionalExtras.setBackground(getResources().getDrawable(
							R.drawable.collapse_bg));

				}

			}
		});

		// A touch on the outer scroll view clears the disallow-intercept flag on the parents of
		// the four nested sections listed, so the outer view can scroll again after a nested
		// section claimed the gesture.
		sv_main.setOnTouchListener(new OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside
			// nested scrollable scroll view
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The parent of each nested section is looked up again on every touch through the
				// activity.
				getActivity().findViewById(R.id.sv_rental_details).getParent()
						.requestDisallowInterceptTouchEvent(false);
				getActivity().findViewById(R.id.sv_renterDetails).getParent()
						.requestDisallowInterceptTouchEvent(false);
				getActivity().findViewById(R.id.sv_optionalExtras).getParent()
						.requestDisallowInterceptTouchEvent(false);
				getActivity().findViewById(R.id.sv_inclExcl).getParent()
						.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		// A touch inside this nested section stops its parent from taking the gesture; returning
		// false lets the section still scroll itself.
		sv_rental_details.setOnTouchListener(new OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside
			// scroll view
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		sv_renterDetails.setOnTouchListener(new OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside
			// scroll view
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		sv_optional_extras.setOnTouchListener(new OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside
			// scroll view
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		sv_inclusions_exclusions.setOnTouchListener(new OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside
			// scroll view
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Populate Details

		tv_pickupLoc.setText(FCRUtils.pickUpLoc);

		// The location, date and rate fields are static FCRUtils values set before this fragment
		// opens; a null pick-up or drop-off date makes the format call throw.
		tv_dropoffLoc.setText(FCRUtils.dropOffLoc);

		tv_pickupDt.setText(fmtToShow.format(FCRUtils.pickUpDate));

		tv_dropoffDt.setText(fmtToShow.format(FCRUtils.dropOffDate));

		// Car group, package name, included km, extra-km charge and total cost all come from the
		// same car and rate picked by pos and packagePos.
		tv_group.setText(FCRServiceUtils.carpackageItems.get(0).getCarsList()
				.get(pos).getGroup());

		tv_pckg.setText(FCRServiceUtils.carpackageItems.get(0).getRateName()
				.get(packagePos));

		tv_km.setText(FCRServiceUtils.carpackageItems.get(0).getCarsList()
				.get(pos).getRateList().get(packagePos).getKm());

		// "R " is prefixed here with a space, while the deposit text uses "R" without one.
		tv_extraKm.setText("R "
				+ FCRServiceUtils.carpackageItems.get(0).getCarsList().get(pos)
						.getRateList().get(packagePos).getExtraKm());

		tv_totalCost.setText("R "
				+ FCRServiceUtils.carpackageItems.get(0).getCarsList().get(pos)
						.getRateList().get(packagePos).getCost());

		// Cross-border options only for cars that allow it
		if(FCRServiceUtils.carpackageItems.get(0).getCarsList().get(pos).getCrossborder().equalsIgnoreCase("Yes"))
			ll_crossborder.setVisibility(View.VISIBLE);
		else
			ll_crossborder.setVisibility(View.GONE);
		
		//Set the title for inclusions
		String label_inclusions = "<big><b>"+ getResources().getString(R.string.label_inclusions) +"</b></big>";
		//Set inclusions from the response
		String inclusions = FCRServiceUtils.carpackageItems.get(0).getInclusions().get(packagePos).replace("\n","<br>");
		//Set the title for exclusions
		String label_exclusions = "<big><b>"+ getResources().getString(R.string.label_exclusions) +"</b></big>";
		//Set exclusions from the response
		String exclusions = FCRServiceUtils.carpackageItems.get(0).getExclusions().get(packagePos).trim().replace("\n", "<br>");
	
		// Rendered as Html so that the line breaks show
		tv_incEcxl_Val.setText(Html.fromHtml(label_inclusions + "<br><br>" + inclusions + "<br><br>" + label_exclusions + "<br><br>" + exclusions)); 
	
		// Title
		tv_mr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each title listener stores its own title string and repeats the same colour
				// scheme as the initial highlight, so the view colours and the title field stay in
				// step.
				title = "Mr";

				tv_mr.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_mrs.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(
						R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.black));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));
			}
		});

		tv_mrs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the Mr listener, for "Mrs".
				title = "Mrs";

				tv_mr.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(
						R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.black));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));
			}
		});

		tv_ms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for "Ms".
				title = "Ms";

				tv_mr.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_mis.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(
						R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.black));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));
			}
		});

		tv_mis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for the title string "Mis", as the switches above expect it.
				title = "Mis";

				tv_mr.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources().getColor(
						R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.black));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));
			}
		});

		tv_dr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for "Dr".
				title = "Dr";

				tv_mr.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_prof.setBackgroundColor(getResources().getColor(
						R.color.black));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.black));
				tv_prof.setTextColor(getResources().getColor(R.color.grey));
			}
		});

		tv_prof.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for "Prof".
				title = "Prof";

				tv_mr.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mrs.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_ms.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_mis.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_dr.setBackgroundColor(getResources()
						.getColor(R.color.black));
				tv_prof.setBackgroundColor(getResources()
						.getColor(R.color.grey));

				tv_mr.setTextColor(getResources().getColor(R.color.grey));
				tv_mrs.setTextColor(getResources().getColor(R.color.grey));
				tv_ms.setTextColor(getResources().getColor(R.color.grey));
				tv_mis.setTextColor(getResources().getColor(R.color.grey));
				tv_dr.setTextColor(getResources().getColor(R.color.grey));
				tv_prof.setTextColor(getResources()
						.getColor(R.color.black));
			}
		});

		// Pick an email from the profile's list
		iv_email.setOnClickListener(new OnClickListener() {

			// Opens the profile email chooser; the chosen address replaces whatever is in
			// et_email.
			@Override
			public void onClick(View v) {
				showEmailList();
			}
		});
		
		//extras(Optional)
		tv_GPSno.setOnClickListener(new OnClickListener() {
			
			// GPS is a two-way choice: this sets "N", the other listener "Y", and each swaps the
			// colours of the pair; on a new booking the shown state comes from the layout until
			// one is tapped.
			@Override
			public void onClick(View v) {
				gpsStatus = "N";
				tv_GPSno.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_GPSno.setTextColor(getResources().getColor(R.color.black));
				tv_GPSyes.setBackgroundColor(getResources().getColor(R.color.black));
				tv_GPSyes.setTextColor(getResources().getColor(R.color.grey));
			}
		});
		
		tv_GPSyes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks GPS as wanted and highlights the yes option.
				gpsStatus = "Y";
				tv_GPSyes.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_GPSyes.setTextColor(getResources().getColor(R.color.black));
				tv_GPSno.setBackgroundColor(getResources().getColor(R.color.black));
				tv_GPSno.setTextColor(getResources().getColor(R.color.grey));
			}
		});
		
		// The four driver listeners each set driversStatus to their count and repeat the highlight
		// used when loading an amended booking.
		tv_drvZero.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				driversStatus = "0";
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvZero.setTextColor(getResources().getColor(R.color.black));
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvOne.setTextColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.grey));
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvThree.setTextColor(getResources().getColor(R.color.grey));
			}
		});
		
		tv_drvOne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern with count "1".
				driversStatus = "1";
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvOne.setTextColor(getResources().getColor(R.color.black));
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvZero.setTextColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.grey));
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvThree.setTextColor(getResources().getColor(R.color.grey));
			}
		});
		
		tv_drvTwo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern with count "2".
				driversStatus = "2";
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.black));
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvZero.setTextColor(getResources().getColor(R.color.grey));
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvOne.setTextColor(getResources().getColor(R.color.grey));
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvThree.setTextColor(getResources().getColor(R.color.grey));
			}
		});
		
		tv_drvThree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern with count "3".
				driversStatus = "3";
				tv_drvThree.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_drvThree.setTextColor(getResources().getColor(R.color.black));
				tv_drvZero.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvZero.setTextColor(getResources().getColor(R.color.grey));
				tv_drvOne.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvOne.setTextColor(getResources().getColor(R.color.grey));
				tv_drvTwo.setBackgroundColor(getResources().getColor(R.color.black));
				tv_drvTwo.setTextColor(getResources().getColor(R.color.grey));
			}
		});
		
		//alert in case of any additional information needs to be given
		tv_moreInfo.setOnClickListener(new OnClickListener() {
			
			// Shows a fixed help message from resources in a dialog that OK simply closes; no
			// field changes.
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				  
				builderSingle.setTitle(getResources().getText(R.string.label_more_info_alert_title));
				builderSingle.setMessage(getResources().getText(R.string.label_more_info_alert));
				
				
				builderSingle.setPositiveButton(
				        "OK", 
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                 dialog.dismiss();
				            }
				        });
				 
				 final AlertDialog alertDialog = builderSingle.create();
				  
				 alertDialog.show();
			}
		});
		
		//show information - in case of additional passengers onBoard
		tv_child1.setOnClickListener(new OnClickListener() {
					
					// Both child rows share showChildList; the string argument decides which age
					// and weight pair the chosen option writes.
					@Override
					public void onClick(View v) {

						showChildList("child1");
						
					}
				});
				
			tv_child2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				showChildList("child2");
				
			}
		});

		//Download PDf- Terms and conditions
			tv_TnC.setOnClickListener(new OnClickListener() {
				
				// Downloads the terms PDF on a background task, but only when ConnectionDetector
				// reports a network; otherwise a long toast shows the no-network message.
				@Override
				public void onClick(View v) {
					
					cd = new ConnectionDetector(getActivity());
					
					// Check if Internet present //
					if (cd.isConnectingToInternet()){
						new PDFAsync().execute();
					}
					else {	
						//Don't do service
						//Warn user
						Toast.makeText(getActivity(),getString(R.string.ERROR_no_network),Toast.LENGTH_LONG).show();
					}
				}
			});

		tv_book_now.setOnClickListener(new OnClickListener() {
			
			// Validates in a fixed order (first name, surname, phone, email) and stops at the
			// first failure with a toast; every failing branch sets isClickable back to true,
			// while the success path leaves it false until the booking task finishes.
			@Override
			public void onClick(View v) {

				if(isClickable){
				isClickable= false;

			// regExNumbers accepts digits only, so a space, dash or "+" in the phone fails;
			// regExEmail needs a local part, "@", a domain and a dot followed by 2 to 4 letters.
			String regExNumbers="^[0-9]*$";
			String regExEmail="[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

			String firstName = et_firstName.getText().toString().trim();
			if(firstName.length()<=0)
				{
					Toast.makeText(getActivity(), R.string.ERROR_firstname_blank,Toast.LENGTH_SHORT).show();
					isClickable = true;
				}
			
			else{//Extract Initial
			// The initial is the first character of the trimmed first name, e.g. "Anna" gives "A";
			// the empty case has already been rejected above.
			String initial = firstName.substring(0,1);
			
			String surName = et_surName.getText().toString().trim();
			
			
			if(surName.length()<=0)
			{
				Toast.makeText(getActivity(), R.string.ERROR_surname_blank,Toast.LENGTH_SHORT).show();
				isClickable = true;
			}
			
			else{
		String tel = et_tel.getText().toString().trim();
		
		// Phone checks in order: blank, then any non-digit, then fewer than 10 digits, e.g.
		// "082555123" is refused as too short.
		if(tel.length() <=0)
		{
			Toast.makeText(getActivity(), R.string.ERROR_tel_blank,Toast.LENGTH_SHORT).show();
			isClickable = true;
		}
		
		else if(!FCRUtils.isMatch(tel, regExNumbers)){
			Toast.makeText(getActivity(), R.string.ERROR_text_invalid,Toast.LENGTH_SHORT).show();
			isClickable = true;
		}

		else if(tel.length() <10)
		{
			Toast.makeText(getActivity(), R.string.ERROR_tel_minimum,Toast.LENGTH_SHORT).show();
			isClickable = true;
		}
		
		else{

		String email = et_email.getText().toString().trim();
		if(email.length()<=0)
		{
			Toast.makeText(getActivity(), R.string.ERROR_email_blank,Toast.LENGTH_SHORT).show();
			isClickable = true;
		}
		
		else if(!FCRUtils.isMatch(email, regExEmail)){
			Toast.makeText(getActivity(), R.string.ERROR_email_invalid,Toast.LENGTH_SHORT).show();
			isClickable = true;
		}
		
		else{//Non compulsory Data

		// These locals shadow the fields of the same names, so the request carries exactly what
		// the inputs hold now, even for hidden rows.
		String orderNumberVal = et_orderNumber.getText().toString().trim();
		String statusCardVal = et_statusCard.getText().toString().trim();
		String renterNumberVal = et_renterNumber.getText().toString().trim();
		String voucherSAVal = et_voucherSA.getText().toString().trim();
		String tripNoVal = et_tripNo.getText().toString().trim();
		String costCentreVal = et_costCentre.getText().toString().trim();
		
		// Each of these three fields is overwritten only when its input is non-empty, so clearing
		// an input keeps the value from an earlier tap in this fragment.
		if(et_deliveryVal.getText().toString().trim().length()>0)
				deliveryAddr = et_deliveryVal.getText().toString().trim();
		if(et_collectionVal.getText().toString().trim().length()>0)
			collectionAddr = et_collectionVal.getText().toString().trim();
		if(et_otherInfo.getText().toString().trim().length()>0)
			otherInfo = et_otherInfo.getText().toString().trim();
		
		// Traveling Cross-Borders, from the ticked boxes alone
		crossBorder = "";
		// Countries are appended in this fixed order whatever order they were ticked in.
		if(cb_botswana.isChecked())
			crossBorder = crossBorder + "Botswana" + ",";
		if(cb_namibia.isChecked())
			crossBorder = crossBorder + "Namibia" + ",";
		if(cb_swaziland.isChecked())
			crossBorder = crossBorder + "Swaziland" + ",";
		if(cb_zimbabwe.isChecked())
			crossBorder = crossBorder + "Zimbabwe" + ",";
		if(cb_lesotho.isChecked())
			crossBorder = crossBorder + "Lesotho" + ",";
		// Each country gets a trailing comma, so Botswana plus Mozambique gives
		// "Botswana,Mozambique,". When no box is ticked, it is sent as "NONE".
		if(cb_mozambique.isChecked())
			crossBorder = crossBorder + "Mozambique" + ",";
		
		//Non filled section
		if(crossBorder.equalsIgnoreCase(""))
			crossBorder = "NONE";
		
		//Checkbox Tyre and WindScreen Damages
		if(cb_tyreDamage.isChecked())
			tyreDamage = "Y";
		else
			tyreDamage = "N";
		
		// The damage options are always sent as "Y" or "N", never blank.
		if(cb_windScreen.isChecked())
			windScreenDamage = "Y";
		else
			windScreenDamage = "N";

		// Date in xml form
		SimpleDateFormat searchformatter = new SimpleDateFormat("yyyyMMdd'T'HHmm");
		// The pattern "yyyyMMdd'T'HHmm" gives eight date digits, a literal T and a 24-hour time
		// with no separators.
		String pickUpTime = searchformatter.format(FCRUtils.pickUpDate);
		String dropOffTime = searchformatter.format(FCRUtils.dropOffDate);

		String RNum = "";

		// RNum stays empty for a new booking; in amend mode it carries FCRUtils.Ranum.
		if (FCRUtils.isAmendBooking)
			RNum = FCRUtils.Ranum;
		
		
		//loaded from users previous Login settings
		SharedPreferences pref = getActivity().getSharedPreferences(FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE);

			// Login details from preferences are copied into static FCRUtils fields before the
			// request is built, with defaults when a key is absent.
			FCRUtils.email = pref.getString("loginEmail", "");
			FCRUtils.user = pref.getString("loginUser", "APP_USER");
			FCRUtils.company = pref.getString("loginCompany", "ACME VEHICLE HIRE");
			FCRUtils.pwd = pref.getString("loginPassword", "YOUR_PASSWORD");
			
		//NewBooking xml
		String newBookingRequest = RequestXML.NewBookingRequest(statusCardVal, voucherSAVal, RNum,
				pickUpTime, dropOffTime, title, initial, firstName,
				surName, email, tel,deliveryAddr, collectionAddr, otherInfo, crossBorder, driversStatus, 
				child1Age,  child1_weight, child2Age, child2_weight, tyreDamage,windScreenDamage,
				gpsStatus, renterNumberVal, orderNumberVal, tripNoVal, costCentreVal, pos, packagePos);

		// Save user info
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(
				FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Only the profile fields and two optional values are saved, and commit writes them at
		// once, before the network call starts; the other optional values are not stored here.
		editor.putString("Title", title);
		editor.putString("FirstName", firstName);
		editor.putString("SurName", surName);
		editor.putString("Tel", tel);
		editor.putString("Email", email);
		editor.putString("statusCardVal", statusCardVal);
		editor.putString("renterNumberVal", renterNumberVal);
		editor.commit();

		// do New Booking Service
		new NewBookingAsync().execute(newBookingRequest);
			}}}}}

			}
		});
		
	}

	/**
	 * Runs the booking call off the main thread: a spinner shows first, the background step passes
	 * the request string and activity to FCRServiceUtils.parseNewBookingXML, and the reply is
	 * shown on the main thread.
	 */
	private class NewBookingAsync extends
			AsyncTask<String, Integer, ArrayList<Booking>> {

		CustomSpinner spinner;
		/**
		 * The spinner is created here so it exists before the background work begins and can be
		 * dismissed in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {

			spinner = new CustomSpinner(getActivity(),
					R.drawable.icon_loading_large);
			spinner.show();

			super.onPreExecute();
		}

		@Override
		protected ArrayList<Booking> doInBackground(String... request) {

			return FCRServiceUtils.parseNewBookingXML(
					request[0], getActivity());

		}

		@Override
		protected void onPostExecute(ArrayList<Booking> result) {

			String alertTitle = "";

			String alertMessage;

			// The result list must not be null; an empty list means the service call gave no
			// booking, which shows the generic service error toast instead of a dialog.
			if (!result.isEmpty()) {

				// Status "successful" (any case) gives a "Confirmed" title and the returned Ranum
				// placed between two resource strings; "ON Request" gives its own title and text;
				// any other status is shown as the message with an empty title.
				if (result.get(0).getBookingStatus()
						.equalsIgnoreCase("successful")) {
					
					alertTitle = "Confirmed";

					alertMessage = getResources().getString(
							R.string.ALERT_SUCCESSFUL)
							+ result.get(0).getRanum()
							+ getResources().getString(
									R.string.ALERT_SUCCESSFUL1);
				} else if (result.get(0).getBookingStatus()
						.equalsIgnoreCase("ON Request")) {
					alertTitle = "On Request";

					alertMessage = getResources().getString(
							R.string.ALERT_OnREQUEST);
				} else {
					alertMessage = result.get(0).getBookingStatus();
				}

				// showAlert also pops the back stack, so any reply that has a booking entry leaves
				// this screen.
				showAlert(alertTitle, alertMessage);

			} else
				Toast.makeText(
						getActivity(),
						getString(R.string.ERROR_service),
						Toast.LENGTH_LONG).show();
			// Runs on both branches, so the spinner closes and the button accepts taps again
			// whatever the reply was.
			spinner.dismiss();
			isClickable = true;
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Lists every entry of emailList in a single-choice dialog; picking an entry copies it into
	 * et_email unless it is the "No List" placeholder, compared without case.
	 */
	private void showEmailList() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        
        // The adapter is final so the click listener below can read the picked item by its
        // position.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
    
        arrayAdapter.addAll(emailList);
       
        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedEmail = arrayAdapter.getItem(which);
                        
                        if(!selectedEmail.equalsIgnoreCase("No List"))
                        et_email.setText(selectedEmail);
                    	
                    }
                   });
        final AlertDialog alertDialog = builderSingle.create();
    	
         alertDialog.show();
	}
    
	/**
	 * Offers four child options from resources and maps the picked position to an age and weight
	 * string pair for the child named by the argument.
	 */
	private void showChildList(final String child) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
    
        ArrayList<String> childPopUp = new ArrayList<String>();
        
		childPopUp.add(getResources().getString(R.string.label_no_child));
		childPopUp.add(getResources().getString(R.string.label_child_less10));
		childPopUp.add(getResources().getString(R.string.label_child_less18));
		childPopUp.add(getResources().getString(R.string.label_child_more18));

		// The LinkedHashSet drops duplicate labels while keeping order; if two labels had the same
		// text the list would shrink and later positions would map to different codes.
		LinkedHashSet<String> listToSet1 = new LinkedHashSet<String>(childPopUp);

		ArrayList<String> childOptions = new ArrayList<String>(listToSet1);

		arrayAdapter.addAll(childOptions);

		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Position 0 gives age "0" and weight "0"; positions 1, 2 and 3 give age
						// "1" with weight "8", "14" or "24". Picking position 2 for child1 shows
						// that label and sets child1_weight to "14".
						if (child.equalsIgnoreCase("child1")) {

							tv_child1.setText(arrayAdapter.getItem(which));
							switch (which) {
							case 0:
								child1_weight = "0";
								child1Age = "0";
								break;
							case 1:
								child1_weight = "8";
								child1Age = "1";
								break;
							case 2:
								child1_weight = "14";
								child1Age = "1";
								break;
							case 3:
								child1_weight = "24";
								child1Age = "1";
								break;
							}
						} else {
							tv_child2.setText(arrayAdapter.getItem(which));
							switch (which) {
							case 0:
								child2_weight = "0";
								child2Age = "0";
								break;
							case 1:
								child2_weight = "8";
								child2Age = "1";
								break;
							case 2:
								child2_weight = "14";
								child2Age = "1";
								break;
							case 3:
								child2_weight = "24";
								child2Age = "1";
								break;
							}
						}
					}
				});
        final AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();		
	}

	// Show us status of the booking
	private void showAlert(String alertTitle, String alertMessage) {
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		  
		 builderSingle.setTitle(alertTitle);
		 builderSingle.setMessage(alertMessage);
		 
		 builderSingle.setPositiveButton(
			        "Ok", 
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                 dialog.dismiss();
			            }
			        });
		 
		 final AlertDialog alertDialog = builderSingle.create();
		  
		alertDialog.show();
		
		FCRUtils.isAmendBooking = false;
		getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getId(),
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

	}
	
	/**
	 * Opens a focusable popup under the tapped view, 100 pixels narrower than
	 * FCRUtils.screenWidth, with help text picked by mop.
	 */
	@SuppressWarnings("deprecation")
	private void popup(View view, String mop) {

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.pop_pup, null);
				
		final PopupWindow popup = new PopupWindow(popupView, FCRUtils.screenWidth - 100,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// A background drawable is set so the outside-touch setting on the next line can
				// close the popup.
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setOutsideTouchable(true);

			popup.showAsDropDown(view);
	
			popup.update();
	 //pop_up info 
		TextView tv_pop_up = (TextView) popupView.findViewById(R.id.tv_pop_up);
		
			// "SCC", "CC", "PBB" and "EFS" each have their own text; any other mop, including "BB"
			// and the empty string, falls back to the CC text.
			if (mop.equalsIgnoreCase("SCC")) {
				tv_pop_up.setText(getResources().getString(
						R.string.label_readmore_valSCC));
			} else if (mop.equalsIgnoreCase("CC")) {
				tv_pop_up.setText(getResources().getString(
						R.string.label_readmore_valCC));
			} else if (mop.equalsIgnoreCase("PBB")) {
				tv_pop_up.setText(getResources().getString(
						R.string.label_readmore_valPBB));
			} else if (mop.equalsIgnoreCase("EFS")) {
				tv_pop_up.setText(getResources().getString(
						R.string.label_readmore_valEFS));
			} else {
				tv_pop_up.setText(getResources().getString(
						R.string.label_readmore_valCC));
		}
		//dynamic size of the text
			tv_pop_up.setPadding(5, 5, 5, 5);
			tv_pop_up.setTextSize(12);
	}
	
	/**
	 * Fetches the terms PDF in the background with a spinner on screen; the result string is
	 * always "success" and is ignored.
	 */
	private class PDFAsync extends AsyncTask<String, Integer, String> {

		CustomSpinner spinner;
		@Override
		protected void onPreExecute() {

			spinner = new CustomSpinner(getActivity(),
					R.drawable.icon_loading_large);
			spinner.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... request) {

			String url = "https://www.acme-vehicle-hire.example/TC/Rental_Agreement.pdf";
			// The boolean from downloadFile is discarded, so a failure shows nothing beyond the
			// logged trace.
			downloadFile(url);

			return "success";
		}

		@Override
		protected void onPostExecute(String result) {

			spinner.dismiss();
			super.onPostExecute(result);
		}

	}

	/**
	 * Performs a GET on the URL, saves the body as t.pdf through request(), then opens the file in
	 * a PDF viewer if one is installed. Errors after the client is made are logged and the method
	 * still returns true; false comes only from a failure while creating the client or request.
	 */
	public boolean downloadFile(String url) {
	    try {
	        // Open a connection to that URL.
	        HttpClient client = new DefaultHttpClient();
	        HttpGet request = new HttpGet(url);
	        // RESPONSE
	        try  {
	          // The full reply is fetched before the file is written; request() then copies its
	          // body into app storage.
	          HttpResponse response = client.execute(request);
	           String file = "t.pdf";
	  request(response, file);
	  // Points at the same file that openFileOutput wrote in request(), inside the app's files
	  // directory.
	  File file1 = new File (getActivity().getFilesDir()+"/t.pdf");
	  PackageManager packageManager = getActivity().getPackageManager();
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    testIntent.setType("application/pdf");
	    // Asks which installed activities handle ACTION_VIEW for the PDF type; an empty list skips
	    // opening and prints a message.
	    List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
	   if (file1.exists()) {

	    if (list.size() > 0 && file1.isFile()) {
	              Intent intent = new Intent();
	              intent.setAction(android.content.Intent.ACTION_VIEW);
	   // The viewer gets a content Uri of the app's file provider, with leave to read it.
	   Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file1);
	              intent.setDataAndType(uri, "application/pdf");
	              // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content Uri of
	              // the file.
	              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

	              startActivity(intent);
	        } else {
	            System.out.println("NO APPs TO OPEN PDFs.");

	        }
	    } else {

	        System.out.println("FILE DOES NOT EXIST.");
	    }
	}
	        catch(Exception ex)  {
	                System.out.println("Failed!");
	           ex.printStackTrace();
	        }
	        // Releases the client's connections once the download and opening attempt are over, on
	        // both success and failure.
	        client.getConnectionManager().shutdown();
	        return true;
	        }
	    catch (Exception e) {
	        e.printStackTrace();
	        return false;
	        }
	        }
	/**
	 * Copies the response body into an app file. It returns "" on success and "Error" if any step
	 * throws, after deleting the partial file so that it is not opened; downloadFile ignores the
	 * result.
	 */
	@SuppressWarnings("deprecation")
	public String request(HttpResponse response,String file){
		  String result = "";
		  // The file is private to the app; the viewer reads it through the file provider.
		  try (InputStream in = response.getEntity().getContent();
		       FileOutputStream f = getActivity().openFileOutput(file, Context.MODE_PRIVATE)){
		      byte [] buff = new byte [in.toString().length()];
		      int len1;
		  // Copies chunks until read() reports the end of the stream, writing only the bytes
		  // actually read each time.
		  while( (len1 = in.read(buff)) > 0){

		                            f.write(buff, 0, len1);
		  }

		 }catch(Exception e){
		  result = "Error";
		  getActivity().deleteFile(file);
		 }
		  return result;
		}
}
