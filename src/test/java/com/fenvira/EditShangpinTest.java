package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EditShangpinTest extends WithBackend {

	/** Opens the goods tab and the item at position of its first page, and waits for its form. */
	static EditShangpin fromList(int position) throws Exception {
		ListView all = (ListView) FragmentPage1Test.goods().findViewById(R.id.ListView1);
		all.performItemClick(null, position, position);
		EditShangpin edit = open(EditShangpin.class, nextStarted());
		waitUntil(() -> !edit.findViewById(R.id.loading_lay).isShown());
		return edit;
	}

	static boolean checked(android.app.Activity screen, int id) {
		return ((Checkable) screen.findViewById(id)).isChecked();
	}

	@Test
	public void editsGoodsWhichTheListThenShows() throws Exception {
		EditShangpin edit = fromList(2);
		String form = texts(edit.getWindow().getDecorView()).toString();
		assertTrue(form, form.contains("商品名称, 洁云卷纸, 条码, 6901234560114, 规格, 4层10卷, 品牌, 洁云, 商品类型, 日用百货|纸品, 基本单位, 包, 单价, 12.00"));
		assertTrue(form, form.contains("折扣, 90.0, %, 限购, 6"));
		assertTrue(checked(edit, R.id.radioButton3) && checked(edit, R.id.radioButton4) && ((SwitchView) edit.findViewById(R.id.cuxiao)).isOpened());

		((EditText) edit.findViewById(R.id.baseprice)).setText("11");
		BarcodeAddTest.pickUnit(edit, 1);
		BarcodeAddTest.specRow(edit, 0, "10", "100");
		edit.findViewById(R.id.radioButton1).performClick();
		edit.findViewById(R.id.islimit).performClick();
		edit.findViewById(R.id.ok).performClick();
		BarcodeAddTest.confirm("确定修改商品吗?");
		waitForToast("商品更新成功");
		assertTrue(edit.isFinishing());

		ListView all = (ListView) FragmentPage1Test.goods().findViewById(R.id.ListView1);
		assertEquals("[洁云卷纸, 规格:4层10卷, 11.00/包]", texts(all.getChildAt(2)).toString());
		assertEquals("[" + R.drawable.icon_jingxiao_big + ", " + R.drawable.img_cuxiao + ", 0]", FragmentPage1Test.marks(all.getChildAt(2)).toString());
		EditShangpin again = fromList(2);
		assertEquals("[1, 箱,  = , 10, 包, 单价, 100.00]", texts(((ViewGroup) again.findViewById(R.id.spec_lay)).getChildAt(0)).toString());
	}

	@Test
	public void theChecksTellTheirMessagesAndBackAsksFirst() throws Exception {
		EditShangpin edit = fromList(0);
		String ask = "确定修改商品吗?";
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.spec_lay);
		assertEquals("[1, 件,  = , 4, 瓶, 单价, 96.00]", texts(rows.getChildAt(0)).toString());
		assertTrue(checked(edit, R.id.radioButton1) && checked(edit, R.id.radioButton4) && !((SwitchView) edit.findViewById(R.id.cuxiao)).isOpened());
		BarcodeAddTest.pickUnit(edit, 3);
		assertEquals("单位重复", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.baseprice)).setText("");
		BarcodeAddTest.refused(edit, ask, "基础单价不能为空");
		((EditText) edit.findViewById(R.id.baseprice)).setText("25");
		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		BarcodeAddTest.confirm("确定删除该规格吗?");
		BarcodeAddTest.refused(edit, ask, "请至少添加一种规格");
		BarcodeAddTest.pickUnit(edit, 3);
		BarcodeAddTest.refused(edit, ask, "参数缺失");
		BarcodeAddTest.specRow(edit, 0, "4", "96");

		BarcodeAddTest.tap(edit.findViewById(R.id.cuxiao));
		BarcodeAddTest.refused(edit, ask, "请至少选择一种促销方式");
		edit.findViewById(R.id.isdiscount).performClick();
		((EditText) edit.findViewById(R.id.discount)).setText("0");
		BarcodeAddTest.refused(edit, ask, "折扣率为0到100之间");
		((EditText) edit.findViewById(R.id.discount)).setText("80");
		BarcodeAddTest.refused(edit, ask, "促销时间错误");

		edit.findViewById(R.id.back).performClick();
		assertEquals("确定退出吗?", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zhang)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quxiao).performClick();
		assertFalse(edit.isFinishing());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(edit.isFinishing());
		BarcodeAddTest.confirm("确定退出吗?");
		assertTrue(edit.isFinishing());
	}
}
