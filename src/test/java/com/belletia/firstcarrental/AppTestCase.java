package com.belletia.firstcarrental;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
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
		activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
		idle();
	}

	protected Context context() {
		return activity;
	}

	protected void idle() {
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
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the spinner of a request is gone: the latest toast or dialog is then the result. */
	protected void waitForToast() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
		view(id).performClick();
		idle();
	}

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
}
