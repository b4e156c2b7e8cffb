/*
 * Gives the tests helpers that act as a user does: tap a view, type text, pick items in dialogs
 * and wait for results. The looper is paused, so work posted to the main thread runs only inside
 * idle(), and each helper calls it after acting. Requests run on background threads, so waitFor
 * alternates idle() with short sleeps until a condition holds. search, row, openBooking and back
 * build on these helpers to drive the booking tab from the search screen to the booking form.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.service.FCRXMLParser;
import com.belletia.firstcarrental.service.RequestXML;
import com.belletia.firstcarrental.utils.FCRUrls;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts TabsActivity as the launcher does, against the stand-in server of stubs/, and offers the
 * taps and waits the job tests share. The app keeps its state in static fields, so each test starts
 * them anew.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

	protected TabsActivity activity;

	/**
	 * The static fields are reset before the activity is built, because its screens read them as
	 * they are created. isParentFragment set to false makes the booking tab start at the search
	 * screen.
	 */
	@Before
	public void startApp() {
		FCRServiceUtils.locationItems.clear();
		FCRServiceUtils.carpackageItems.clear();
		FCRServiceUtils.bookingItems.clear();
		FCRUtils.pickUpDate = new Date();
		FCRUtils.dropOffDate = new Date();
		FCRUtils.pickUpLoc = FCRUtils.dropOffLoc = FCRUtils.pickUpLocCode = FCRUtils.dropOffLocCode = null;
		FCRUtils.isDeliveryAllowed = FCRUtils.isCollectionAllowed = false;
		FCRUtils.isAmendBooking = FCRUtils.isParentFragment = false;
		FCRUtils.email = "";
		// setup() takes the activity through create, start and resume; idle() then runs what those
		// steps posted, such as the first tab's screens.
		activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
		idle();
	}

	protected void idle() {
		// Runs every task now due on the main looper; in paused mode nothing runs without this
		// call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's background tasks work. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				idle();
				if (condition.call())
					return;
				// AssertionError is an Error, not an Exception, so a time-out passes through the
				// catch below unwrapped.
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				// Sleeping gives the background threads time to finish their requests.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Exceptions from the condition or from sleep fail the test, with the cause kept.
			throw new AssertionError(e);
		}
	}

	/** Waits until the spinner of a request is gone: the latest toast or dialog is then the result. */
	protected void waitForToast() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any toast counts, including one left from earlier; logIn resets the toasts so
				// that the next wait sees only new ones.
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	protected <T extends View> T view(int id) {
		T view = (T) activity.findViewById(id);
		assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
		return view;
	}

	protected void tap(int id) {
		// performClick runs the listener at once; idle() then runs whatever it posted.
		view(id).performClick();
		idle();
	}

	/**
	 * Sets the text directly, so no key events are sent and idle() doesn't run.
	 */
	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return activity.getString(id);
	}

	protected void tab(int index) {
		TabsActivity.mTabHost.setCurrentTab(index);
		idle();
	}

	/** The first such weekday at least two days from now, at that time. */
	protected static Calendar next(int dayOfWeek, int hour, int minute) {
		Calendar day = Calendar.getInstance();
		// Starts two days ahead and walks forward to the weekday, so the result is 2 to 8 days
		// away. Asked on a Wednesday for Friday, it gives the Friday two days later; asked on a
		// Friday, it gives the Friday seven days later.
		day.add(Calendar.DAY_OF_MONTH, 2);
		while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
			day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	protected static Calendar plusDays(Calendar from, int days, int hour, int minute) {
		// Cloned, so from is left as it was; the seconds and milliseconds are kept from it.
		Calendar day = (Calendar) from.clone();
		day.add(Calendar.DAY_OF_MONTH, days);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		return day;
	}

	protected AlertDialog waitForDialog() {
		// A dialog still open from before satisfies this at once, which is why book() resets the
		// shadow first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void clickItem(AlertDialog dialog, String label) {
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched with equals, so the label must equal the adapter item exactly.
			if (label.equals(items.getItem(i))) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no item " + label);
	}

	/** Taps a branch field and picks the city, then the locality, from the service's list. */
	protected void chooseBranch(int field, String city, String locality) {
		tap(field);
		clickItem(waitForDialog(), city);
		clickItem(waitForDialog(), locality);
	}

	/** Taps a date field and sets the date, then the time, in the two dialogs it opens. */
	protected void chooseDateTime(int field, Calendar when) {
		tap(field);
		// tap() has already run idle(), so the date dialog is the latest one shown.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker takes minutes as half-hour steps: 09:00 gives 0 and 09:30 gives 1, so 09:45
		// falls back to 09:30.
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE) / 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Fills the search screen and taps search; returns when the packages screen or a toast shows. */
	protected void search(String pickCity, String pickLocality, String dropCity, String dropLocality, Calendar pick, Calendar drop) {
		chooseBranch(R.id.tv_pickup_location, pickCity, pickLocality);
		// With no drop-off branch given, the field is left as the screen set it.
		if (dropCity != null)
			chooseBranch(R.id.tv_dropoff_location, dropCity, dropLocality);
		chooseDateTime(R.id.tv_pickup_date_time, pick);
		chooseDateTime(R.id.tv_dropoff_date_time, drop);
		tap(R.id.tv_search);
		waitFor(() -> activity.findViewById(R.id.lv_car_package) != null || ShadowToast.getLatestToast() != null);
	}

	/** A row of the packages screen's car list, laid out. */
	protected View row(int position) {
		ListView list = view(R.id.lv_car_package);
		waitFor(() -> list.getAdapter() != null);
		// Without a layout pass the list makes no rows and getChildAt gives null; a height of 4000
		// pixels leaves room for the first rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.getChildAt(position);
	}

	/** Taps a tier of a car on the packages screen, which opens the booking form. */
	protected void openBooking(int position, int tier) {
		row(position).findViewById(tier).performClick();
		idle();
	}

	/** Back from the screen on top of the booking tab, as the back key does there. */
	protected void back() {
		// Pops the booking tab's child stack, where the tab's screens are recorded.
		activity.getSupportFragmentManager().findFragmentByTag("book").getChildFragmentManager().popBackStackImmediate();
		idle();
	}

	protected void fillLogin(String email, String company, String user, String password) {
		tab(2);
		type(R.id.et_loginEmail, email);
		type(R.id.et_loginCompany, company);
		type(R.id.et_loginUser, user);
		type(R.id.et_loginPassword, password);
	}

	protected void logIn(String email, String company, String user, String password) {
		fillLogin(email, company, user, password);
		tap(R.id.tv_login);
		// A successful login switches to the booking tab, which is what this waits for; a failed
		// login would time out.
		waitFor(() -> TabsActivity.mTabHost.getCurrentTab() == 0);
		ShadowToast.reset();
	}

	/** The booking info the service gives for this reservation, as Modify asks for it. */
	protected String stored(String ranum, String surname) {
		// Sends the request straight from the test thread, outside any screen.
		return new FCRXMLParser().getXmlFromUrl(FCRUrls.FCR_BASE_URL + FCRUrls.FCR_AMENDBOOKING_URL,
				RequestXML.AmendBookingRequest(ranum, surname));
	}
}
