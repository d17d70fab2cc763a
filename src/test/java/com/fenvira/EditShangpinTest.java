/*
 * Tests the goods editor opened from the goods tab's list. It checks the form filled from the
 * item, and edits to price, units, specs and the promotion that are saved and shown back in the
 * list. It also checks each validation message in turn and the exit confirmation. Typing,
 * clicking, confirming and refusal checks come from BarcodeAddTest.
 */
package com.fenvira;

import static com.fenvira.BarcodeAddTest.click;
import static com.fenvira.BarcodeAddTest.confirm;
import static com.fenvira.BarcodeAddTest.pickUnit;
import static com.fenvira.BarcodeAddTest.promotion;
import static com.fenvira.BarcodeAddTest.refused;
import static com.fenvira.BarcodeAddTest.specRow;
import static com.fenvira.BarcodeAddTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditShangpinTest extends WithBackend {

	/** Opens the goods tab and the item at position of its first page, and waits for its form. */
	static EditShangpin fromList(int position) throws Exception {
		ListView all = (ListView) FragmentPage1Test.goods().findViewById(R.id.ListView1);
		// The position is passed as both the click's position and its id.
		all.performItemClick(null, position, position);
		EditShangpin edit = open(EditShangpin.class, nextStarted());
		waitUntil(() -> !edit.findViewById(R.id.loading_lay).isShown());
		return edit;
	}

	/** Which of the business type, status radios and the promotion switch are on. */
	static String ticks(Activity screen) {
		// Gives the five radios and then the promotion switch, each as x for on or - for off. For
		// example, --xx-x means radios 3 and 4 and the switch are on.
		String out = "";
		for (int id : new int[] { R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4, R.id.radioButton5 }) {
			out += ((Checkable) screen.findViewById(id)).isChecked() ? "x" : "-";
		}
		return out + (((SwitchView) screen.findViewById(R.id.cuxiao)).isOpened() ? "x" : "-");
	}

	@Test
	public void editsGoodsWhichTheListThenShows() throws Exception {
		EditShangpin edit = fromList(2);
		String form = texts(edit.getWindow().getDecorView()).toString();
		assertTrue(form, form.contains("商品名称, 洁云卷纸, 条码, 6901234560114, 规格, 4层10卷, 品牌, 洁云, 商品类型, 日用百货|纸品, 基本单位, 包, 单价, 12.00"));
		assertTrue(form, form.contains("折扣, 90.0, %, 限购, 6"));
		assertEquals("--xx-x", ticks(edit));

		type(edit, R.id.baseprice, "11");
		// Adds the unit at option 1 and gives its spec row the values 10 and 100. The reopened
		// form shows that row as 1 unit = 10 base units at 100.00.
		pickUnit(edit, 1);
		specRow(edit, 0, "10", "100");
		// Ticks radio 1 and toggles the limit box before ok. The list row then loses its limit
		// mark, as the marks string ending in - shows.
		click(edit, R.id.radioButton1, R.id.islimit, R.id.ok);
		confirm("确定修改商品吗?", R.id.queren);
		waitForToast("商品更新成功");
		assertTrue(edit.isFinishing());

		ListView all = (ListView) FragmentPage1Test.goods().findViewById(R.id.ListView1);
		assertEquals("[洁云卷纸, 规格:4层10卷, 11.00/包]", texts(all.getChildAt(2)).toString());
		assertEquals("icon_jingxiao_big img_cuxiao -", FragmentPage1Test.marks(all.getChildAt(2)));
		EditShangpin again = fromList(2);
		assertEquals("[1, 箱,  = , 10, 包, 单价, 100.00]", texts(((ViewGroup) again.findViewById(R.id.spec_lay)).getChildAt(0)).toString());
	}

	@Test
	public void savesDealerGoodsWithoutTouchingItsRadios() throws Exception {
		// Only the price of item 0 changes. The list row keeps its business-type mark, showing
		// that the radios kept their values.
		EditShangpin edit = fromList(0);
		type(edit, R.id.baseprice, "24");
		click(edit, R.id.ok);
		confirm("确定修改商品吗?", R.id.queren);
		waitForToast("商品更新成功");
		ListView all = (ListView) FragmentPage1Test.goods().findViewById(R.id.ListView1);
		assertEquals("[洁云洗衣液, 规格:2kg, 24.00/瓶]", texts(all.getChildAt(0)).toString());
		assertTrue(FragmentPage1Test.marks(all.getChildAt(0)).startsWith("icon_jingxiao_big "));
	}

	@Test
	public void theChecksTellTheirMessagesAndBackAsksFirst() throws Exception {
		EditShangpin edit = fromList(0);
		String ask = "确定修改商品吗?";
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.spec_lay);
		assertEquals("[1, 件,  = , 4, 瓶, 单价, 96.00]", texts(rows.getChildAt(0)).toString());
		assertEquals("x--x--", ticks(edit));
		// Picking unit 3, a unit the form already uses, is refused at once as a duplicate.
		pickUnit(edit, 3);
		assertEquals("单位重复", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.baseprice, "");
		refused(edit, ask, "基础单价不能为空");
		type(edit, R.id.baseprice, "25");
		// Deleting the only spec row leaves none, which is refused on save. The unit added back
		// then fails on its empty fields, and then on a lone dot as its price.
		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		confirm("确定删除该规格吗?", R.id.queren);
		refused(edit, ask, "请至少添加一种规格");
		pickUnit(edit, 3);
		refused(edit, ask, "参数缺失");
		specRow(edit, 0, "4", ".");
		refused(edit, ask, "参数错误");
		specRow(edit, 0, "4", "96");

		// Switching the promotion on with no kind fails first, then discount with an empty rate,
		// then a rate of 0. The valid 80 still lacks a valid time.
		promotion(edit);
		refused(edit, ask, "请至少选择一种促销方式");
		click(edit, R.id.isdiscount);
		refused(edit, ask, "参数错误");
		type(edit, R.id.discount, "0");
		refused(edit, ask, "折扣率为0到100之间");
		type(edit, R.id.discount, "80");
		refused(edit, ask, "促销时间错误");

		// Both the back button and the Back key ask before leaving. The first popup is cancelled,
		// and the one the key raises is confirmed to finish the screen.
		click(edit, R.id.back);
		confirm("确定退出吗?", R.id.quxiao);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(edit.isFinishing());
		confirm("确定退出吗?", R.id.queren);
		assertTrue(edit.isFinishing());
	}
}
