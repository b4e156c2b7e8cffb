/*
 * Builds a tab host of three tabs, each a fragment class that the host creates and shows in
 * realtabcontent.
 */
package com.belletia.firstcarrental;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

/**
 * The start screen: tab 0 the booking flow, tab 1 Modify, tab 2 Login.
 */
public class TabsActivity extends FragmentActivity {

	/**
	 * Static, so code outside the activity, such as the tests' tab helper, can switch tabs. It
	 * holds the host of the latest activity created.
	 */
	public static FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab. The tags given to newTabSpec become the fragments' tags,
		// which findFragmentByTag("book") relies on.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("book").setIndicator(getString(R.string.tab_book)),
				BookingContainerFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("modify").setIndicator(getString(R.string.tab_modify)),
				Modify.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("login").setIndicator(getString(R.string.tab_login)),
				Login.class, null);
	}
}
