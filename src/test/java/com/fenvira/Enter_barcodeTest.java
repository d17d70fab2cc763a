/*
 * Tests typing a barcode by hand. The goods tab's + popup opens the entry screen; a known code
 * opens BarcodeAdd with the lookup's JSON answer, and an unknown one opens ScannullActivity. It
 * also checks that the clear button shows only while the field holds text.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Enter_barcodeTest extends WithBackend {

	/** The + button's popup on the goods tab, and the screen its button opens. */
	static Intent fromPopup(int button) throws Exception {
		// The popup must close once one of its buttons is clicked.
		MainTabActivity main = FragmentPage1Test.goods();
		main.findViewById(R.id.rightbtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		return nextStarted();
	}

	/**
	 * Types the code, presses ok, and returns the next started intent once the entry screen is
	 * finishing.
	 */
	static Intent typed(String code) throws Exception {
		Enter_barcode enter = open(Enter_barcode.class, fromPopup(R.id.btn_shu));
		((EditText) enter.findViewById(R.id.barcode_edit)).setText(code);
		enter.findViewById(R.id.btn_ok).performClick();
		Intent next = nextStarted();
		waitUntil(enter::isFinishing); // finish() follows startActivity on the pool thread
		return next;
	}

	@Test
	public void aKnownBarcodeOpensBarcodeAddWithItsBaseInfoAnUnknownOneScannull() throws Exception {
		Intent add = typed("6901234567892");
		assertEquals(BarcodeAdd.class.getName(), add.getComponent().getClassName());
		assertEquals(token(), add.getStringExtra("token"));
		// The result extra carries the whole answer, with the goods name under obj.baseInfo.name.
		assertEquals("清泉矿泉水", new JSONObject(add.getStringExtra("result")).getJSONObject("obj").getJSONObject("baseInfo").getString("name"));
		Intent none = typed("6909999999996");
		assertEquals(ScannullActivity.class.getName(), none.getComponent().getClassName());
		assertTrue(texts(open(ScannullActivity.class, none).getWindow().getDecorView()).contains("该条码没有对应的商品"));
	}

	@Test
	public void theClearButtonShowsWithTextAndEmptiesTheField() throws Exception {
		Enter_barcode enter = open(Enter_barcode.class, fromPopup(R.id.btn_shu));
		EditText field = (EditText) enter.findViewById(R.id.barcode_edit);
		View clear = enter.findViewById(R.id.btn_delete);
		assertFalse(clear.isShown());
		field.append("690123"); // as typed: into the field's own text
		assertTrue(clear.isShown());
		// Clearing empties the field and hides the button again.
		clear.performClick();
		assertEquals("", field.getText().toString());
		assertFalse(clear.isShown());
	}
}
