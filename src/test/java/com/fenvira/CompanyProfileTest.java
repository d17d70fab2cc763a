/*
 * Tests the shop description screen reached from the main tabs' profile tab. It covers saving an
 * edited text through a confirm popup, the 1000-character cap, the refusal of empty text, and the
 * back button's popup. desp() reads the stored description straight from the backend, so each
 * check compares the screen with the server.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CompanyProfileTest extends WithBackend {

	/**
	 * Asks the backend for group 2's description and returns obj.desp from the JSON answer.
	 */
	static String desp() throws Exception {
		return post("c=w_WholesaleInfo&a=getDesp", "group=2&token=" + token()).getJSONObject("obj").getString("desp");
	}

	/**
	 * Clicking the profile tab starts CompanyProfile. The helper then waits until the field shows
	 * the stored description, so the screen's load has landed before a test types.
	 */
	static CompanyProfile openFromMainTabs() throws Exception {
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token()));
		main.findViewById(R.id.tab_profile).performClick();
		CompanyProfile profile = open(CompanyProfile.class, nextStarted());
		String saved = desp();
		waitUntil(() -> saved.equals(((EditText) profile.findViewById(R.id.cpet)).getText().toString()));
		return profile;
	}

	/** Clicks a title button and answers its confirm popup (after checking its question). */
	static void confirm(CompanyProfile profile, int button, String question, int answer) {
		profile.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(question, ((TextView) popup.getContentView().findViewById(R.id.zhang)).getText().toString());
		popup.getContentView().findViewById(answer).performClick();
	}

	@Test
	public void editedDescriptionIsSavedAndTheMainTabsReturn() throws Exception {
		CompanyProfile profile = openFromMainTabs();
		((EditText) profile.findViewById(R.id.cpet)).setText("主营粮油副食，满300元免费送货。");
		confirm(profile, R.id.cpok, "确认修改店铺介绍吗?", R.id.queren);
		waitForToast("信息更新成功");
		Intent next = nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The main tabs are started again with the same token the screen was opened with.
		assertEquals(token(), next.getStringExtra("token"));
		assertEquals("主营粮油副食，满300元免费送货。", desp());
	}

	@Test
	public void lengthCapEmptyTextAndBackAreChecked() throws Exception {
		CompanyProfile profile = openFromMainTabs();
		EditText text = (EditText) profile.findViewById(R.id.cpet);
		String saved = desp();
		// This is 1001 copies of one character; the field ends with exactly 1000 and the cap
		// message is toasted.
		text.setText(new String(new char[1001]).replace('\0', '货'));
		assertEquals("公司介绍不能超过1000字", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, text.length());

		text.setText("");
		confirm(profile, R.id.cpok, "确认修改店铺介绍吗?", R.id.queren);
		assertEquals("公司介绍不能为空", ShadowToast.getTextOfLatestToast());
		// Empty text is refused with its own toast, so the backend still holds the earlier
		// description.
		assertEquals(saved, desp());

		// Answering the back popup with quxiao leaves the screen open; only queren finishes it.
		confirm(profile, R.id.cpback, "确认取消修改吗?", R.id.quxiao);
		assertFalse(profile.isFinishing());
		confirm(profile, R.id.cpback, "确认取消修改吗?", R.id.queren);
		assertTrue(profile.isFinishing());
	}
}
