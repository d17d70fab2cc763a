/*
 * Tests the promotion editor opened from a row's swipe menu on the promotions list. It checks that
 * the form is filled from the row, that a saved edit shows in both the list and the backend, and
 * that each validation message is told in turn. It also checks that a stored start date of 0 is
 * refused. Typing, date picking, saving and toast checks come from AddPromotionTest.
 */
package com.fenvira;

import static com.fenvira.AddPromotionTest.pickDate;
import static com.fenvira.AddPromotionTest.tells;
import static com.fenvira.AddPromotionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class EditPromotionTest extends WithBackend {

	@Test
	public void editsTheRowSwipedAndTheListShowsIt() throws Exception {
		String token = token();
		ActivityController<Promotion> screen = PromotionTest.openPromotions(token);
		ListView list = (ListView) screen.get().findViewById(R.id.promotion_list);
		EditPromotion edit = editRow(screen, list, 0);
		// Row 0 has both a discount and a gift. The seeded date range is split into its start and
		// end fields by turning its 至 separator into the field labels.
		assertEquals("[全店促销, 保存, 折扣, 95.0, %, 满, 200, 元 赠, 清泉矿泉水1箱, 开始时间, " + PromotionTest.SEEDED_DAYS.replace("至", ", 结束时间, ") + "]",
				texts(edit.getWindow().getDecorView()).toString());
		assertTrue(((AnimCheckBox) edit.findViewById(R.id.isdiscount)).isChecked() && ((AnimCheckBox) edit.findViewById(R.id.isdonate)).isChecked());

		// 85 typed as a percentage shows as 8.5 in the list and is stored as a discount of 0.85.
		type(edit, R.id.discount, "85");
		pickDate(edit, R.id.endts, 2030, 6, 30);
		AddPromotionTest.saved(screen, edit, "修改成功");
		waitUntil(() -> texts(list.getChildAt(0)).contains("8.5折"));
		assertEquals("[全店促销, 8.5折, 满￥200赠清泉矿泉水1箱, " + PromotionTest.day(1746057600) + "至2030-06-30]", texts(list.getChildAt(0)).toString());
		assertEquals("0.85", PromotionTest.promotion(token, "1").getString("discount"));
	}

	@Test
	public void eachCheckTellsItsMessageAndAPromotionGoneIsTold() throws Exception {
		String token = token();
		ActivityController<Promotion> screen = PromotionTest.openPromotions(token);
		ListView list = (ListView) screen.get().findViewById(R.id.promotion_list);
		EditPromotion edit = editRow(screen, list, 1);
		assertEquals("[品牌促销, 保存, 促销品牌, 麦香, 折扣, 90.0, %, 满, , 元 赠, , 开始时间, " + PromotionTest.SEEDED_DAYS.replace("至", ", 结束时间, ") + "]",
				texts(edit.getWindow().getDecorView()).toString());
		assertFalse(((AnimCheckBox) edit.findViewById(R.id.isdonate)).isChecked());

		// An end date of 2025-04-30 is refused as a wrong time. Each later check runs with the
		// previous problem fixed, so the messages follow the screen's order of checks.
		pickDate(edit, R.id.endts, 2025, 4, 30);
		tells(edit, "促销时间错误");
		pickDate(edit, R.id.endts, 2031, 1, 1);
		type(edit, R.id.discount, "");
		tells(edit, "折扣率不能为空");
		type(edit, R.id.discount, "100");
		tells(edit, "折扣率为0到100之间");
		// Unticking discount and ticking gift with both fields empty fails first. A quota of 0
		// fails next, and unticking gift then leaves no kind of promotion.
		edit.findViewById(R.id.isdiscount).performClick();
		edit.findViewById(R.id.isdonate).performClick();
		tells(edit, "满赠信息不能为空");
		type(edit, R.id.quota, "0");
		type(edit, R.id.donate, "纸巾1包");
		tells(edit, "满赠金额必须大于0");
		edit.findViewById(R.id.isdonate).performClick();
		tells(edit, "至少选择一种促销");

		edit.findViewById(R.id.isdiscount).performClick();
		type(edit, R.id.discount, "80");
		// The promotion is deleted on the backend behind the open screen, so the save is refused
		// with the server's message and the editor stays.
		post("c=w_BrandPromotion&a=delete", "id=2&group=2&token=" + token);
		tells(edit, "促销不存在");
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aPromotionStoredWithoutADateIsToldItsTimeIsWrong() throws Exception {
		ListView list = (ListView) PromotionTest.openPromotions(token()).get().findViewById(R.id.promotion_list);
		waitUntil(() -> list.getChildCount() > 0);
		PromotionTest.swipeAndTap(list, 0, 180);
		Intent started = nextStarted();
		// The row's obj extra is reopened with begints set to 0, the way a promotion stored
		// without a date would arrive.
		String obj = new JSONObject(started.getStringExtra("obj")).put("begints", "0").toString();
		tells(open(EditPromotion.class, new Intent(started).putExtra("obj", obj)), "促销时间错误");
	}

	/** Opens EditPromotion from the 编辑 item of a row's swipe menu, the list stopping meanwhile. */
	static EditPromotion editRow(ActivityController<Promotion> screen, ListView list, int row) throws Exception {
		waitUntil(() -> list.getChildCount() > row);
		PromotionTest.swipeAndTap(list, row, 180);
		EditPromotion edit = open(EditPromotion.class, nextStarted());
		// The list screen is paused and stopped the way Android does when another activity covers
		// it.
		screen.pause().stop();
		return edit;
	}
}
