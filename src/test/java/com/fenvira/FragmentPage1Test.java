/*
 * Tests the goods tab of the main screen. It covers the first page of ten, paging in more by
 * pulling up at the bottom, refreshing by pulling down at the top, and opening an item. It also
 * covers the category tabs with their marks and empty view, and pulls made while the server gives
 * no answer. Other goods tests reuse goods(), pull(), names() and marks().
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FragmentPage1Test extends WithBackend {

	/** Opens the main tabs and waits for the goods tab's categories and its first page. */
	static MainTabActivity goods() throws Exception {
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token()));
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		// The tab widget exists only once the categories have loaded; the seeded data gives six
		// tabs.
		waitUntil(() -> tabs.getTabWidget() != null && tabs.getTabWidget().getTabCount() == 6);
		waitUntil(() -> ((ListView) main.findViewById(R.id.ListView1)).getChildCount() > 0);
		return main;
	}

	/** Scrolls a list to position (unless -1), then a finger at ys[0] moves through the other ys (pulls) and lifts. */
	static void pull(MainTabActivity main, ListView list, int position, float... ys) {
		if (position >= 0) list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the footer back at rest too
		long t = SystemClock.uptimeMillis();
		// Sends ys.length + 1 events 10 ms apart: a down at ys[0], a move for each later y, and an
		// up at the last y. For example, ys of 300, 280, 240 sends down 300, move 280, move 240
		// and up 240.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 200, ys[Math.min(i, ys.length - 1)], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list reloads after 400 ms
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Builds each row fresh from the adapter so rows off screen are included, keeping each
		// row's first text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	/** The business-type, promotion and limit marks of a row: their drawables' names. */
	static String marks(View row) {
		String out = "";
		for (int id : new int[] { R.id.businessType, R.id.discount, R.id.limitcount }) {
			ImageView mark = (ImageView) row.findViewById(id);
			// An absent drawable gives -, otherwise the name of the resource the drawable was
			// created from.
			out += mark.getDrawable() == null ? "- " : row.getResources().getResourceEntryName(shadowOf(mark.getDrawable()).getCreatedFromResId()) + " ";
		}
		return out.trim();
	}

	@Test
	public void listsTheGoodsTenAPageRefreshesAndOpensAnItem() throws Exception {
		MainTabActivity main = goods();
		ListView all = (ListView) main.findViewById(R.id.ListView1);
		View footer = ((PullToRefreshLayout) main.findViewById(R.id.refresh_view)).getChildAt(1);
		assertEquals(10, all.getCount());
		assertEquals("[洁云洗衣液, 规格:2kg, 25.00/瓶]", texts(all.getChildAt(0)).toString());
		assertEquals("icon_jingxiao_big - -", marks(all.getChildAt(0)));

		// Pulling up at position 9 loads page two, which holds three more goods, 13 in all.
		pull(main, all, 9, 300, 280, 240, 200, 150);
		waitUntil(() -> all.getCount() == 13);
		assertEquals("[加载成功]", texts(footer).toString());
		assertEquals("[清泉柠檬茶, 清泉纯净水, 清泉矿泉水]", names(all).subList(10, 13).toString());
		// A pull at the end when there is no further page keeps 13 rows and shows the footer's
		// no-more text.
		pull(main, all, 12, 300, 280, 240, 200, 150);
		waitUntil(() -> texts(footer).toString().equals("[没有更多了]"));
		assertEquals(13, all.getCount());
		// Pulling down at the top reloads the first page only, back to 10 rows.
		pull(main, all, 0, 100, 120, 160, 210);
		waitUntil(() -> all.getCount() == 10);

		all.performItemClick(null, 1, 1); // EditShangpinTest opens it from here and reads the rest
		Intent edit = nextStarted();
		assertEquals(EditShangpin.class.getName(), edit.getComponent().getClassName());
		assertEquals("12", edit.getStringExtra("mid"));
	}

	@Test
	public void eachTabListsItsGoodsWithTheirMarksOrTheEmptyView() throws Exception {
		MainTabActivity main = goods();
		TabWidget tabs = ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget();
		ListView list = (ListView) main.findViewById(R.id.ListView);
		View empty = main.findViewById(R.id.null_lay);
		tabs.getChildTabViewAt(5).performClick();
		// Tab 5 shows three goods, and its indicator takes the marked colour while tab 0's does
		// not.
		waitUntil(() -> list.isShown() && list.getCount() == 3);
		int marked = main.getResources().getColor(R.color.tab_indicator_color);
		assertEquals(marked, ((TextView) tabs.getChildTabViewAt(5).findViewById(R.id.tv_indicator)).getCurrentTextColor());
		assertFalse(marked == ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tv_indicator)).getCurrentTextColor());
		assertEquals("[洁云卷纸, 麦香黑啤, 清泉纯净水]", names(list).toString());
		assertEquals("icon_pifa_big img_cuxiao icon_xian", marks(list.getChildAt(0)));
		assertEquals("icon_jingxiao_big img_cuxiao icon_xian", marks(list.getChildAt(1)));
		assertEquals("icon_jingxiao_big img_cuxiao -", marks(list.getChildAt(2)));
		list.performItemClick(null, 0, 0);
		assertEquals("11", nextStarted().getStringExtra("mid"));

		tabs.getChildTabViewAt(4).performClick();
		waitUntil(() -> list.getCount() == 2);
		assertEquals("[麦香薯片, 清泉柠檬茶]", names(list).toString());
		// Each post rewrites one of tab 4's goods with status 1 and a single base price. After
		// that, tab 1 lists five goods and tab 4 shows the empty view.
		for (String goods : new String[] { "3&baseid=3&businessType=1&prices=[{\"unitid\":1", "8&baseid=8&businessType=3&prices=[{\"unitid\":3" }) {
			post("c=w_Merchandise&a=update", "id=" + goods + ",\"ratio\":1,\"price\":4,\"isbase\":1}]&status=1&group=2&token=" + token());
		}
		tabs.getChildTabViewAt(1).performClick();
		waitUntil(() -> list.getCount() == 5);
		assertFalse(empty.isShown());
		tabs.getChildTabViewAt(4).performClick();
		waitUntil(() -> empty.isShown());
		assertEquals("[暂无商品]", texts(empty).toString());
	}

	@Test
	public void pullingOrScrollingWhileNoAnswerComesKeepsTheScreen() throws Exception {
		MainTabActivity main = goods();
		ListView all = (ListView) main.findViewById(R.id.ListView1);
		// Points the app at an address where no answer comes; the finally block restores the
		// backend's url for later tests.
		System.setProperty("fenvira.server", "http://127.0.0.1:1");
		try {
			pull(main, all, 0, 100, 120, 160, 210);
			settle(); // no page came
			// Position -1 leaves the list where it is, and the finger moving upward scrolls rather
			// than pulls.
			pull(main, all, -1, 300, 250, 150, 50); // a finger scrolls the list
			MainTabActivity offline = open(MainTabActivity.class, withToken(MainTabActivity.class, token()));
			settle(); // no categories came
			pull(offline, (ListView) offline.findViewById(R.id.ListView1), 0, 100, 120, 160, 210);
			// A main screen opened while no answer comes shows the refresh-failed text in its
			// header after a pull-down.
			assertEquals("[刷新失败]", texts(((PullToRefreshLayout) offline.findViewById(R.id.refresh_view)).getChildAt(0)).toString());
		} finally {
			System.setProperty("fenvira.server", backend.url());
		}
	}
}
