/*
 * Drives the reset-password screen under Robolectric against the per-class backend from
 * WithBackend. openFor starts the screen with a username extra, and reset fills both password
 * fields and taps confirm. One test reaches the screen through the login screen's forgot-password
 * link, resets, then logs in with the new password; the other checks the toasts for a too-short
 * entry, a mismatch and an unknown user.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class Updpwd1ActivityTest extends WithBackend {

	static Updpwd1Activity openFor(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Updpwd1Activity.class);
		intent.putExtra("key_username", user);
		return open(Updpwd1Activity.class, intent);
	}

	/**
	 * Both fields are overwritten before every tap, so repeated calls on one screen never see the
	 * previous pair; it does not wait, so a backend answer has to be awaited by the caller.
	 */
	static void reset(Updpwd1Activity screen, String password, String again) {
		((EditText) screen.findViewById(R.id.newpassword)).setText(password);
		((EditText) screen.findViewById(R.id.confirm_newpassword)).setText(again);
		screen.findViewById(R.id.confirm_xg).performClick();
	}

	@Test
	public void resetFromTheLoginScreenThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(USER);
		login.findViewById(R.id.forgetpwd).performClick();
		// The intent comes from the forgot-password click, so the screen gets whatever extras the
		// login screen put in rather than openFor's.
		reset(open(Updpwd1Activity.class, nextStarted()), "xyz98765", "xyz98765");
		waitForToast("修改密码成功");
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivityTest.typeAndLogin(USER, "xyz98765");
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shortDifferingAndRefusedEntriesAreTold() throws Exception {
		Updpwd1Activity screen = openFor(USER);
		// Five characters fail the length check locally, so the toast is already there and can be
		// read without waiting.
		reset(screen, "xyz98", "xyz98");
		assertEquals("密码长度不小于6位", ShadowToast.getTextOfLatestToast());
		reset(screen, "xyz98765", "xyz98766");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// A username the backend does not know.
		reset(openFor("13900000000"), "xyz98765", "xyz98765");
		waitForToast("用户不存在");
		assertFalse(ShadowToast.showedToast("修改密码成功"));
	}
}
