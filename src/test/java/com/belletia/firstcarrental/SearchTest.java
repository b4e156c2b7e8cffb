/*
 * Exercises the search tab: choosing pick-up and drop-off branches from the list the service
 * returns, picking dates and half-hour times, and the checks a search runs before it sends its
 * quote request. Branch choices and dates land in FCRUtils fields that the search reads, so tests
 * set those fields directly to try dates the pickers would not give. A search that passes every
 * check builds the quote XML, fills carpackageItems and opens the package list; one that fails
 * shows a toast and stays on the search screen.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestCase {

	/**
	 * Reads each row of a list dialog as a string, in the order the adapter holds them.
	 */
	private static String[] items(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (String) adapter.getItem(i);
		return items;
	}

	@Test
	public void chooseBranchesFromTheServiceList() {
		tap(R.id.tv_pickup_location);
		AlertDialog cities = waitForDialog();
		assertEquals(Arrays.asList("Cape Town", "Durban", "Johannesburg", "Port Elizabeth"), Arrays.asList(items(cities)));
		// Picking a city opens a second dialog listing that city's branches.
		clickItem(cities, "Johannesburg");
		AlertDialog localities = waitForDialog();
		assertEquals(Arrays.asList("Midrand", "OR Tambo Airport", "Sandton"), Arrays.asList(items(localities)));
		clickItem(localities, "Sandton");

		assertEquals("Johannesburg - Sandton", text(R.id.tv_pickup_location));
		// A first pick-up choice also fills the drop-off with the same branch, code and delivery
		// and collection flags.
		assertEquals("Johannesburg - Sandton", text(R.id.tv_dropoff_location));
		assertEquals("JNB02", FCRUtils.pickUpLocCode);
		assertEquals("JNB02", FCRUtils.dropOffLocCode);
		assertTrue(FCRUtils.isDeliveryAllowed && FCRUtils.isCollectionAllowed);

		int loaded = FCRServiceUtils.locationItems.size();
		chooseBranch(R.id.tv_dropoff_location, "Cape Town", "City Centre");
		// Choosing another branch reuses the list loaded the first time instead of adding to it.
		assertEquals(loaded, FCRServiceUtils.locationItems.size());
		assertEquals("Johannesburg - Sandton", text(R.id.tv_pickup_location));
		assertEquals("Cape Town - City Centre", text(R.id.tv_dropoff_location));
		assertEquals("JNB02", FCRUtils.pickUpLocCode);
		assertEquals("CPT02", FCRUtils.dropOffLocCode);
		assertTrue(FCRUtils.isDeliveryAllowed);
		assertFalse(FCRUtils.isCollectionAllowed);

		// Choosing the pick-up again sets the drop-off to it, flags and all
		chooseBranch(R.id.tv_pickup_location, "Port Elizabeth", "Airport");
		assertEquals("Port Elizabeth - Airport", text(R.id.tv_dropoff_location));
		assertEquals("PLZ01", FCRUtils.dropOffLocCode);
		assertFalse(FCRUtils.isDeliveryAllowed || FCRUtils.isCollectionAllowed);
	}

	@Test
	public void withoutAConnectionTheBranchesAreNotLoaded() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(R.id.tv_pickup_location);
		assertEquals(string(R.string.ERROR_no_network), toast());
		tap(R.id.tv_dropoff_location);
		assertEquals(string(R.string.ERROR_no_network), toast());
		// Without a connection neither field loads branches, so the shared list stays empty.
		assertTrue(FCRServiceUtils.locationItems.isEmpty());
	}

	@Test
	public void chooseDateAndTimeOnTheHalfHour() {
		Calendar when = next(Calendar.TUESDAY, 14, 30);
		tap(R.id.tv_pickup_date_time);
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) ((ViewGroup) time.findViewById(
				activity.getResources().getIdentifier("timePickerLayout", "id", "android"))).getChildAt(0);
		// The third child of the time picker's layout is the minute picker, which offers only 00
		// and 30.
		NumberPicker minutes = (NumberPicker) layout.getChildAt(2);
		assertEquals(Arrays.asList("00", "30"), Arrays.asList(minutes.getDisplayedValues()));
		assertEquals(1, minutes.getMaxValue());
		// Minute value 1 is the index of 30 in the displayed values, so this sets 14:30, the time
		// held in when.
		time.updateTime(14, 1);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(when.getTime(), FCRUtils.pickUpDate);
		assertEquals(new SimpleDateFormat("dd MMM yyyy  hh:mm aa").format(when.getTime()), text(R.id.tv_pickup_date_time));

		Calendar drop = plusDays(when, 3, 0, 0);
		chooseDateTime(R.id.tv_dropoff_date_time, drop);
		assertEquals(drop.getTime(), FCRUtils.dropOffDate);
		assertEquals(new SimpleDateFormat("dd MMM yyyy  hh:mm aa").format(drop.getTime()), text(R.id.tv_dropoff_date_time));
	}

	@Test
	public void searchSendsTheQuoteRequestAndOpensThePackages() {
		Calendar pick = next(Calendar.WEDNESDAY, 9, 0);
		search("Johannesburg", "OR Tambo Airport", "Cape Town", "International Airport", pick, plusDays(pick, 2, 10, 30));

		assertNotNull(activity.findViewById(R.id.lv_car_package));
		assertTrue(FCRUtils.quoteXml.contains("<PickupLocation>JNB01</PickupLocation>"));
		assertTrue(FCRUtils.quoteXml.contains("<DropoffLocation>CPT01</DropoffLocation>"));
		// A 09:00 pick-up is sent as the yyyyMMdd date followed by T0900.
		assertTrue(FCRUtils.quoteXml.contains("<PickupDateTime>" + new SimpleDateFormat("yyyyMMdd").format(pick.getTime()) + "T0900</PickupDateTime>"));
		assertTrue(FCRUtils.quoteXml.contains("<Company>ACME MOTORS</Company>"));
		// From Wednesday 09:00 to two days on at 10:30 the quote counts 3 days.
		assertEquals("3", FCRServiceUtils.carpackageItems.get(0).getDaysBetween());
	}

	private void searchWith(Date pick, Date drop) {
		// Setting the shared date fields skips the pickers, so dates they would never offer can be
		// tried.
		FCRUtils.pickUpDate = pick;
		FCRUtils.dropOffDate = drop;
		tap(R.id.tv_search);
	}

	@Test
	public void searchChecksTheFieldsDatesAndOpeningHours() {
		tap(R.id.tv_search);
		assertEquals(string(R.string.ERROR_pickupdropoff_val), toast());

		chooseBranch(R.id.tv_pickup_location, "Johannesburg", "Sandton");
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 20);
		// A pick-up at the current moment is refused with the current-time error.
		searchWith(new Date(), soon.getTime());
		assertEquals(string(R.string.ERROR_datestime_after_currenttime), toast());

		Calendar monday = next(Calendar.MONDAY, 10, 0);
		// A drop-off a day before pick-up, and then one equal to it, both give the dates error.
		searchWith(plusDays(monday, 1, 10, 0).getTime(), monday.getTime());
		assertEquals(string(R.string.ERROR_pickup_dropoff_dates), toast());
		searchWith(monday.getTime(), monday.getTime());
		assertEquals(string(R.string.ERROR_pickup_dropoff_dates), toast());
		searchWith(new Date(), monday.getTime());
		assertEquals(string(R.string.ERROR_datestime_after_currenttime), toast());

		// Sandton opens 08:00 AM-05:00 PM on weekdays and 09:00 AM-11:00 AM on Sundays
		searchWith(plusDays(monday, 0, 7, 30).getTime(), plusDays(monday, 1, 10, 0).getTime());
		assertEquals(string(R.string.ERROR_pickup_time), toast());
		searchWith(plusDays(monday, 0, 17, 30).getTime(), plusDays(monday, 1, 10, 0).getTime());
		assertEquals(string(R.string.ERROR_pickup_time), toast());
		// Monday plus six days is a Sunday, and a 12:00 drop-off is past that day's 11:00 close.
		searchWith(plusDays(monday, 0, 8, 0).getTime(), plusDays(monday, 6, 12, 0).getTime());
		assertEquals(string(R.string.ERROR_dropoff_time), toast());
		// Midrand names no hours for Sundays
		chooseBranch(R.id.tv_dropoff_location, "Johannesburg", "Midrand");
		searchWith(plusDays(monday, 0, 8, 0).getTime(), plusDays(monday, 6, 10, 0).getTime());
		assertEquals(string(R.string.ERROR_branch_closed_day), toast());
		chooseBranch(R.id.tv_dropoff_location, "Johannesburg", "Sandton");
		// A Sunday 11:00 drop-off at Sandton is accepted, so the closing time itself counts as
		// open and the package list appears.
		searchWith(plusDays(monday, 0, 8, 0).getTime(), plusDays(monday, 6, 11, 0).getTime());
		waitFor(() -> activity.findViewById(R.id.lv_car_package) != null);
	}

	@Test
	public void aQuoteErrorFromTheServiceShowsAsAToast() {
		chooseBranch(R.id.tv_pickup_location, "Durban", "King Shaka Airport");
		// The chosen branch's code is replaced by one the service does not know, so the service's
		// own error text comes back as the toast and no package list opens.
		FCRUtils.pickUpLocCode = "XYZ99";
		Calendar pick = next(Calendar.THURSDAY, 9, 0);
		searchWith(pick.getTime(), plusDays(pick, 1, 9, 0).getTime());
		waitForToast();
		assertEquals("Unknown branch 'XYZ99'", toast());
		assertEquals(null, activity.findViewById(R.id.lv_car_package));
	}
}
