/*
 * Tests the promotion list opened from the main tabs: the two seeded promotions' rows, toggling
 * their switches, swiping a row to reveal edit and delete, a promotion removed on the backend
 * while the screen still shows it, and which promotion each row holds after a local delete.
 * Touches are raw MotionEvents sent to the root view, and tap first draws the window so the
 * switch's animation can end. openPromotions waits on the screen's own thread pool for its two
 * loads, and promotion reads the backend's list directly to check what a tap saved.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PromotionTest extends WithBackend {
	/**
	 * Both seeded promotions share this range; day formats epoch seconds as yyyy-MM-dd in the
	 * JVM's default time zone.
	 */
	static final String SEEDED_DAYS = day(1746057600) + "至" + day(1830297600);

	@Test
	public void listsTogglesAndSwipesToEditOrDelete() throws Exception {
		String token = token();
		Promotion screen = openPromotions(token).get();
		ListView list = (ListView) screen.findViewById(R.id.promotion_list);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.null_cuxiao).getVisibility());
		assertEquals("[全店促销, 9.5折, 满￥200赠清泉矿泉水1箱, " + SEEDED_DAYS + "]", texts(list.getChildAt(0)).toString());
		assertEquals("[麦香品牌促销, 9.0折, " + SEEDED_DAYS + "]", texts(list.getChildAt(1)).toString());

		SwitchView store = (SwitchView) list.getChildAt(0).findViewById(R.id.btn_cuxiao);
		SwitchView brand = (SwitchView) list.getChildAt(1).findViewById(R.id.btn_cuxiao);
		// Joining both states into one string shows both of them in a failure message.
		assertEquals("open store, closed brand", "truefalse", "" + store.isOpened() + brand.isOpened());
		tap(brand);
		tap(store);
		// The store row is promotion 1 and the brand row is 2, so after both taps their statuses
		// on the backend are 0 and 1.
		waitUntil(() -> promotion(token, "1").getString("status").equals("0") && promotion(token, "2").getString("status").equals("1"));
		assertEquals("truefalse", "" + brand.isOpened() + store.isOpened());

		// After the swipe, x = 180 lands on the first menu button and 280 on the second.
		swipeAndTap(list, 0, 180); // 编辑
		Intent edit = nextStarted();
		assertEquals(EditPromotion.class.getName(), edit.getComponent().getClassName());
		// Row 0 passes promotion 1 with type 1, along with the token.
		assertEquals("1/1/" + token, edit.getStringExtra("id") + "/" + edit.getStringExtra("type") + "/" + edit.getStringExtra("token"));
		assertEquals("清泉矿泉水1箱", new JSONObject(edit.getStringExtra("obj")).getString("donate"));

		swipeAndTap(list, 1, 280); // delete
		waitForToast("成功删除");
		waitUntil(() -> list.getChildCount() == 1 && texts(list.getChildAt(0)).get(0).equals("全店促销"));
		assertNull(promotion(token, "2"));
	}

	@Test
	public void aPromotionGoneAtTheStandInIsToldOnSwitchAndDelete() throws Exception {
		String token = token();
		// The added 0.8 promotion lists second (the 8.0折 row), and it is deleted on the backend by
		// the second listed id, so the screen keeps a row the backend no longer has.
		post("c=w_StorePromotion&a=add", "begints=1900000000&endts=1900086400&discount=0.8&quota=-1&donate=&status=0&group=2&token=" + token);
		Promotion screen = openPromotions(token).get();
		ListView list = (ListView) screen.findViewById(R.id.promotion_list);
		waitUntil(() -> list.getChildCount() >= 2 && texts(list.getChildAt(1)).contains("8.0折"));
		JSONArray all = post("c=w_StorePromotion", "group=2&token=" + token).getJSONObject("obj").getJSONArray("list");
		post("c=w_StorePromotion&a=delete", "id=" + all.getJSONObject(1).getString("id") + "&group=2&token=" + token);

		tap((SwitchView) list.getChildAt(1).findViewById(R.id.btn_cuxiao));
		waitForToast("促销不存在");
		// Clearing toasts means the second wait cannot pass on the first toast.
		ShadowToast.reset();
		swipeAndTap(list, 1, 280);
		waitForToast("促销不存在");
	}

	@Test
	public void afterADeleteTheRowsBelowKeepTheirPromotions() throws Exception {
		Promotion screen = openPromotions(token()).get();
		ListView list = (ListView) screen.findViewById(R.id.promotion_list);
		waitUntil(() -> list.getChildCount() == 2);
		// With the server unreachable, the delete only removes the row locally; editing the new
		// first row must pass promotion 2's id and type, proving that the rows below moved up with
		// their own data.
		System.setProperty("fenvira.server", "http://127.0.0.1:1");
		try {
			swipeAndTap(list, 0, 280); // delete, and no answer or reload comes
			waitUntil(() -> list.getChildCount() == 1);
			swipeAndTap(list, 0, 180); // 编辑 the brand promotion, now first
			Intent edit = nextStarted();
			assertEquals("2/2", edit.getStringExtra("id") + "/" + edit.getStringExtra("type"));
		} finally {
			System.setProperty("fenvira.server", backend.url());
		}
	}

	/** Opens 促销 from the main tabs, as a user does, and starts the screen the tab starts. */
	static ActivityController<Promotion> openPromotions(String token) throws Exception {
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token));
		main.findViewById(R.id.tab_promotion).performClick();
		// the screen loads its list in onCreate and again in onResume: let both answers land
		ActivityController<Promotion> screen = Robolectric.buildActivity(Promotion.class, nextStarted()).setup();
		// The screen's fixedThreadPool runs its loads; two completed tasks mean both answers are
		// in, and idle then runs what they posted to the UI thread.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) screen.get().fixedThreadPool;
		waitUntil(() -> pool.getCompletedTaskCount() >= 2);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Swipes a row left in the window to open its menu, then taps the menu at x. */
	static void swipeAndTap(ListView list, int row, int x) {
		View window = list.getRootView();
		int[] at = new int[2];
		list.getChildAt(row).getLocationInWindow(at);
		// The swipe runs 20 px below the row's top, from x 300 to 200, a 100 px move to the left,
		// before the separate tap at x on the same line.
		int y = at[1] + 20;
		touch(window, MotionEvent.ACTION_DOWN, 300, y);
		touch(window, MotionEvent.ACTION_MOVE, 250, y);
		touch(window, MotionEvent.ACTION_MOVE, 200, y);
		touch(window, MotionEvent.ACTION_UP, 200, y);
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		touch(window, MotionEvent.ACTION_UP, x, y);
		// The 300 ms idle runs the delayed UI work that the swipe and the tap posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A finger down and up on the middle of a view, sent through its window. */
	static void tap(View view) {
		View window = view.getRootView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the switch posts its moves 10 ms on
		// nothing draws the window under Robolectric, and the switch's animation (which must end before
		// it takes a touch) runs in its onDraw: draw the window frame by frame, as a device does
		Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// Twelve draws are made before the touch, each running the switch's onDraw once.
		for (int i = 0; i < 12; i++) {
			window.draw(frame);
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch lands at the centre in window coordinates: a 100x40 view at (500, 300) is
		// tapped at (550, 320).
		int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		touch(window, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void touch(View window, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, with meta state 0; the event is recycled after
		// dispatch, so it is never kept.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The promotion the stand-in lists with this id, or null. */
	static JSONObject promotion(String token, String id) throws Exception {
		JSONArray all = post("c=w_StorePromotion", "group=2&token=" + token).getJSONObject("obj").getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			// Ids are compared as strings, so "1" matches only an id listed exactly as 1.
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	static String day(long seconds) {
		// Seconds are scaled to milliseconds for Date, and a new formatter is made on each call,
		// so none is shared.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}
}
