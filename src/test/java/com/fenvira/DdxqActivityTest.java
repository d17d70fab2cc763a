/*
 * Tests the order detail screen opened from the orders list. It covers the texts and totals for
 * each order status, and the confirm, cancel and deliver actions whose result code is handed back
 * so the list reloads its tab. It also covers the dial button, the QR code of an order in
 * delivery, and failed or refused answers. Results reach the list by hand through Robolectric's
 * shadow, as the test runs each activity on its own.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The detail is opened as the orders list opens it (FragmentPage2Test's helpers, which also fix the time zone). */
public class DdxqActivityTest extends WithBackend {

	/**
	 * Restarting the backend before each test brings back the seeded orders, since the tests
	 * confirm, cancel and deliver them.
	 */
	@Before
	public void freshBackend() throws Exception {
		stopBackend();
		startBackend();
	}

	/**
	 * Performs a click on the given position of tab index's list and checks that the next started
	 * intent targets DdxqActivity.
	 */
	static Intent clickItem(ViewPager pager, int index, int position) throws Exception {
		FragmentPage2Test.list(pager, index).performItemClick(null, position, 0);
		Intent next = nextStarted();
		assertEquals(DdxqActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The detail counts as ready once its loading overlay is GONE.
	 */
	static DdxqActivity openDetail(Intent intent) throws Exception {
		DdxqActivity detail = open(DdxqActivity.class, intent);
		waitUntil(() -> detail.findViewById(R.id.loading_lay).getVisibility() == View.GONE);
		return detail;
	}

	/**
	 * Returns the texts of the whole window as one list string such as [a, b, c], which the tests
	 * compare whole, by prefix or suffix, or by pattern.
	 */
	static String detailTexts(DdxqActivity detail) {
		return texts(detail.getWindow().getDecorView()).toString();
	}

	/** Taps the detail's button, then 确定 on its popup, and waits for the answer's toast. */
	static void act(DdxqActivity detail, int button, String question, String told) throws Exception {
		detail.findViewById(button).performClick();
		FragmentPage2Test.popup(question).getContentView().findViewById(R.id.queren).performClick();
		waitForToast(told);
	}

	/** The list's screen takes the detail's result back, as Android hands it to the fragment that asked. */
	static void handBack(ViewPager pager, Intent started, DdxqActivity detail, int resultCode) {
		// Checks that the detail set this result code and is finishing. It then delivers that
		// result, with the intent that started the detail, to the activity holding the pager.
		ShadowActivity shadow = shadowOf(detail);
		assertEquals(resultCode, shadow.getResultCode());
		assertTrue(detail.isFinishing());
		shadowOf((Activity) pager.getContext()).receiveResult(started, resultCode, shadow.getResultIntent());
	}

	@Test
	public void anItemOpensTheDetailWhoseConfirmHandsTheResultBackToTheList() throws Exception {
		ViewPager pager = FragmentPage2Test.openOrders();
		// Row 9 of tab 0 carries order id 3 and the token the list was opened with.
		Intent started = clickItem(pager, 0, 9);
		assertEquals("3", started.getStringExtra("id"));
		assertEquals(token(), started.getStringExtra("token"));
		DdxqActivity detail = openDetail(started);
		assertEquals("[订单详情, 待确认, 202505040003, 2025/05/04 09:00:00下单, 2025/05/04 09:30:00货到付款, 收货人：, 王强, 13900139003, "
				+ "广东省广州市天河区体育西路5号, 批发商, 鑫源副食批发部, 含运费:￥0.00, (原价:￥30.0), 订单总额:￥30.0, 实收:￥30.00, 商品清单, "
				+ "麦香夹心饼干, 单位:包, ￥5.00, *6, 取消订单, 确认订单]", detailTexts(detail));
		act(detail, R.id.button2, "确认订单么?", "确认订单成功");
		// Confirming hands back code 3. After 600 ms of looper time, tab 0's reloaded rows show
		// order 3 with its next status.
		handBack(pager, started, detail, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(() -> FragmentPage2Test.rows(pager, 0).toString().contains(", 3 待发货 "));
	}

	@Test
	public void cancelAndDeliverInTheDetailReloadTheirTabs() throws Exception {
		ViewPager pager = FragmentPage2Test.openOrders();
		// Tab 1 lists two orders. Cancelling the first hands back code 2, and the tab's rows then
		// reload to the expected text.
		FragmentPage2Test.selectTab(pager, 1);
		waitUntil(() -> FragmentPage2Test.rows(pager, 1).size() == 2);
		Intent started = clickItem(pager, 1, 0);
		DdxqActivity detail = openDetail(started);
		assertTrue(detailTexts(detail).endsWith("*30, 取消订单]"));
		act(detail, R.id.button1, "确定取消该订单吗?", "取消订单成功");
		handBack(pager, started, detail, 2);
		FragmentPage2Test.waitForRows(pager, 1, "1 待付款  - btn_quxiao");

		// Tab 3 also lists two orders. Delivering the first hands back code 4, and its row reloads
		// with the confirmed time and two buttons.
		FragmentPage2Test.selectTab(pager, 3);
		waitUntil(() -> FragmentPage2Test.rows(pager, 3).size() == 2);
		started = clickItem(pager, 3, 0);
		DdxqActivity delivered = openDetail(started);
		assertTrue(detailTexts(delivered).endsWith("取消订单, 确认发货]"));
		act(delivered, R.id.button2, "确认发货么?", "确认发货成功");
		handBack(pager, started, delivered, 4);
		FragmentPage2Test.waitForRows(pager, 3, "4 待发货 05/05 09:30已确认 btn_querenfahuo btn_quxiao");
	}

	@Test
	public void textsAndTotalsFollowTheStatus() throws Exception {
		ViewPager pager = FragmentPage2Test.openOrders();
		// Row 6 of tab 0 is a finished order with three discounts and two gifts. The original
		// 130.0 less 3.60, 3.40 and 5.00 gives 118.0, with the 8.00 freight shown as included. A
		// finished order shows no QR button.
		DdxqActivity done = openDetail(clickItem(pager, 0, 6));
		assertEquals("[订单详情, 已完成, 202505070006, 2025/05/07 09:00:00下单, 2025/05/07 09:30:00已完成, 收货人：, 王强, 13900139003, "
				+ "广东省广州市天河区体育西路5号, 批发商, 鑫源副食批发部, 商品折扣, -￥3.60, 品牌折扣, -￥3.40, 店铺折扣, -￥5.00, 品牌满赠, 麦香虾条1包, "
				+ "店铺满赠, 清泉矿泉水1箱, 含运费:￥8.00, (原价:￥130.0), 订单总额:￥118.0, 实收:￥118.00, 商品清单, 清泉矿泉水, 箱(24瓶), ￥26.00, *2, "
				+ "麦香苏打饼干, 单位:包, ￥8.50, *4, 洁云卷纸, 单位:包, ￥12.00, *3]", detailTexts(done));
		assertFalse(done.findViewById(R.id.qrcode).isShown());
		// Row 1 of tab 2 is paid online. Its total of 125.0 includes 5.00 freight, and confirm is
		// its last button.
		DdxqActivity online = openDetail(clickItem(pager, 2, 1));
		assertTrue(detailTexts(online).matches("\\[订单详情, 待确认, 202505030002, .*, 2025/05/03 09:30:00线上支付, .*"
				+ "含运费:￥5.00, \\(原价:￥125.0\\), 订单总额:￥125.0, 实收:￥125.00, .*, 确认订单\\]"));
		// A cancelled order shows its cancel time and ends with its last item's count, with no
		// action buttons after it.
		DdxqActivity cancelled = openDetail(clickItem(pager, 6, 0));
		assertTrue(detailTexts(cancelled).matches("\\[订单详情, 已取消, .*2025/05/11 09:30:00已取消, .*, \\*4\\]"));
	}

	@Test
	public void theCallButtonDialsTheBuyer() throws Exception {
		// The call button starts ACTION_DIAL with a tel: URI built from the buyer's number.
		DdxqActivity detail = openDetail(clickItem(FragmentPage2Test.openOrders(), 0, 9));
		detail.findViewById(R.id.right).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900139003", dial.getDataString());
	}

	@Test
	public void anOrderBeingDeliveredShowsTheQrCodeOfItsId() throws Exception {
		DdxqActivity detail = openDetail(clickItem(FragmentPage2Test.openOrders(), 4, 0));
		assertTrue(detailTexts(detail).startsWith("[订单详情, 配送中, 202505060005"));
		View button = detail.findViewById(R.id.qrcode);
		assertTrue(button.isShown());
		button.performClick();
		// The popup's image is read back into an int pixel array and decoded with ZXing's QR
		// reader. Its text must be the order id 5 followed by a fixed suffix.
		ImageView qr = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qrcode);
		Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals("5confirmGood", new QRCodeReader().decode(read).getText());
	}

	/** Hands the detail's handler an answer, as its call's thread does. */
	static void answer(DdxqActivity detail, String handler, String result) {
		Message message = new Message();
		message.getData().putString("result", result);
		ReflectionHelpers.<Handler>getField(detail, handler).dispatchMessage(message);
	}

	@Test
	public void aNullTokenIsToldAsAFailureAndTheDetailStays() throws Exception {
		ViewPager pager = FragmentPage2Test.openOrders();
		// The event says success but the token is null, and each handler must still toast its
		// failure text.
		String refused = "{\"event\":\"200\",\"obj\":{\"token\":null}}";
		DdxqActivity confirming = openDetail(clickItem(pager, 2, 0));
		confirming.findViewById(R.id.button1).performClick();
		answer(confirming, "qxHandler", refused);
		assertEquals("取消订单失败", ShadowToast.getTextOfLatestToast());
		confirming.findViewById(R.id.button2).performClick();
		answer(confirming, "qrddHandler", refused);
		assertEquals("确认订单失败", ShadowToast.getTextOfLatestToast());
		assertFalse(confirming.isFinishing());
		DdxqActivity delivering = openDetail(clickItem(pager, 3, 0));
		delivering.findViewById(R.id.button2).performClick();
		answer(delivering, "qrddHandler", refused);
		assertEquals("确认发货失败", ShadowToast.getTextOfLatestToast());
		assertFalse(delivering.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(delivering).getResultCode());
	}

	@Test
	public void aRefusedMoveAndAFailedLoadAreToldAndNothingIsHandedBack() throws Exception {
		ViewPager pager = FragmentPage2Test.openOrders();
		DdxqActivity detail = openDetail(clickItem(pager, 2, 1));
		// Order 2 is moved on through the backend first, so the confirm that the open screen still
		// offers is refused with the server's message.
		post("c=w_order&a=receive", "id=2&group=2&token=" + token());
		act(detail, R.id.button2, "确认订单么?", "订单状态不允许此操作");
		assertFalse(detail.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
		// Answering the same question's popup with quxiao closes it.
		FragmentPage2Test.popup("确认订单么?").getContentView().findViewById(R.id.quxiao).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		Intent started = clickItem(pager, 0, 9);
		// Points the app at a server address where no answer comes; the finally block restores the
		// backend's url for the later tests.
		System.setProperty("fenvira.server", "http://127.0.0.1:1");
		try {
			DdxqActivity failed = openDetail(started);
			waitForToast("网络错误");
			assertEquals("", ((TextView) failed.findViewById(R.id.status)).getText().toString());
		} finally {
			System.setProperty("fenvira.server", backend.url());
		}
	}
}
