/*
 * Drives the orders tab of the main screen under Robolectric against a backend reset before each
 * test, checking the seven status pages' rows, the tab marking, pull-to-load and pull-to-refresh,
 * the empty view and the row buttons' confirm popups. openOrders opens the tab and waits until
 * every page has either a list adapter or its empty view shown. The other static helpers read or
 * act on one page, picked by its index in the pager. rows flattens each adapter item into one
 * string, so a whole page compares with a single assertEquals. Tests change orders on the backend
 * with post, make a page reload, then poll with waitForRows or waitUntil.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Unqualified helpers such as open, post, token, texts, waitUntil, waitForToast and nextStarted
 * are inherited from WithBackend.
 */
public class FragmentPage2Test extends WithBackend {
	static {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the dates of the list and of the detail (DdxqActivityTest) read in UTC
	}

	/** every test starts from the seed: the actions move orders */
	@Before
	public void freshBackend() throws Exception {
		// Stopping before starting replaces the backend left by the previous test, so orders moved
		// there do not carry over into this one.
		stopBackend();
		startBackend();
	}

	/** The orders tab as the app opens it, once all seven pages have answered. */
	static ViewPager openOrders() throws Exception {
		// The main screen is started with an intent built by withToken for the current token(), as
		// after a login.
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token()));
		main.findViewById(R.id.tab_orders).performClick();
		// The pager exists only after the orders tab is tapped, so its lookup is polled rather
		// than done at once.
		waitUntil(() -> main.findViewById(R.id.view_pager) != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		waitUntil(() -> {
			for (int i = 0; i < 7; i++) {
				// && binds tighter than ||, so this is false while fewer than 7 pages exist, or
				// while a page has no adapter and no shown empty view; the child count is tested
				// first because getChildAt(i) returns null for a page not yet added.
				if (pager.getChildCount() < 7 || list(pager, i).getAdapter() == null && !page(pager, i, R.id.kong).isShown()) {
					return false;
				}
			}
			return true;
		});
		return pager;
	}

	/**
	 * Takes the pager's children in index order as the tab order, which the row assertions in the
	 * first test check for all seven pages.
	 */
	static View page(ViewPager pager, int index, int id) {
		return pager.getChildAt(index).findViewById(id);
	}

	static ListView list(ViewPager pager, int index) {
		return (ListView) page(pager, index, R.id.ddListView);
	}

	/** The page's orders as mapped for its rows: id, status, finish text, then the two buttons' images. */
	static List<String> rows(ViewPager pager, int index) {
		List<String> out = new ArrayList<String>();
		ListView list = list(pager, index);
		// The adapter is read again on every pass, and a null adapter yields an empty list, so
		// rows can be polled while a page reloads.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			// A missing key concatenates as the text null; an empty finishdate leaves two spaces,
			// as in "12 待付款  - btn_quxiao".
			String line = row.get("id") + " " + row.get("status") + " " + row.get("finishdate");
			for (String button : new String[] { "button1", "button2" }) {
				Object image = row.get(button);
				// Button images are drawable ids and are printed by their resource entry name; any
				// value that is not an Integer prints as -, so order 5 on 配送中 ends in "- -".
				line += " " + (image instanceof Integer ? pager.getResources().getResourceEntryName((Integer) image) : "-");
			}
			out.add(line);
		}
		return out;
	}

	static void waitForRows(ViewPager pager, int index, String... rows) throws Exception {
		// Advancing the main looper by 600 ms first runs the tasks posted with delays up to that
		// time before the rows are polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(() -> rows(pager, index).equals(Arrays.asList(rows)));
	}

	/** Taps the tab; its page reloads (FragmentPage2's listener) */
	static void selectTab(ViewPager pager, int index) {
		// The sliding tab layout's first child is the strip, and the strip's child at index is
		// that page's title view.
		ViewGroup strip = (ViewGroup) ((ViewGroup) pager.getRootView().findViewById(R.id.sliding_tabs)).getChildAt(0);
		strip.getChildAt(index).performClick();
	}

	/** Drags a finger over the page's pull layout from the first y to the last, then lifts it. */
	static void drag(ViewPager pager, int index, float... ys) {
		View layout = page(pager, index, R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first event is DOWN, the last is UP and all between are MOVE, all at x = 100 and
			// 10 ms apart; with a single y only a DOWN is sent. With 300, 250, 200, 150, 150 the
			// finger moves up 150 px, then lifts without moving.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0);
			layout.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static String bar(ViewPager pager, int index, int child) {
		// In the tests below, child 0 is the text read after pulling down at the top and child 1
		// the text read after pulling up at the end.
		return ((TextView) ((ViewGroup) page(pager, index, R.id.refresh_view)).getChildAt(child)).getText().toString();
	}

	/** The confirm popup shown last, asking the question. */
	static PopupWindow popup(String question) {
		// Only the latest popup is checked, so this must follow the tap that opens it, before any
		// other popup appears.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(question, ((TextView) popup.getContentView().findViewById(R.id.zhang)).getText().toString());
		return popup;
	}

	static void tapRowButton(ViewPager pager, int index, int position, int button) {
		ListView list = list(pager, index);
		// position is an adapter position; subtracting the first visible position gives the index
		// among the laid-out children, so only a row currently on screen can be tapped.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(button).performClick();
	}

	/**
	 * Page 0 shows the first ten of the twelve seeded orders, ids 12 down to 3, and each status
	 * page lists its subset in the same descending order.
	 */
	@Test
	public void eachTabListsItsStatusWithItsTextsAndButtons() throws Exception {
		ViewPager pager = openOrders();
		View tabs = pager.getRootView().findViewById(R.id.sliding_tabs);
		assertEquals("[全部, 待付款, 待确认, 待发货, 配送中, 已完成, 已取消]", texts(tabs).toString());
		assertEquals("[阳光小卖部, 待付款, 收货人：, 王强, 13900139003, 地址：, 广东省广州市天河区体育西路5号, 05/13 09:00下单, , 合计：￥, 60.00]",
				texts(list(pager, 0).getChildAt(0)).toString());
		assertEquals(Arrays.asList("12 待付款  - btn_quxiao", "11 待发货 05/12 09:30已确认 btn_querenfahuo btn_quxiao",
				"10 已取消 05/11 09:30已取消 - btn_jiaoyioff", "9 已评论 05/10 09:30已完成 - btn_yipinglun1",
				"8 已评论 05/09 09:30已完成 - btn_yipinglun1", "7 部分完成 05/08 09:30已完成 - btn_yipinglun",
				"6 已完成 05/07 09:30已完成 - btn_yipinglun", "5 配送中 05/06 09:30已发货 - -",
				"4 待发货 05/05 09:30已确认 btn_querenfahuo btn_quxiao", "3 待确认 05/04 09:30货到付款 btn_dingdanqueren btn_quxiao"),
				rows(pager, 0));
		assertEquals(Arrays.asList("12 待付款  - btn_quxiao", "1 待付款  - btn_quxiao"), rows(pager, 1));
		assertEquals(Arrays.asList("3 待确认 05/04 09:30货到付款 btn_dingdanqueren btn_quxiao",
				"2 待确认 05/03 09:30线上支付 btn_dingdanqueren btn_quxiao"), rows(pager, 2));
		assertEquals(Arrays.asList("11 待发货 05/12 09:30已确认 btn_querenfahuo btn_quxiao",
				"4 待发货 05/05 09:30已确认 btn_querenfahuo btn_quxiao"), rows(pager, 3));
		assertEquals(Arrays.asList("5 配送中 05/06 09:30已发货 - -"), rows(pager, 4));
		assertEquals(Arrays.asList("9 已评论 05/10 09:30已完成 - btn_yipinglun1", "8 已评论 05/09 09:30已完成 - btn_yipinglun1",
				"7 部分完成 05/08 09:30已完成 - btn_yipinglun", "6 已完成 05/07 09:30已完成 - btn_yipinglun"), rows(pager, 5));
		assertEquals(Arrays.asList("10 已取消 05/11 09:30已取消 - btn_jiaoyioff"), rows(pager, 6));

		// a tap on 待确认 selects its page, marks the tab, and the page reloads through FragmentPage2's listener
		post("c=w_order&a=receive", "id=2&group=2&token=" + token());
		int marked = pager.getResources().getColor(R.color.tab_indicator_color);
		List<TextView> titles = new ArrayList<TextView>();
		for (int i = 0; i < 7; i++) {
			titles.add((TextView) ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i));
			// Each title has to fit untruncated: the ellipsis count of its first layout line is 0.
			assertEquals("whole title " + i, 0, titles.get(i).getLayout().getEllipsisCount(0));
		}
		// Only the selected tab's title takes the indicator color: tab 0 before the tap, tab 2
		// after it.
		assertEquals(marked, titles.get(0).getCurrentTextColor());
		selectTab(pager, 2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(marked, titles.get(2).getCurrentTextColor());
		assertFalse(marked == titles.get(0).getCurrentTextColor());
		waitForRows(pager, 2, "3 待确认 05/04 09:30货到付款 btn_dingdanqueren btn_quxiao");
	}
	@Test
	public void pullUpLoadsTheNextPageAndPullDownRefreshes() throws Exception {
		ViewPager pager = openOrders();
		ListView list = list(pager, 0);
		// Selecting position 9 brings the last of the first ten rows into view, so the upward drag
		// pulls past the end of the list.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pager, 0, 300, 250, 200, 150, 150);
		assertEquals("正在加载...", bar(pager, 0, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// The next page appends the two remaining orders, 2 and 1, at positions 10 and 11, for 12
		// rows in all.
		assertEquals(Arrays.asList("2 待确认 05/03 09:30线上支付 btn_dingdanqueren -", "1 待付款  - btn_quxiao"), rows(pager, 0).subList(10, 12));
		assertEquals("加载成功", bar(pager, 0, 1));

		// Time is advanced before each new pull so the delayed work of the previous pull has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pager, 0, 300, 250, 200, 150, 150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// With all twelve loaded, another pull gets the 没有更多了 text and the count stays at 12.
		waitUntil(() -> "没有更多了".equals(bar(pager, 0, 1)));
		assertEquals(12, list.getAdapter().getCount());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Order 12 is cancelled before the pull-down, so a first row of "12 已取消" in a list of ten
		// shows that the refresh replaced the twelve rows and did not append to them.
		post("c=w_order&a=cancel", "id=12&group=2&token=" + token());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// From the top, y goes from 100 to 210, a downward pull of 110 px whose text is read from
		// child 0.
		drag(pager, 0, 100, 120, 160, 210, 210);
		assertEquals("正在刷新...", bar(pager, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("刷新成功", bar(pager, 0, 0));
		waitUntil(() -> rows(pager, 0).size() == 10 && rows(pager, 0).get(0).startsWith("12 已取消"));
	}

	@Test
	public void aListScrolledWhileItsRefreshIsUnansweredKeepsTheScreen() throws Exception {
		ViewPager pager = openOrders();
		// With the server address set to a port nothing listens on, the refresh gets no answer;
		// the later scroll drag must not bring rows back.
		System.setProperty("fenvira.server", "http://127.0.0.1:1");
		try {
			drag(pager, 0, 100, 120, 160, 210, 210);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			settle(); // the page is cleared, and no answer comes
			drag(pager, 0, 300, 250, 150, 50, 50); // a finger scrolls the list
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(0, list(pager, 0).getChildCount());
		} finally {
			// Restored in finally, so later tests reach backend.url() again even when an assertion
			// fails.
			System.setProperty("fenvira.server", backend.url());
		}
	}

	@Test
	public void anEmptyStatusShowsItsEmptyViewWhose刷新Reloads() throws Exception {
		// Orders 1 and 12 are the only 待付款 orders in the seed, so cancelling both empties page 1
		// before the tab opens.
		post("c=w_order&a=cancel", "id=1&group=2&token=" + token());
		post("c=w_order&a=cancel", "id=12&group=2&token=" + token());
		ViewPager pager = openOrders();
		assertEquals("[暂无订单, 刷新]", texts(page(pager, 1, R.id.kong)).toString());
		assertFalse(page(pager, 1, R.id.refresh_view).isShown());

		// Delivering orders 4 and 11 empties 待发货; tapping the tab reloads page 3, so its empty
		// view replaces the pull layout.
		post("c=w_order&a=deliver", "id=4&group=2&token=" + token());
		post("c=w_order&a=deliver", "id=11&group=2&token=" + token());
		selectTab(pager, 3);
		waitUntil(() -> page(pager, 3, R.id.kong).isShown() && !page(pager, 3, R.id.refresh_view).isShown());
		// While the page is still empty, 刷新 reloads it and the reload answers with the 没有更多了
		// toast.
		page(pager, 3, R.id.refresh).performClick();
		waitForToast("没有更多了");
		post("c=w_order&a=receive", "id=2&group=2&token=" + token());
		page(pager, 3, R.id.refresh).performClick();
		// Once received, order 2 appears on 待发货; its date is not set by the seed, so only the rest
		// of the row is matched.
		waitUntil(() -> rows(pager, 3).toString().matches("\\[2 待发货 .+已确认 btn_querenfahuo btn_quxiao\\]"));
		assertFalse(page(pager, 3, R.id.kong).isShown());
		assertTrue(page(pager, 3, R.id.refresh_view).isShown());
	}

	@Test
	public void cancelInTheListAfterItsPopup() throws Exception {
		ViewPager pager = openOrders();
		selectTab(pager, 1);
		waitUntil(() -> rows(pager, 1).size() == 2);
		// Row 0 is order 12, and its button2 opens the cancel popup; quxiao closes it without
		// cancelling, and queren then cancels, leaving order 1 alone.
		tapRowButton(pager, 1, 0, R.id.button2);
		popup("确定取消该订单吗?").getContentView().findViewById(R.id.quxiao).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		tapRowButton(pager, 1, 0, R.id.button2);
		popup("确定取消该订单吗?").getContentView().findViewById(R.id.queren).performClick();
		waitForToast("取消订单成功");
		waitForRows(pager, 1, "1 待付款  - btn_quxiao");
	}

	@Test
	public void confirmOrderInTheListAfterItsPopup() throws Exception {
		ViewPager pager = openOrders();
		selectTab(pager, 2);
		waitUntil(() -> rows(pager, 2).size() == 2);
		// Row 1 on 待确认 is order 2; confirming it leaves order 3 alone on the page.
		tapRowButton(pager, 2, 1, R.id.button1);
		popup("确认订单么？").getContentView().findViewById(R.id.queren).performClick();
		waitForToast("确认订单成功");
		waitForRows(pager, 2, "3 待确认 05/04 09:30货到付款 btn_dingdanqueren btn_quxiao");
	}

	@Test
	public void deliverInTheListAfterItsPopup() throws Exception {
		ViewPager pager = openOrders();
		// Row 1 of page 0 is order 11, 待发货, whose button1 is btn_querenfahuo.
		tapRowButton(pager, 0, 1, R.id.button1);
		popup("确认发货么？").getContentView().findViewById(R.id.queren).performClick();
		waitForToast("确认发货成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The leading ", " is List.toString's separator, so this matches a row whose id is exactly
		// 11, not only one ending in 11.
		waitUntil(() -> rows(pager, 0).toString().contains(", 11 配送中 "));
	}
}
