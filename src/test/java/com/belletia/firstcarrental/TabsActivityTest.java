/*
 * Checks that the tab host starts on the search tab and that each switch replaces the shown
 * screen, so a view from one tab is gone after moving to another.
 */
package com.belletia.firstcarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TabsActivityTest extends AppTestCase {

	@Test
	public void startsOnTheSearchScreenAndSwitchesTabs() {
		assertEquals(0, TabsActivity.mTabHost.getCurrentTab());
		assertEquals(string(R.string.label_search), text(R.id.tv_search));

		tab(1);
		assertNotNull(activity.findViewById(R.id.tv_submit));
		assertNull(activity.findViewById(R.id.tv_search));
		tab(2);
		assertNotNull(activity.findViewById(R.id.tv_login));
		assertNull(activity.findViewById(R.id.tv_submit));
		tab(0);
		assertEquals(string(R.string.label_search), text(R.id.tv_search));
	}
}
