/*
 * Checks that the main screen opens on the goods tab, that the orders tab swaps the goods TabHost
 * for the sliding order tabs and back again, and that the profile, promotion and password buttons
 * each start their screen with the token. buttons and screens are matched by index, so both arrays
 * must keep the same length and order.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvira.SlidingTabs.SlidingTabLayout;

import org.junit.Test;

public class MainTabActivityTest extends WithBackend {

	@Test
	public void showsGoodsAndOrdersAndOpensTheOtherScreensWithTheToken() throws Exception {
		String token = token();
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token));
		assertTrue(main.findViewById(R.id.tabhost).isShown());
		assertTrue(main.findViewById(R.id.tab_goods).isSelected());

		main.findViewById(R.id.tab_orders).performClick();
		waitUntil(() -> main.findViewById(R.id.sliding_tabs) != null);
		SlidingTabLayout orders = (SlidingTabLayout) main.findViewById(R.id.sliding_tabs);
		assertTrue(orders.isShown());
		assertFalse(main.findViewById(R.id.tabhost).isShown());
		assertEquals("[全部, 待付款, 待确认, 待发货, 配送中, 已完成, 已取消]", texts(orders).toString());

		main.findViewById(R.id.tab_goods).performClick();
		waitUntil(() -> main.findViewById(R.id.tabhost).isShown() && !orders.isShown());

		int[] buttons = { R.id.tab_profile, R.id.tab_promotion, R.id.tab_password };
		Class<?>[] screens = { CompanyProfile.class, Promotion.class, Updpwd2Activity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each click is checked before the next one, so nextStarted sees only that click's
			// intent.
			Intent next = nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(token, next.getStringExtra("token"));
		}
	}
}
