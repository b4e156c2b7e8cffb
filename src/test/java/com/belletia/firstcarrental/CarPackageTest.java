/*
 * Drives the car package screen through the shared test base: each test runs a search, then checks
 * the package rows, the detail popups, the inclusions and exclusions panel, the deposit wording
 * and the terms PDF. The popup helper taps a view and reads the text of the latest popup window,
 * so each call sees only the popup it just opened. The PDF tests register a viewer with the
 * package manager before searching, then check both the saved file and what a viewer reads through
 * the content Uri.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CarPackageTest extends AppTestCase {

	/**
	 * Pick-up on a Wednesday at 09:00, shared by the searches here so that the expected prices all
	 * hold for the same rental span.
	 */
	private final Calendar pick = next(Calendar.WEDNESDAY, 9, 0);

	private void searchOneWay() {
		// Drop-off is two days on at 10:30, an hour and a half past two full days, which the
		// screen shows as a 3 day rental; a drop-off in another city makes this a one-way trip.
		search("Johannesburg", "OR Tambo Airport", "Cape Town", "International Airport", pick, plusDays(pick, 2, 10, 30));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String popup(View tapped) {
		tapped.performClick();
		// Lets the click's work finish before the latest popup window is read, since the popup is
		// shown in answer to the click.
		idle();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return ((TextView) popup.getContentView().findViewById(R.id.tv_pop_up)).getText().toString();
	}

	@Test
	public void browseTheAvailableCarsAndTheirPackages() {
		searchOneWay();
		SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy  hh:mm aa");
		assertEquals("Johannesburg - OR Tambo Airport", text(R.id.tv_pickup_location));
		assertEquals("Cape Town - International Airport", text(R.id.tv_dropoff_location));
		assertEquals(shown.format(pick.getTime()), text(R.id.tv_pickup_date_time));
		assertEquals("3 day", text(R.id.tv_rental_period));

		View first = row(0);
		assertEquals(3, ((ListView) view(R.id.lv_car_package)).getAdapter().getCount());
		assertEquals("GROUP B", text(first, R.id.tv_group_name));
		assertEquals("Toyota Etios or similar", text(first, R.id.tv_car_name));
		assertEquals("Standard", text(first, R.id.tv_packgName1));
		// Totals are the per-day cost times three days: 310 x 3 = 930 here, and 520 x 3 = 1,560
		// for Super Plus below; the one-way fee in the popups is not part of these totals.
		assertEquals("R930", text(first, R.id.tv_standard_price));
		assertEquals("R310 per day | 8000", text(first, R.id.tv_standard_price_per_day));
		assertEquals("200", text(first, R.id.tv_standard_rate_per_day));
		assertEquals("Super Plus", text(first, R.id.tv_packgName3));
		assertEquals("R1,560", text(first, R.id.tv_superplus_price));
		assertEquals("Unlimited", text(first, R.id.tv_superplus_rate_per_day));
		ImageView picture = first.findViewById(R.id.iv_car);
		// Waits until the car image has been replaced by a bitmap of the expected width, since the
		// picture arrives after the row is first drawn.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);

		assertEquals("Group B\nToyota Etios or similar\n1.5L\nManual\nHatchback\nPetrol\n5 doors\nAir conditioning\nRadio/CD",
				popup(first.findViewById(R.id.ll_car_img)));
		assertEquals("Currency: ZAR\nPer Day Cost: R310\nResponsibility: R8000\nFree Km/day: 200\nPer Extra Km: R2.10"
				+ "\nOne Way Fee: R850\nTotal Cost: R930", popup(first.findViewById(R.id.iv_standard_desc)));
		assertEquals("Currency: ZAR\nPer Day Cost: R520\nResponsibility: R0\nFree Km/day: Unlimited\nPer Extra Km: R2.10"
				+ "\nOne Way Fee: R450\nTotal Cost: R1,560", popup(first.findViewById(R.id.iv_superplus_desc)));

		tap(R.id.tv_inc_exl);
		assertEquals(View.VISIBLE, view(R.id.sv_inclusionsExclusions).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.iv_minus_sign).getVisibility());
		assertArrayEquals(new String[]{"Standard", "Super", "Super Plus"},
				new String[]{text(R.id.tv_packg1), text(R.id.tv_packg2), text(R.id.tv_packg3)});
		// Choosing one package hides the three-package list and shows that package's name and its
		// inclusions and exclusions text.
		tap(R.id.rl_superPackage);
		assertEquals(View.GONE, view(R.id.ll_inclusionExclusion).getVisibility());
		assertEquals("Super", text(R.id.tv_packageName));
		String shownText = text(R.id.tv_packageText);
		assertTrue(shownText, shownText.startsWith("Inclusions\n\nSuper damage waiver\nSuper theft waiver\nVAT\nContract fee"));
		assertTrue(shownText, shownText.contains("Exclusions\n\nDeposit\nR750 + Renters Responsibility+Rental Value"));
		assertTrue(shownText, shownText.contains("GPS\nR75\nper day\nSubject to availability"));
		// Tapping the selected package closes its text and brings the three-package list back.
		tap(R.id.ll_selected);
		assertEquals(View.GONE, view(R.id.ll_selectedPackage).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_inclusionExclusion).getVisibility());

		// Opens the booking form from the first row's Super package; the group field there keeps
		// only the letter from GROUP B.
		openBooking(0, R.id.ll_supr_pckg);
		assertEquals("Super", text(R.id.tv_car_pckg_val));
		assertEquals("B", text(R.id.tv_car_group_val));
	}

	@Test
	public void unavailableCarsAreDroppedAndReturnTripsHaveNoOneWayFee() {
		search("Durban", "King Shaka Airport", null, null, pick, plusDays(pick, 1, 9, 0));
		View first = row(0);
		// The first row's list holds three cars and none of them is in group L, so a car of that
		// group is left out of what is shown.
		assertEquals(3, FCRServiceUtils.carpackageItems.get(0).getCarsList().size());
		for (int i = 0; i < 3; i++)
			assertFalse("L".equals(FCRServiceUtils.carpackageItems.get(0).getCarsList().get(i).getGroup()));
		for (int id : new int[]{R.id.ll_stnd_pckg, R.id.ll_supr_pckg, R.id.ll_supr_plus_pckg})
			assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
		// With no drop-off branch the trip returns to the pick-up branch, so the package popup has
		// no one-way line.
		assertFalse(popup(first.findViewById(R.id.iv_super_desc)).contains("One Way"));
	}

	@Test
	public void theDepositTextFollowsThePaymentMethod() {
		// Each pair is a payment method code written under mop and a piece of the deposit wording
		// the standard package must then show for it.
		String[][] cases = {{"CC", "R500 + Renters Responsibility + Rental Value"}, {"BB", "R500 Deposit is included"},
				{"PBB", "R500 + Renters Responsibility"}, {"SCC", "R500, Rental Value + Renters Responsibility"},
				{"EFS", "Deposit\nR500\n"}};
		searchOneWay();
		for (String[] c : cases) {
			activity.getSharedPreferences("FCR", 0).edit().putString("mop", c[0]).commit();
			// A loaded amendment or login starts the booking tab again at the search screen
			tab(1);
			FCRUtils.isParentFragment = false;
			tab(0);
			tap(R.id.tv_search);
			// The new search rebuilds the package list, so it must appear before the inclusions
			// panel can be opened.
			waitFor(() -> activity.findViewById(R.id.lv_car_package) != null);
			tap(R.id.tv_inc_exl);
			tap(R.id.rl_standardPackage);
			assertTrue(c[0] + ": " + text(R.id.tv_packageText), text(R.id.tv_packageText).contains(c[1]));
		}
	}

	private void addPdfViewer() {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setType("application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.View";
		// Registers an activity that answers a PDF view intent, so the app finds a viewer to
		// start.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
	}

	private void assertPdfOpened() throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		File pdf = new File(activity.getFilesDir(), "t.pdf");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());
		// The downloaded file must match this local copy byte for byte.
		byte[] sent = Files.readAllBytes(Paths.get("stubs/data/Rental_Agreement.pdf"));
		assertArrayEquals(sent, Files.readAllBytes(pdf.toPath()));
		// The file is private: the viewer is given leave to read it through a content Uri
		assertEquals("content://com.belletia.firstcarrental.fileprovider/files/t.pdf", opened.getData().toString());
		assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Path viewed = Files.createTempFile("viewed", ".pdf");
		// Reading back through the content resolver checks that the provider serves a viewer the
		// same bytes that were saved.
		Files.copy(activity.getContentResolver().openInputStream(opened.getData()), viewed, StandardCopyOption.REPLACE_EXISTING);
		assertArrayEquals(sent, Files.readAllBytes(viewed));
	}

	@Test
	public void termsOpenInThePdfViewerFromPackagesAndBookingForm() throws Exception {
		addPdfViewer();
		searchOneWay();
		tap(R.id.tv_TnC);
		assertPdfOpened();

		// Deleting the saved file makes the second check prove a fresh download from the booking
		// form rather than reuse of the first file.
		new File(activity.getFilesDir(), "t.pdf").delete();
		openBooking(0, R.id.ll_stnd_pckg);
		tap(R.id.tv_Terms);
		assertPdfOpened();
	}

	@Test
	public void termsWithoutViewerOrConnection() throws Exception {
		searchOneWay();
		// The packages and the terms share one spinner: wait for the packages first
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor(() -> !spinner.isShowing());
		tap(R.id.tv_TnC);
		// With no viewer registered the file is still saved, but no activity is started.
		waitFor(() -> !spinner.isShowing());
		assertTrue(new File(activity.getFilesDir(), "t.pdf").length() > 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the terms are not fetched and the no-network toast is shown
		// instead.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(R.id.tv_TnC);
		assertEquals(string(R.string.ERROR_no_network), toast());
	}
}
