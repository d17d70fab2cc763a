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

	static BarcodeAdd typedIn(String code) throws Exception {
		return open(BarcodeAdd.class, Enter_barcodeTest.typed(code));
	}

	static NumberPicker column(View root) {
		if (root instanceof NumberPicker) return (NumberPicker) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			NumberPicker found = column(((ViewGroup) root).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Picks the unit at index in the 添加更多单位 picker, once the screen has its units. */
	static void pickUnit(Activity screen, int index) throws Exception {
		waitUntil(() -> {
			screen.findViewById(R.id.addspec).performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			NumberPicker units = column(picker.getWindow().getDecorView());
			if (!units.isEnabled()) {
				picker.dismiss(); // the units are still on their way
				return false;
			}
			units.setValue(index);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The spec row at index: fills its ratio and price. */
	static View specRow(Activity screen, int index, String ratio, String price) {
		View row = ((ViewGroup) screen.findViewById(R.id.spec_lay)).getChildAt(index);
		((EditText) row.findViewById(R.id.ratio)).setText(ratio);
		((EditText) row.findViewById(R.id.price)).setText(price);
		return row;
	}

	/** Checks the latest popup asks the question, and answers 确定. */
	static void confirm(String question) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(question, ((TextView) popup.getContentView().findViewById(R.id.zhang)).getText().toString());
		popup.getContentView().findViewById(R.id.queren).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Sets the promotion's end day through its date dialog. */
	static void endDay(Activity screen, int year, int month, int day) {
		screen.findViewById(R.id.endts).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesNewGoodsWhichThenShowInTheList() throws Exception {
		BarcodeAdd add = typedIn("6901234560145");
		assertEquals("洁云湿巾", ((TextView) add.findViewById(R.id.mname)).getText().toString());
		assertEquals("6901234560145", ((TextView) add.findViewById(R.id.barcode)).getText().toString());
		assertEquals("80片", ((TextView) add.findViewById(R.id.spec)).getText().toString());
		assertEquals("洁云", ((TextView) add.findViewById(R.id.brand)).getText().toString());
		assertEquals("日用百货|纸品", ((TextView) add.findViewById(R.id.type)).getText().toString());
		assertEquals("包", ((TextView) add.findViewById(R.id.basespec)).getText().toString());

		((EditText) add.findViewById(R.id.baseprice)).setText("2");
		pickUnit(add, 1);
		assertEquals("[1, 箱,  = , 20, 包, 单价, 36]", texts(specRow(add, 0, "20", "36")).toString());
		add.findViewById(R.id.radioButton3).performClick();
		add.findViewById(R.id.radioButton5).performClick();
		tap(add.findViewById(R.id.cuxiao));
		assertTrue(add.findViewById(R.id.cuxiao_lay).isShown());
		add.findViewById(R.id.isdiscount).performClick();
		((EditText) add.findViewById(R.id.discount)).setText("85");
		add.findViewById(R.id.islimit).performClick();
		((EditText) add.findViewById(R.id.limitcount)).setText("5");
		endDay(add, 2030, 1, 1);
		assertEquals("2030-01-01", ((TextView) add.findViewById(R.id.endts)).getText().toString());

		add.findViewById(R.id.ok).performClick();
		confirm("确定添加商品吗?");
		waitForToast("商品添加成功");
		assertTrue(add.isFinishing());

		MainTabActivity main = FragmentPage1Test.goods();
		ListView all = (ListView) main.findViewById(R.id.ListView1);
		assertEquals("[洁云湿巾, 规格:80片, 2.00/包]", texts(all.getChildAt(0)).toString());
		assertEquals("[" + R.drawable.icon_pifa_big + ", " + R.drawable.img_cuxiao + ", " + R.drawable.icon_xian + "]",
				FragmentPage1Test.marks(all.getChildAt(0)).toString());
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		ListView off = (ListView) main.findViewById(R.id.ListView);
		waitUntil(() -> off.getCount() == 3);
		assertEquals("洁云湿巾", FragmentPage1Test.names(off).get(0));
	}

	/** Answers 确定 to 完成's question and checks what the screen tells. */
	static void refused(Activity screen, String question, String message) {
		screen.findViewById(R.id.ok).performClick();
		confirm(question);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theChecksTellTheirMessagesAndBackAsksFirst() throws Exception {
		BarcodeAdd add = typedIn("6901234560145");
		String ask = "确定添加商品吗?";
		refused(add, ask, "基础单价不能为空");
		((EditText) add.findViewById(R.id.baseprice)).setText("2");
		refused(add, ask, "请至少添加一种规格");
		pickUnit(add, 1);
		pickUnit(add, 1);
		assertEquals("单位重复", ShadowToast.getTextOfLatestToast());
		ViewGroup rows = (ViewGroup) add.findViewById(R.id.spec_lay);
		assertEquals(1, rows.getChildCount());
		refused(add, ask, "参数缺失");
		specRow(add, 0, "0", "5");
		refused(add, ask, "参数错误");
		specRow(add, 0, "20", "36").findViewById(R.id.delete).performClick();
		confirm("确定删除该规格吗?");
		assertEquals(0, rows.getChildCount());
		pickUnit(add, 1);
		specRow(add, 0, "20", "36");

		tap(add.findViewById(R.id.cuxiao));
		refused(add, ask, "请至少选择一种促销方式");
		add.findViewById(R.id.isdiscount).performClick();
		((EditText) add.findViewById(R.id.discount)).setText("100");
		refused(add, ask, "折扣率为0到100之间");
		((EditText) add.findViewById(R.id.discount)).setText("85");
		refused(add, ask, "促销时间错误");
		add.findViewById(R.id.isdiscount).performClick();
		add.findViewById(R.id.islimit).performClick();
		endDay(add, 2030, 1, 1);
		add.findViewById(R.id.ok).performClick();
		confirm(ask);
		waitForToast("限购数量格式错误"); // the stand-in's answer, told as it comes

		add.findViewById(R.id.back).performClick();
		confirm("确定退出吗?");
		assertTrue(add.isFinishing());
	}

	@Test
	public void missingBaseInfoIsTold() throws Exception {
		Intent found = Enter_barcodeTest.typed("6901234560145");
		String[][] cases = { { "bigimg", "请上传商品大图" }, { "name", "请输入商品名称" }, { "spec", "请输入商品规格" },
				{ "barcode", "请输入商品条形码" }, { "smallimg", "请上传商品小图" } };
		for (String[] c : cases) {
			JSONObject result = new JSONObject(found.getStringExtra("result"));
			result.getJSONObject("obj").getJSONObject("baseInfo").put(c[0], "");
			refused(open(BarcodeAdd.class, new Intent(found).putExtra("result", result.toString())), "确定添加商品吗?", c[1]);
		}
	}
}
