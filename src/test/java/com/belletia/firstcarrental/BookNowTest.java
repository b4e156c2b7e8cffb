/*
 * Drives the booking form from end to end against the service. The tests cover a confirmed booking
 * read back from the service, the renter checks, the responsibility amount for each payment
 * method, a logged-in request with every option, and the On Request and refused outcomes. Each
 * test reaches the form through searchOneDay and openBooking, so all of them share the same quote.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belletia.firstcarrental.utils.FCRUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BookNowTest extends AppTestCase {

	/**
	 * Friday at 09:00, 2 to 8 days ahead, so the search date is always in the future.
	 */
	private final Calendar pick = next(Calendar.FRIDAY, 9, 0);

	/** A one-day rental at OR Tambo Airport, open every day from 06:00 AM to 10:00 PM. */
	private void searchOneDay() {
		// Drop-off is the next day at the same hour, which is 24 hours, so the quote is for one
		// day.
		search("Johannesburg", "OR Tambo Airport", null, null, pick, plusDays(pick, 1, 9, 0));
	}

	private void fillRenter(String first, String surname, String tel, String email) {
		type(R.id.et_first_name, first);
		type(R.id.et_surname, surname);
		type(R.id.et_tel, tel);
		type(R.id.et_email, email);
	}

	private AlertDialog book() {
		// Reset first, so waitForDialog waits for this booking's result and not for an alert still
		// showing from before.
		ShadowAlertDialog.reset();
		tap(R.id.tv_book_now);
		return waitForDialog();
	}

	@Test
	public void bookACarAndReadTheReservationBack() {
		searchOneDay();
		// Row 0 is car group B, and ll_stnd_pckg is its Standard tier.
		openBooking(0, R.id.ll_stnd_pckg);

		tap(R.id.tv_rental_details);
		assertEquals(View.VISIBLE, view(R.id.sv_rental_details).getVisibility());
		assertEquals("Johannesburg - OR Tambo Airport", text(R.id.tv_pickup_location));
		assertEquals("B", text(R.id.tv_car_group_val));
		assertEquals("Standard", text(R.id.tv_car_pckg_val));
		assertEquals("200", text(R.id.tv_car_km_val));
		assertEquals("R 2.10", text(R.id.tv_car_extra_km_val));
		// R 310 is the one-day Standard cost that the responsibility cases below add into their
		// sums.
		assertEquals("R 310", text(R.id.tv_car_totalCost_val));
		assertTrue(text(R.id.tv_incEcxl_Val).startsWith("Inclusions\n\nBasic damage waiver"));
		tap(R.id.tv_renterDetails);
		assertEquals(View.VISIBLE, view(R.id.sv_renterDetails).getVisibility());
		// The two sections exclude each other: opening the renter details hides the rental
		// details.
		assertEquals(View.GONE, view(R.id.sv_rental_details).getVisibility());

		fillRenter("Thabo", "Mokoena", "0821234567", "thabo@mail.co.za");
		AlertDialog result = book();
		assertEquals("Confirmed", shadowOf(result).getTitle());
		String message = shadowOf(result).getMessage().toString();
		// The reservation number sits between the two alert strings. For a prefix P and a suffix S
		// the message is P + number + S, so cutting P's length from the front and S's length from
		// the back leaves the number.
		String ranum = message.substring(string(R.string.ALERT_SUCCESSFUL).length(),
				message.length() - string(R.string.ALERT_SUCCESSFUL1).length());
		assertTrue(message, ranum.matches("\\d+"));
		// After a confirmed booking, the tab is back on the search screen.
		assertNotNull(activity.findViewById(R.id.tv_search));

		String booking = stored(ranum, "Mokoena");
		// Reading the reservation back shows that the service stored it with the renter, car group
		// and package that were sent.
		assertTrue(booking, booking.contains("<Status>OPENRES</Status>"));
		assertTrue(booking, booking.contains("<FirstName>Thabo</FirstName>"));
		assertTrue(booking, booking.contains("<CarGroup>B</CarGroup>"));
		assertTrue(booking, booking.contains("<PACKAGE>STD</PACKAGE>"));
		assertEquals("Mokoena", activity.getSharedPreferences("FCR", 0).getString("SurName", null));
	}

	@Test
	public void bookChecksTheRenterInOrder() {
		searchOneDay();
		openBooking(0, R.id.ll_stnd_pckg);
		// Each row clears the previous row's fault and adds the next one, so the expected toast
		// proves the order of the checks. The order is: first name; surname, where spaces alone
		// count as blank; phone blank; bad characters such as '+'; too few digits; email blank;
		// email format.
		String[][] steps = {
				{"", "Mokoena", "0821234567", "thabo@mail.co.za", "ERROR_firstname_blank"},
				{"Thabo", " ", "0821234567", "thabo@mail.co.za", "ERROR_surname_blank"},
				{"Thabo", "Mokoena", "", "thabo@mail.co.za", "ERROR_tel_blank"},
				{"Thabo", "Mokoena", "+27821234567", "thabo@mail.co.za", "ERROR_text_invalid"},
				{"Thabo", "Mokoena", "082123456", "thabo@mail.co.za", "ERROR_tel_minimum"},
				{"Thabo", "Mokoena", "0821234567", "", "ERROR_email_blank"},
				{"Thabo", "Mokoena", "0821234567", "thabo@mail", "ERROR_email_invalid"}};
		for (String[] step : steps) {
			fillRenter(step[0], step[1], step[2], step[3]);
			tap(R.id.tv_book_now);
			// The expected text is looked up by resource name, so the table can list names instead
			// of ids.
			int expected = activity.getResources().getIdentifier(step[4], "string", activity.getPackageName());
			assertEquals(step[4], string(expected), toast());
		}
		assertFalse(activity.getSharedPreferences("FCR", 0).contains("FirstName"));
		assertNotNull(activity.findViewById(R.id.tv_book_now));
	}

	private String readMore() {
		view(R.id.tv_readmore).performClick();
		// tv_readmore shows its text in a popup, which is read here from the latest popup window.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		return ((TextView) popup.getContentView().findViewById(R.id.tv_pop_up)).getText().toString();
	}

	@Test
	public void theResponsibilityAmountFollowsThePaymentMethod() {
		// Car B, Standard, one day: cost 310, excess 8000, fuel deposit 500
		String[][] cases = {{"SCC", "Company card\nR8,810.00", "label_readmore_valSCC"},
				{"CC", "Credit card\nR8,810.00", "label_readmore_valCC"},
				{"PBB", "Paid by company\nR8,500.00", "label_readmore_valPBB"},
				{"EFS", "Fund settlement\nR500.00", "label_readmore_valEFS"},
				{"", "Deposit+Renters Responsibility+Rental Value\nR8,810.00", "label_readmore_valCC"}};
		// The amounts follow from the figures above. Card and the default add all three: 310 +
		// 8000 + 500 = 8810. PBB leaves out the rental: 8000 + 500 = 8500. EFS is the fuel deposit
		// alone: 500.
		searchOneDay();
		for (String[] c : cases) {
			// mopDesc is the label before the newline, e.g. "Company card", and it is set before
			// the form opens.
			activity.getSharedPreferences("FCR", 0).edit().putString("mop", c[0])
					.putString("mopDesc", c[1].substring(0, c[1].indexOf('\n'))).commit();
			openBooking(0, R.id.ll_stnd_pckg);
			tap(R.id.tv_responsibility);
			assertEquals(c[0], c[1], text(R.id.tv_depositVal));
			assertEquals(c[0], string(activity.getResources().getIdentifier(c[2], "string", activity.getPackageName())), readMore());
			// Popping the form makes each pass open a new one with the new payment method.
			back();
		}
		// "BB" has no amount, and the amount row is hidden but keeps its space.
		activity.getSharedPreferences("FCR", 0).edit().putString("mop", "BB").commit();
		openBooking(0, R.id.ll_stnd_pckg);
		tap(R.id.tv_responsibility);
		assertEquals(View.INVISIBLE, view(R.id.ll_resp_val).getVisibility());
	}

	@Test
	public void theRequestCarriesTheProfileAndTheChoicesMade() {
		// Logging in loads the company profile, which changes which fields the form shows.
		logIn("jane@globex.co.za", "Globex Logistics", "Jane Smith", "globex2026");
		searchOneDay();
		openBooking(0, R.id.ll_stnd_pckg);
		// Car 0's Standard tier has no cross-border option, while car 1's Super tier has one.
		assertEquals(View.GONE, view(R.id.ll_crossborder).getVisibility());
		back();
		openBooking(1, R.id.ll_supr_pckg);
		assertEquals(View.VISIBLE, view(R.id.ll_crossborder).getVisibility());

		// These profile fields show, and the two below stay hidden for this company.
		for (int id : new int[]{R.id.ll_orderNumber, R.id.ll_statusCard, R.id.ll_voucherSA, R.id.ll_tripNo,
				R.id.et_delivery_val, R.id.et_collection_val})
			assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, view(id).getVisibility());
		for (int id : new int[]{R.id.ll_renterNumber, R.id.ll_costCentre})
			assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, view(id).getVisibility());

		tap(R.id.tv_more_info);
		assertEquals(string(R.string.label_more_info_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tap(R.id.iv_email);
		clickItem(waitForDialog(), "jane.smith@globex.co.za");
		assertEquals("jane.smith@globex.co.za", text(R.id.et_email));
		tap(R.id.tv_child1);
		clickItem(waitForDialog(), string(R.string.label_child_less18));

		// Picks the Dr title, GPS yes and two extra drivers, read back below as Title, GPS and
		// additionaldrivers.
		tap(R.id.tv_dr);
		tap(R.id.tv_yes);
		tap(R.id.tv_two);
		for (int id : new int[]{R.id.cb_botswana, R.id.cb_mozambique, R.id.cb_tyre_damage})
			((CheckBox) view(id)).setChecked(true);
		type(R.id.et_first_name, "Jane");
		type(R.id.et_surname, "Smith");
		type(R.id.et_tel, "0117770000");
		type(R.id.et_orderNumber, "PO-4471");
		type(R.id.et_statusCard, "SC9");
		type(R.id.et_voucherSA, "V-100");
		type(R.id.et_tripNo, "T-12");
		type(R.id.et_delivery_val, "1 Main Road, Sandton");
		type(R.id.et_collection_val, "2 Side Street, Rosebank");
		type(R.id.et_other_info_val, "Late arrival");
		AlertDialog result = book();
		String message = shadowOf(result).getMessage().toString();
		// Keeps every digit in the message, so this works only while the alert text around the
		// number has no digits.
		String ranum = message.replaceAll("\\D", "");

		String booking = stored(ranum, "Smith");
		// The initials come from the first name, CrossBorder lists each ticked country with a
		// trailing comma, and the windscreen waiver, left unticked, is N.
		for (String field : new String[]{"<Title>Dr</Title>", "<Initials>J</Initials>", "<CarGroup>C</CarGroup>",
				"<PACKAGE>SUP</PACKAGE>", "<EMail>jane.smith@globex.co.za</EMail>", "<Contacttel>0117770000</Contacttel>",
				"<GPS>Y</GPS>", "<additionaldrivers>2</additionaldrivers>", "<childseatAge1>1</childseatAge1>",
				"<childseatWeight1>14</childseatWeight1>", "<childseatAge2>0</childseatAge2>",
				"<CrossBorder>Botswana,Mozambique,</CrossBorder>", "<TyreDamageWaiver>Y</TyreDamageWaiver>",
				"<WindscreenDamageWaiver>N</WindscreenDamageWaiver>", "<OrderNumber>PO-4471</OrderNumber>",
				"<StatusCard>SC9</StatusCard>", "<VoucherSA>V-100</VoucherSA>", "<TripNo>T-12</TripNo>",
				"<delivery>1 Main Road, Sandton</delivery>", "<collection>2 Side Street, Rosebank</collection>",
				"<other>Late arrival</other>"})
			assertTrue(field + " in " + booking, booking.contains(field));
		// Filled fields must not also appear as empty elements.
		for (String empty : new String[]{"<OrderNumber />", "<TripNo />"})
			assertFalse(empty + " in " + booking, booking.contains(empty));
	}

	@Test
	public void onRequestAndRefusedBookingsShowTheirAlerts() {
		searchOneDay();
		// Row 2 is group F, which the service answers with On Request.
		openBooking(2, R.id.ll_stnd_pckg);
		assertEquals("F", text(R.id.tv_car_group_val));
		fillRenter("Lindiwe", "Dlamini", "0831112222", "lindiwe@mail.co.za");
		AlertDialog result = book();
		assertEquals("On Request", shadowOf(result).getTitle());
		assertEquals(string(R.string.ALERT_OnREQUEST), shadowOf(result).getMessage());

		// The tab is back on the search screen, so tapping search reruns the same quote.
		tap(R.id.tv_search);
		waitFor(() -> activity.findViewById(R.id.lv_car_package) != null);
		openBooking(0, R.id.ll_stnd_pckg);
		// Set after the form opens, so only the booking request carries a branch code that the
		// service refuses.
		FCRUtils.pickUpLocCode = "XYZ99";
		result = book();
		// A refusal has an empty title and shows the service's message as it came.
		assertEquals("", shadowOf(result).getTitle());
		assertEquals("Unknown branch 'XYZ99'", shadowOf(result).getMessage());
		// A refused booking also returns the tab to the search screen.
		assertNotNull(activity.findViewById(R.id.tv_search));
	}
}
