/*
 * Moves a tab between its screens: each replaceFragment swaps the screen in the container's frame
 * and can record the swap, so that back restores the previous screen.
 */
package com.belletia.firstcarrental;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Base of every screen. A container fragment holds the screens of one tab in its frame and moves
 * between them with replaceFragment.
 */
public class BaseContainerFragment extends Fragment {

	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commit();
		// Runs the commit at once, so the new screen exists when this method returns.
		getChildFragmentManager().executePendingTransactions();
	}
}
