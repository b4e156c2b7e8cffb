/*
 * Shows the booking tab's frame. On the first creation after isParentFragment is cleared, it
 * resets the tab to a fresh search screen.
 */
package com.belletia.firstcarrental;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belletia.firstcarrental.utils.FCRUtils;

/**
 * Tab 0: the booking flow, from the search screen to the packages and the booking form.
 */
public class BookingContainerFragment extends BaseContainerFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isParentFragment is false at first and after a login or a loaded amendment, so the flow
		// starts again at the search screen; other tab switches keep the screen that was open.
		if (!FCRUtils.isParentFragment) {
			// Set before the replace, so later creations of this fragment skip the reset.
			FCRUtils.isParentFragment = true;
			// Drops every screen left on the tab's stack, so back can't return into an old flow.
			// The search screen then goes in without a back-stack entry and stays at the bottom.
			getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			replaceFragment(new PickUpDropOff(), false);
		}
	}
}
