package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FragmentPage1Test extends WithBackend {

	/** Opens the main tabs and waits for the goods tab's categories and its first page. */
	static MainTabActivity goods() throws Exception {
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token()));
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		waitUntil(() -> tabs.getTabWidget() != null && tabs.getTabWidget().getTabCount() == 6);
		waitUntil(() -> ((ListView) main.findViewById(R.id.ListView1)).getChildCount() > 0);
		return main;
	}

	/** A finger moved from ys[0] through the other ys, then lifted. */
	static void drag(View root, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Pulls a list up at its end (loads more). */
	static void pullUp(MainTabActivity main, ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(main.getWindow().getDecorView(), 200, 300, 280, 240, 200, 150);
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	/** The business-type, promotion and limit marks of a row, as drawable ids (0: none). */
	static List<Integer> marks(View row) {
		List<Integer> out = new ArrayList<Integer>();
		for (int id : new int[] { R.id.businessType, R.id.discount, R.id.limitcount }) {
			ImageView mark = (ImageView) row.findViewById(id);
			out.add(mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId());
		}
		return out;
	}

	@Test
	public void listsTheGoodsTenAPageRefreshesAndOpensAnItem() throws Exception {
		MainTabActivity main = goods();
		ListView all = (ListView) main.findViewById(R.id.ListView1);
		View footer = ((PullToRefreshLayout) main.findViewById(R.id.refresh_view)).getChildAt(1);
		assertEquals(10, all.getCount());
		assertEquals("[洁云洗衣液, 规格:2kg, 25.00/瓶]", texts(all.getChildAt(0)).toString());
		assertEquals("[" + R.drawable.icon_jingxiao_big + ", 0, 0]", marks(all.getChildAt(0)).toString());

		pullUp(main, all);
		waitUntil(() -> all.getCount() == 13);
		assertEquals("[加载成功]", texts(footer).toString());
		assertEquals("[清泉柠檬茶, 清泉纯净水, 清泉矿泉水]", names(all).subList(10, 13).toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		pullUp(main, all);
		waitUntil(() -> texts(footer).toString().equals("[没有更多了]"));
		assertEquals(13, all.getCount());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		all.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(main.getWindow().getDecorView(), 200, 100, 120, 160, 210);
		waitUntil(() -> all.getCount() == 10);

		all.performItemClick(all.getChildAt(1), 1, 1);
		Intent edit = nextStarted();
		assertEquals(EditShangpin.class.getName(), edit.getComponent().getClassName());
		assertEquals("12", edit.getStringExtra("mid"));
		assertEquals("12", edit.getStringExtra("mbid"));
		assertEquals("1", edit.getStringExtra("status"));
		assertEquals("日用百货|洗护用品", edit.getStringExtra("type"));
		assertTrue(edit.getStringExtra("simg").endsWith("/img/handwash-small.png"));
		assertEquals(token(), edit.getStringExtra("token"));
	}

	@Test
	public void eachTabListsItsGoodsWithTheirMarksOrTheEmptyView() throws Exception {
		String goods3 = "id=3&baseid=3&businessType=1&status=1&prices=" + URLEncoder.encode("[{\"unitid\":1,\"ratio\":1,\"price\":3,\"isbase\":1}]", "UTF-8");
		String goods8 = "id=8&baseid=8&businessType=3&status=1&prices=" + URLEncoder.encode("[{\"unitid\":3,\"ratio\":1,\"price\":4,\"isbase\":1}]", "UTF-8");
		MainTabActivity main = goods();
		TabWidget tabs = ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget();
		ListView list = (ListView) main.findViewById(R.id.ListView);
		View empty = main.findViewById(R.id.null_lay);
		tabs.getChildTabViewAt(2).performClick();
		waitUntil(() -> list.isShown() && list.getCount() == 4);
		assertEquals("[麦香虾条, 麦香薯片, 麦香夹心饼干, 麦香苏打饼干]", names(list).toString());

		tabs.getChildTabViewAt(5).performClick();
		waitUntil(() -> list.getCount() == 3);
		assertEquals("[洁云卷纸, 麦香黑啤, 清泉纯净水]", names(list).toString());
		int[][] expected = { { R.drawable.icon_pifa_big, R.drawable.img_cuxiao, R.drawable.icon_xian },
				{ R.drawable.icon_jingxiao_big, R.drawable.img_cuxiao, R.drawable.icon_xian },
				{ R.drawable.icon_jingxiao_big, R.drawable.img_cuxiao, 0 } };
		for (int i = 0; i < 3; i++) {
			assertEquals(Arrays.toString(expected[i]), marks(list.getChildAt(i)).toString());
		}
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("11", nextStarted().getStringExtra("mid"));

		tabs.getChildTabViewAt(4).performClick();
		waitUntil(() -> list.getCount() == 2);
		assertEquals("[麦香薯片, 清泉柠檬茶]", names(list).toString());
		post("c=w_Merchandise&a=update", goods3 + "&group=2&token=" + token());
		post("c=w_Merchandise&a=update", goods8 + "&group=2&token=" + token());
		tabs.getChildTabViewAt(5).performClick();
		waitUntil(() -> list.getCount() == 3);
		assertFalse(empty.isShown());
		tabs.getChildTabViewAt(4).performClick();
		waitUntil(() -> empty.isShown());
		assertEquals("[暂无商品]", texts(empty).toString());
	}
}
