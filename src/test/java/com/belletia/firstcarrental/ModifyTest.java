/*
 * Books a car through the app, then finds that booking from the modify tab by reservation number
 * and surname, either to amend it through the search and booking screens or to cancel it. The
 * booking helper returns the digits of the confirmation message; the submit helper waits until the
 * search tab opens for amending or an alert dialog appears, and returns the latest dialog. Alert
 * dialogs are reset around each step so that one left over is not read as the answer to the next.
 * Changed bookings are read back with stored to check the status and fields sent.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;


import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ModifyTest extends AppTestCase {

	// Two weeks past the other tests' bookings, so that their cars stay free for these
	private final Calendar pick = plusDays(next(Calendar.MONDAY, 10, 0), 14, 10, 0);

	/** Books car C with the Super package through the app, as the renter fills the form; returns the reservation number. */
	private String bookThroughTheApp(String surname) {
		// Johannesburg to Durban over four days makes a one-way booking on the second car row.
		search("Johannesburg", "OR Tambo Airport", "Durban", "King Shaka Airport", pick, plusDays(pick, 4, 16, 30));
		openBooking(1, R.id.ll_supr_pckg);
		tap(R.id.tv_mrs);
		tap(R.id.tv_one);
		((CheckBox) view(R.id.cb_botswana)).setChecked(true);
		((CheckBox) view(R.id.cb_lesotho)).setChecked(true);
		type(R.id.et_first_name, "Priya");
		type(R.id.et_surname, surname);
		type(R.id.et_tel, "0312223333");
		type(R.id.et_email, "priya@mail.co.za");
		type(R.id.et_other_info_val, "Flight SA123");
		// The order number and delivery fields are filled only when shown, since the form shows
		// them for some logins only.
		if (view(R.id.ll_orderNumber).getVisibility() == View.VISIBLE) {
			type(R.id.et_orderNumber, "PO-1");
			type(R.id.et_delivery_val, "Gate 3");
		}
		// Clearing old dialogs lets waitForDialog return the confirmation from this booking.
		ShadowAlertDialog.reset();
		tap(R.id.tv_book_now);
		String message = shadowOf(waitForDialog()).getMessage().toString();
		ShadowAlertDialog.reset();
		// Keeps only the digits of the message, which relies on the reservation number being the
		// only number in it.
		return message.replaceAll("\\D", "");
	}

	private AlertDialog submit(String ranum, String surname) {
		tab(1);
		type(R.id.et_confirmation_number, ranum);
		type(R.id.et_last_name, surname);
		tap(R.id.tv_submit);
		// A lookup opened for amending moves to tab 0 with no dialog, while a cancel or a failed
		// lookup shows a dialog; either ends the wait.
		waitFor(() -> TabsActivity.mTabHost.getCurrentTab() == 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int background(int id) {
		return ((ColorDrawable) view(id).getBackground()).getColor();
	}

	@Test
	public void amendABookingMadeThroughTheApp() {
		logIn("jane@globex.co.za", "Globex Logistics", "Jane Smith", "globex2026");
		String ranum = bookThroughTheApp("Naidoo");

		// The surname is given in lower case and the lookup still finds the booking.
		submit(ranum, "naidoo");
		assertEquals(0, TabsActivity.mTabHost.getCurrentTab());
		assertEquals("Update", text(R.id.tv_search));
		assertEquals("Johannesburg - OR Tambo Airport", text(R.id.tv_pickup_location));
		assertEquals("Durban - King Shaka Airport", text(R.id.tv_dropoff_location));
		assertEquals(new SimpleDateFormat("dd MMM yyyy  hh:mm aa").format(pick.getTime()), text(R.id.tv_pickup_date_time));

		tap(R.id.tv_search);
		waitFor(() -> activity.findViewById(R.id.lv_car_package) != null);
		openBooking(1, R.id.ll_supr_pckg);
		assertEquals("C", text(R.id.tv_car_group_val));
		assertEquals("Amend", text(R.id.tv_book_now));
		// Grey marks the chosen title and driver option and black an unchosen one, so these checks
		// show the saved choices restored.
		assertEquals(activity.getResources().getColor(R.color.grey), background(R.id.tv_mrs));
		assertEquals(activity.getResources().getColor(R.color.black), background(R.id.tv_mr));
		assertEquals(activity.getResources().getColor(R.color.grey), background(R.id.tv_one));
		assertEquals("Priya", text(R.id.et_first_name));
		assertEquals("Naidoo", text(R.id.et_surname));
		assertEquals("0312223333", text(R.id.et_tel));
		assertEquals("priya@mail.co.za", text(R.id.et_email));
		assertEquals("PO-1", text(R.id.et_orderNumber));
		assertEquals("Gate 3", text(R.id.et_delivery_val));
		assertEquals("Flight SA123", text(R.id.et_other_info_val));
		assertTrue(((CheckBox) view(R.id.cb_botswana)).isChecked());
		assertTrue(((CheckBox) view(R.id.cb_lesotho)).isChecked());
		assertFalse(((CheckBox) view(R.id.cb_namibia)).isChecked());

		((CheckBox) view(R.id.cb_lesotho)).setChecked(false);
		((CheckBox) view(R.id.cb_namibia)).setChecked(true);
		type(R.id.et_tel, "0319990000");
		// The amendment sends Botswana and Namibia, which the stored booking lists comma-joined
		// with a trailing comma.
		tap(R.id.tv_book_now);
		AlertDialog result = waitForDialog();
		assertEquals("Confirmed", shadowOf(result).getTitle());
		assertTrue(shadowOf(result).getMessage().toString().contains(ranum));
		// Once the amendment is confirmed the search button returns to its normal label.
		assertEquals(string(R.string.label_search), text(R.id.tv_search));

		String booking = stored(ranum, "Naidoo");
		assertTrue(booking, booking.contains("<Status>AMENDEDRES</Status>"));
		assertTrue(booking, booking.contains("<CrossBorder>Botswana,Namibia,</CrossBorder>"));
		assertTrue(booking, booking.contains("<Contacttel>0319990000</Contacttel>"));
	}

	@Test
	public void cancelABookingMadeThroughTheApp() {
		String ranum = bookThroughTheApp("Botha");
		tab(1);
		tap(R.id.tv_cancel);
		// Choosing cancel greys that option and leaves amend pink.
		assertEquals(activity.getResources().getColor(R.color.grey), background(R.id.tv_cancel));
		assertEquals(activity.getResources().getColor(R.color.pink), background(R.id.tv_amend));

		AlertDialog result = submit(ranum, "Botha");
		assertEquals("Successful", shadowOf(result).getTitle());
		assertEquals("Booking is Cancelled Successfully", shadowOf(result).getMessage());
		assertEquals("", text(R.id.et_confirmation_number));
		assertEquals("", text(R.id.et_last_name));
		assertTrue(stored(ranum, "Botha").contains("<Status>CANCELLEDRES</Status>"));

		ShadowAlertDialog.reset();
		// A second cancel of the same booking is refused with an error dialog naming it.
		result = submit(ranum, "Botha");
		assertEquals("Error", shadowOf(result).getTitle());
		assertEquals("Booking " + ranum + " is already cancelled", shadowOf(result).getMessage());

		ShadowAlertDialog.reset();
		// An unknown reservation number is reported with both the number and the surname in the
		// message.
		result = submit("123", "Botha");
		assertEquals("Error", shadowOf(result).getTitle());
		assertEquals("No booking 123 for surname Botha", shadowOf(result).getMessage());
	}

	@Test
	public void modifyChecksItsFieldsAndTheConnection() {
		tab(1);
		type(R.id.et_last_name, "Botha");
		tap(R.id.tv_submit);
		// The reservation number is checked before the surname, and both before the connection;
		// none of these failures sends a request, so no alert dialog appears.
		assertEquals(string(R.string.ERROR_RNUM), toast());
		type(R.id.et_confirmation_number, "700001");
		type(R.id.et_last_name, " ");
		tap(R.id.tv_submit);
		assertEquals(string(R.string.ERROR_surname), toast());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(R.id.et_last_name, "Botha");
		tap(R.id.tv_submit);
		assertEquals(string(R.string.ERROR_no_network), toast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onlyAKnownBookingOpensForAmending() {
		String ranum = bookThroughTheApp("Venter");
		AlertDialog result = submit("999", "Nobody");
		// A failed amend lookup stays on the modify tab.
		assertEquals(1, TabsActivity.mTabHost.getCurrentTab());
		assertEquals("Amend Booking", shadowOf(result).getTitle());
		assertEquals("No booking 999 for surname Nobody", shadowOf(result).getMessage());

		// A cancelled reservation is among the statuses the code lets through
		tab(1);
		tap(R.id.tv_cancel);
		submit(ranum, "Venter");
		// Switching back to amend greys that option, and the cancelled booking still opens the
		// search screen for amending.
		tap(R.id.tv_amend);
		assertEquals(activity.getResources().getColor(R.color.grey), background(R.id.tv_amend));
		ShadowAlertDialog.reset();
		submit(ranum, "Venter");
		assertEquals(0, TabsActivity.mTabHost.getCurrentTab());
		assertEquals("Update", text(R.id.tv_search));
	}
}
