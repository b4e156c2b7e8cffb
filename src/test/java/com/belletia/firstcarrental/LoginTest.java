/*
 * Runs the login tab through the shared test base: filling the form, submitting by button or
 * keyboard action, then checking the toast, the values stored in the FCR preferences, the fields
 * copied into FCRUtils and the tab shown afterward. A good login stores the account's settings and
 * the entered credentials and moves to the search tab; a refused one writes default credentials
 * and stays on the login tab. Field checks run in a fixed order and stop at the first failure, so
 * each step breaks just one field.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.belletia.firstcarrental.utils.FCRUtils;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("FCR", 0);
	}

	@Test
	public void goodCredentialsStoreTheProfileAndOpenTheSearchWithThem() {
		// The company is padded with spaces; the stored and shared values below show it trimmed.
		fillLogin("jane@globex.co.za", " Globex Logistics ", "Jane Smith", "globex2026");
		tap(R.id.tv_login);
		waitForToast();

		assertEquals(string(R.string.ALERT_login), toast());
		SharedPreferences prefs = prefs();
		assertEquals("Y", prefs.getString("orderNumber", null));
		assertEquals("Y", prefs.getString("statusCard", null));
		assertEquals("N", prefs.getString("renterNumber", null));
		assertEquals("SEQUENCE", prefs.getString("voucherSA", null));
		assertEquals("CC", prefs.getString("mop", null));
		assertEquals("Credit card", prefs.getString("mopDesc", null));
		assertEquals("Y", prefs.getString("userDeliveryAllowed", null));
		assertEquals("Y", prefs.getString("tripNo", null));
		assertEquals("N", prefs.getString("costCentre", null));
		// The address list is stored joined by commas, with a trailing comma.
		assertEquals("travel@globex.co.za,jane.smith@globex.co.za,", prefs.getString("emailList", null));
		assertEquals("jane@globex.co.za", prefs.getString("loginEmail", null));
		assertEquals("Globex Logistics", prefs.getString("loginCompany", null));
		assertEquals("Jane Smith", prefs.getString("loginUser", null));
		assertEquals("globex2026", prefs.getString("loginPassword", null));

		assertEquals(0, TabsActivity.mTabHost.getCurrentTab());
		assertEquals(string(R.string.label_search), text(R.id.tv_search));
		assertEquals("Globex Logistics", FCRUtils.company);
		assertEquals("Jane Smith", FCRUtils.user);
		assertEquals("globex2026", FCRUtils.pwd);
	}

	@Test
	public void aLoginAnsweredAfterTheScreenTurnedStillCompletes() {
		fillLogin("jane@globex.co.za", "Globex Logistics", "Jane Smith", "globex2026");
		view(R.id.tv_login).performClick();
		// Recreating the activity before the answer arrives checks that the login still finishes
		// and reaches the search tab on the new activity.
		activity.recreate();
		waitForToast();

		assertEquals(string(R.string.ALERT_login), toast());
		assertEquals("Jane Smith", prefs().getString("loginUser", null));
		assertEquals(0, TabsActivity.mTabHost.getCurrentTab());
	}

	@Test
	public void checksRunInOrderAndSendNothing() {
		// Each row is email, company, user, password and the name of the string the toast must
		// show; every row passes the checks ahead of its own, so the rows follow the order the
		// checks run in.
		String[][] steps = {
				{"", "Acme", "Bob", "secret1", "ERROR_email_blank"},
				{"bob@acme", "Acme", "Bob", "secret1", "ERROR_email_invalid"},
				{"bob@acme.com", " ", "Bob", "secret1", "ERROR_company_blank"},
				{"bob@acme.com", "Acme2", "Bob", "secret1", "ERROR_company_invalid"},
				{"bob@acme.com", "Acme", "", "secret1", "ERROR_user_blank"},
				{"bob@acme.com", "Acme", "Bob_1", "secret1", "ERROR_user_invalid"},
				{"bob@acme.com", "Acme", "Bob", "  ", "ERROR_password_blank"},
				{"bob@acme.com", "Acme", "Bob", " ab12 ", "ERROR_password_minLength"}};
		for (String[] step : steps) {
			fillLogin(step[0], step[1], step[2], step[3]);
			tap(R.id.tv_login);
			// Looks the message up by resource name, and the name also labels the assertion so a
			// failing row can be told apart.
			int expected = activity.getResources().getIdentifier(step[4], "string", activity.getPackageName());
			assertEquals(step[4], string(expected), toast());
		}
		idle();
		// After idling, no company has been stored, so no row got past the checks to a login.
		assertFalse(prefs().contains("loginCompany"));
	}

	@Test
	public void wrongCredentialsFromTheKeyboardResetTheStoredLogin() {
		prefs().edit().putString("orderNumber", "Y").putString("mop", "CC").putString("emailList", "a@b.example,")
				.putString("loginCompany", "Globex Logistics").commit();
		fillLogin("jane@globex.co.za", "Globex Logistics", "Jane Smith", "wrongpass");
		((TextView) view(R.id.et_loginPassword)).onEditorAction(activity.getResources().getInteger(R.integer.action_sign_in));
		waitForToast();

		assertEquals(string(R.string.ALERT_InCorrectlogin), toast());
		assertEquals(2, TabsActivity.mTabHost.getCurrentTab());
		// A refused login blanks the stored settings, removes the address list and puts default
		// credentials in their place.
		assertEquals("", prefs().getString("orderNumber", null));
		assertEquals("", prefs().getString("mop", null));
		assertFalse(prefs().contains("emailList"));
		assertEquals("", prefs().getString("loginEmail", null));
		assertEquals("FIRST CAR RENTAL", prefs().getString("loginCompany", null));
		assertEquals("IPHONE", prefs().getString("loginUser", null));
		assertEquals("YOUR_DEFAULT_PASSWORD", prefs().getString("loginPassword", null));
	}

	@Test
	public void noAnswerFromTheServiceShowsTheServiceError() {
		// A proxy on a closed port stands for a service that can't be reached
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			fillLogin("jane@globex.co.za", "Globex Logistics", "Jane Smith", "globex2026");
			tap(R.id.tv_login);
			waitForToast();
		} finally {
			// The proxy settings are cleared even when the wait fails, so later tests reach the
			// service normally.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		assertEquals(string(R.string.ERROR_service), toast());
		assertNull(prefs().getString("loginCompany", null));
	}

	@Test
	public void theHeaderAsksForAccessDetailsByEmail() {
		tab(2);
		// The header opens an email chooser rather than any login step.
		tap(R.id.tv_loginheader);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Choose an email provider :", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[]{"access@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Provide Access Details", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
