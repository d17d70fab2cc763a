/*
 * Drives the promotion screens end to end, using token(), post(), open() and the waiting helpers
 * inherited from WithBackend. One test empties the account's promotions through the API, adds a
 * store-wide and a brand promotion through the AddPromotion form, and checks how each shows in the
 * Promotion list. The other walks through the form's checks in the order they report. The static
 * helpers open the form from the + popup, fill in fields and dates, and press save, waiting for
 * the toast each step should bring.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddPromotionTest extends WithBackend {

	@Test
	public void addsAStoreAndABrandPromotionFromTheEmptyList() throws Exception {
		String token = token();
		// Every existing promotion is deleted through the endpoint for its type (type "1" goes to
		// w_StorePromotion), so the list starts empty.
		JSONArray all = post("c=w_StorePromotion", "group=2&token=" + token).getJSONObject("obj").getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			post("c=" + (p.getString("type").equals("1") ? "w_StorePromotion" : "w_BrandPromotion") + "&a=delete", "id=" + p.getString("id") + "&group=2&token=" + token);
		}
		ActivityController<Promotion> screen = PromotionTest.openPromotions(token);
		Promotion promotions = screen.get();
		ListView list = (ListView) promotions.findViewById(R.id.promotion_list);
		// An empty list shows the null_cuxiao view.
		assertTrue(promotions.findViewById(R.id.null_cuxiao).isShown());

		AddPromotion add = addFromPopup(screen, R.id.text_add, R.id.btn_storepromotion);
		assertEquals("全店促销", ((TextView) add.findViewById(R.id.cuxiaotitle)).getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.brandLay).getVisibility());
		add.findViewById(R.id.isdiscount).performClick();
		type(add, R.id.discount, "85");
		add.findViewById(R.id.isdonate).performClick();
		type(add, R.id.quota, "100");
		type(add, R.id.donate, "纸巾1包");
		pickDate(add, R.id.begints, 2030, 1, 10);
		pickDate(add, R.id.endts, 2030, 2, 10);
		saved(screen, add, "添加成功");
		waitUntil(() -> list.getChildCount() == 1);
		// A discount of 85 shows as 8.5折, and the quota and gift are joined into one line.
		assertEquals("[全店促销, 8.5折, 满￥100赠纸巾1包, 2030-01-10至2030-02-10]", texts(list.getChildAt(0)).toString());
		assertFalse(promotions.findViewById(R.id.null_cuxiao).isShown());
		// A newly added promotion starts with its switch off.
		assertFalse(((SwitchView) list.getChildAt(0).findViewById(R.id.btn_cuxiao)).isOpened());

		AddPromotion brand = addFromPopup(screen, R.id.rightbtn, R.id.btn_brandpromotion);
		assertEquals("品牌促销", ((TextView) brand.findViewById(R.id.cuxiaotitle)).getText().toString());
		// The picker is reopened until it holds three brands (max index 2); each picker that opens
		// too early is dismissed.
		final NumberPicker[] brands = new NumberPicker[1];
		waitUntil(() -> { // the brands come from the stand-in: a user waits until the picker shows them
			brand.findViewById(R.id.btn_add).performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			brands[0] = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
			if (brands[0].getMaxValue() == 2) {
				return true;
			}
			picker.dismiss();
			return false;
		});
		assertEquals("[清泉, 麦香, 洁云]", java.util.Arrays.toString(brands[0].getDisplayedValues()));
		// Index 2 picks the third name shown, 洁云.
		brands[0].setValue(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("洁云", ((TextView) brand.findViewById(R.id.promotion)).getText().toString());
		brand.findViewById(R.id.isdiscount).performClick();
		type(brand, R.id.discount, "90");
		pickDate(brand, R.id.endts, 2031, 3, 1);
		saved(screen, brand, "添加成功");
		waitUntil(() -> list.getChildCount() == 2);
		// No begin date was picked, so it shows as today.
		assertEquals("[洁云品牌促销, 9.0折, " + PromotionTest.day(System.currentTimeMillis() / 1000) + "至2031-03-01]",
				texts(list.getChildAt(1)).toString());
	}

	@Test
	public void eachCheckTellsItsMessage() throws Exception {
		ActivityController<Promotion> screen = PromotionTest.openPromotions(token());
		AddPromotion add = addFromPopup(screen, R.id.rightbtn, R.id.btn_storepromotion);
		tells(add, "促销时间错误"); // both dates today
		pickDate(add, R.id.endts, 2031, 1, 1);
		tells(add, "至少选择一种促销");
		add.findViewById(R.id.isdiscount).performClick();
		tells(add, "折扣率不能为空");
		// Both ends are refused, so only values strictly between 0 and 100 are accepted.
		for (String wrong : new String[] { "0", "100" }) {
			type(add, R.id.discount, wrong);
			tells(add, "折扣率为0到100之间");
		}
		type(add, R.id.discount, "85");
		add.findViewById(R.id.isdonate).performClick();
		type(add, R.id.quota, "100");
		tells(add, "满赠信息不能为空");
		// Once donate is filled, a quota of 0 passes the empty check and is then caught by the
		// amount check.
		type(add, R.id.quota, "0");
		type(add, R.id.donate, "纸巾1包");
		tells(add, "满赠金额必须大于0");

		AddPromotion brand = addFromPopup(screen, R.id.rightbtn, R.id.btn_brandpromotion);
		pickDate(brand, R.id.endts, 2031, 1, 1);
		brand.findViewById(R.id.isdiscount).performClick();
		type(brand, R.id.discount, "85");
		tells(brand, "请选择品牌");
		// No refused save closes either form.
		assertFalse(add.isFinishing() || brand.isFinishing());
	}

	/** Opens the + popup by the given view and starts AddPromotion from its button, the list stopping meanwhile. */
	static AddPromotion addFromPopup(ActivityController<Promotion> screen, int opener, int button) throws Exception {
		// Pausing and stopping the list stands for it going behind the new screen; the Intent
		// taken by nextStarted() then opens the form.
		screen.get().findViewById(opener).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		Intent intent = nextStarted();
		screen.pause().stop();
		return open(AddPromotion.class, intent);
	}

	/** Saves the form; once the screen tells the text and closes, the list comes back to the front. */
	static void saved(ActivityController<Promotion> screen, Activity form, String text) throws Exception {
		tells(form, text);
		assertTrue(form.isFinishing());
		screen.restart().resume(); // restart() starts it too
	}

	static void tells(Activity form, String text) throws Exception {
		// Earlier toasts are cleared first, so waitForToast can only match a toast shown after
		// this press.
		ShadowToast.reset();
		form.findViewById(R.id.rightbtn).performClick();
		waitForToast(text);
	}

	static void type(Activity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	/**
	 * month is 1-based and is turned into DatePicker's 0-based month, so month 2 is passed as 1
	 * and the field shows 02.
	 */
	static void pickDate(Activity form, int field, int year, int month, int day) {
		form.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's callback has written the field before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("%d-%02d-%02d", year, month, day), ((TextView) form.findViewById(field)).getText().toString());
	}
}
