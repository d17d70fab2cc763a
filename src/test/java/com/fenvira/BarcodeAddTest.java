/*
 * Tests the BarcodeAdd screen opened with a barcode's lookup result. One run fills the goods form
 * with a second unit and a promotion, saves it, and then finds the goods in the goods list and in
 * another tab's list. The other run checks each refusal message in order, the confirmation asked
 * on back, and the message given for each missing base field. The helpers fill fields, pick units
 * in the picker dialog, flip the promotion switch by touch, and answer the confirmation popup.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BarcodeAddTest extends WithBackend {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int... ids) {
		for (int id : ids) screen.findViewById(id).performClick();
	}

	/** Picks the unit at index in the 添加更多单位 picker, once the screen has its units. */
	static void pickUnit(Activity screen, int index) throws Exception {
		// Repeats until the picker's NumberPicker is enabled; while it is not, nothing is picked
		// and the dialog is cancelled.
		waitUntil(() -> {
			screen.findViewById(R.id.addspec).performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			// The NumberPicker is the first child of the first child of the dialog's custom view.
			NumberPicker units = (NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
			units.setValue(index);
			picker.getButton(units.isEnabled() ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return units.isEnabled(); // else the units are still on their way
		});
	}

	/** Fills the ratio and price of the spec row at index. */
	static View specRow(Activity screen, int index, String ratio, String price) {
		// index counts the rows in spec_lay, in the order they were added.
		View row = ((ViewGroup) screen.findViewById(R.id.spec_lay)).getChildAt(index);
		((EditText) row.findViewById(R.id.ratio)).setText(ratio);
		((EditText) row.findViewById(R.id.price)).setText(price);
		return row;
	}

	/** Checks the latest popup asks the question, and answers 确定 (or 取消). */
	static void confirm(String question, int answer) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(question, ((TextView) popup.getContentView().findViewById(R.id.zhang)).getText().toString());
		popup.getContentView().findViewById(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 完成/保存, 确定, and the message told instead of saving. */
	static void refused(Activity screen, String question, String message) {
		// Save asks first; after confirming, the toast must show message and the screen must stay
		// open.
		screen.findViewById(R.id.ok).performClick();
		confirm(question, R.id.queren);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/** Turns the promotion switch (a SwitchView toggles on a touch). */
	static void promotion(Activity screen) {
		// A DOWN and an UP at the same point 50ms apart, then the looper is advanced 100ms so that
		// anything the switch posts has run.
		View view = screen.findViewById(R.id.cuxiao);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void savesNewGoodsWhichThenShowInTheList() throws Exception {
		BarcodeAdd add = open(BarcodeAdd.class, Enter_barcodeTest.typed("6901234560145"));
		String form = texts(add.getWindow().getDecorView()).toString();
		assertTrue(form, form.contains("商品名称, 洁云湿巾, 条码, 6901234560145, 规格, 80片, 品牌, 洁云, 商品类型, 日用百货|纸品, 基本单位, 包"));

		type(add, R.id.baseprice, "2");
		pickUnit(add, 1);
		// Row 0 is the added 箱 unit: 20 包 per 箱, priced at 36.
		assertEquals("[1, 箱,  = , 20, 包, 单价, 36]", texts(specRow(add, 0, "20", "36")).toString());
		click(add, R.id.radioButton3, R.id.radioButton5);
		promotion(add);
		assertTrue(add.findViewById(R.id.cuxiao_lay).isShown());
		click(add, R.id.isdiscount);
		type(add, R.id.discount, "85");
		click(add, R.id.islimit);
		type(add, R.id.limitcount, "5");
		click(add, R.id.endts);
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		day.updateDate(2030, 0, 1);
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		click(add, R.id.ok);
		confirm("确定添加商品吗?", R.id.queren);
		waitForToast("商品添加成功");
		assertTrue(add.isFinishing());

		MainTabActivity main = FragmentPage1Test.goods();
		ListView all = (ListView) main.findViewById(R.id.ListView1);
		assertEquals("[洁云湿巾, 规格:80片, 2.00/包]", texts(all.getChildAt(0)).toString());
		assertEquals("icon_pifa_big img_cuxiao icon_xian", FragmentPage1Test.marks(all.getChildAt(0)));
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		// That tab's list must reach three entries, with the new goods first.
		ListView off = (ListView) main.findViewById(R.id.ListView);
		waitUntil(() -> off.getCount() == 3);
		assertEquals("洁云湿巾", FragmentPage1Test.names(off).get(0));
	}

	@Test
	public void theChecksTellTheirMessagesAndBackAsksFirst() throws Exception {
		Intent found = Enter_barcodeTest.typed("6901234560145");
		BarcodeAdd add = open(BarcodeAdd.class, found);
		String ask = "确定添加商品吗?";
		refused(add, ask, "基础单价不能为空");
		type(add, R.id.baseprice, "2");
		refused(add, ask, "请至少添加一种规格");
		pickUnit(add, 1);
		// Picking the same unit a second time is refused with 单位重复 and adds no row.
		pickUnit(add, 1);
		assertEquals("单位重复", ShadowToast.getTextOfLatestToast());
		ViewGroup rows = (ViewGroup) add.findViewById(R.id.spec_lay);
		assertEquals(1, rows.getChildCount());
		// An empty ratio and price give 参数缺失, while a fractional or zero ratio gives 参数错误.
		refused(add, ask, "参数缺失");
		specRow(add, 0, "1.5", "36");
		refused(add, ask, "参数错误");
		specRow(add, 0, "0", "5");
		refused(add, ask, "参数错误");
		// Deleting a spec asks first; once confirmed, the row is gone.
		specRow(add, 0, "20", "36").findViewById(R.id.delete).performClick();
		confirm("确定删除该规格吗?", R.id.queren);
		assertEquals(0, rows.getChildCount());
		pickUnit(add, 1);
		specRow(add, 0, "20", "36");

		promotion(add);
		refused(add, ask, "请至少选择一种促销方式");
		click(add, R.id.isdiscount);
		refused(add, ask, "参数错误");
		type(add, R.id.discount, "100");
		refused(add, ask, "折扣率为0到100之间");
		type(add, R.id.discount, "85");
		refused(add, ask, "促销时间错误");
		// Turns limit on and discount back off, and writes the end date straight into the field,
		// leaving the limit count empty.
		click(add, R.id.islimit, R.id.isdiscount);
		((TextView) add.findViewById(R.id.endts)).setText("2030-01-01");
		click(add, R.id.ok);
		confirm(ask, R.id.queren);
		waitForToast("限购数量格式错误"); // the stand-in refuses the empty limit: told, and the form stays
		assertFalse(add.isFinishing());

		// Back also asks first, and confirming finishes the screen.
		click(add, R.id.back);
		confirm("确定退出吗?", R.id.queren);
		assertTrue(add.isFinishing());

		// base info the stand-in always has, but an answer may lack
		String[] missing = "bigimg 请上传商品大图 name 请输入商品名称 spec 请输入商品规格 barcode 请输入商品条形码 smallimg 请上传商品小图".split(" ");
		// The string holds pairs of a baseInfo field and its expected message; each pass blanks
		// one field in a copy of the lookup result.
		for (int i = 0; i < missing.length; i += 2) {
			// Parsed afresh on each pass, so only one field is blank at a time.
			JSONObject result = new JSONObject(found.getStringExtra("result"));
			result.getJSONObject("obj").getJSONObject("baseInfo").put(missing[i], "");
			refused(open(BarcodeAdd.class, new Intent(found).putExtra("result", result.toString())), ask, missing[i + 1]);
		}
	}
}
