/*
 * Tests the change-password screen, reached by tapping the password tab of a main-tabs screen
 * opened with the class's session token. change fills the old, new and confirm fields and taps
 * confirm, while login posts straight to the backend and returns its event code. One test changes
 * the password and checks that the screen finishes into a login screen with the username kept and
 * the password empty, and that the backend now takes only the new password. The other walks
 * through each local check and then a wrong old password.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Updpwd2ActivityTest extends WithBackend {

	static Updpwd2Activity openFromMainTabs() throws Exception {
		MainTabActivity main = open(MainTabActivity.class, withToken(MainTabActivity.class, token()));
		main.findViewById(R.id.tab_password).performClick();
		return open(Updpwd2Activity.class, nextStarted());
	}

	static void change(Updpwd2Activity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(fresh);
		((EditText) screen.findViewById(R.id.confirm_newpassword)).setText(again);
		screen.findViewById(R.id.confirm_xg).performClick();
	}

	/**
	 * Going around the UI makes the answer depend only on what the backend stored.
	 */
	static String login(String password) throws Exception {
		return post("c=login&a=dologin", "username=" + USER + "&password=" + password + "&group=2").getString("event");
	}

	@Test
	public void changedPasswordIsSavedForgottenAndLogsIn() throws Exception {
		LoginActivityTest.typeAndLogin(USER, PASSWORD);
		// Consumes the main-tabs intent from the login so that the next nextStarted returns the
		// one started by the password tab.
		nextStarted();
		Updpwd2Activity screen = openFromMainTabs();
		change(screen, PASSWORD, "abc12345", "abc12345");
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(USER, ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		// 200 for the new password and 401 for the old one show that the change was stored and the
		// old password was dropped.
		assertEquals("200", login("abc12345"));
		assertEquals("401", login(PASSWORD));
	}

	@Test
	public void eachCheckAndAWrongOldPasswordAreTold() throws Exception {
		Updpwd2Activity screen = openFromMainTabs();
		// Each call trips one check in turn: an empty confirm, five characters, differing new
		// entries, then new equal to old; those toasts appear without a backend call, so they are
		// read at once.
		change(screen, PASSWORD, "abc12345", "");
		assertEquals("密码填写不全", ShadowToast.getTextOfLatestToast());
		change(screen, PASSWORD, "abc12", "abc12");
		assertEquals("密码长度不小于6位", ShadowToast.getTextOfLatestToast());
		change(screen, PASSWORD, "abc12345", "abc12346");
		assertEquals("新密码填写不一致", ShadowToast.getTextOfLatestToast());
		change(screen, PASSWORD, PASSWORD, PASSWORD);
		assertEquals("新老密码不能相同", ShadowToast.getTextOfLatestToast());
		// Only this entry passes every local check and goes to the backend, so its toast has to be
		// waited for, and the screen must stay open.
		change(screen, "1234567", "abc12345", "abc12345");
		waitForToast("原密码错误");
		assertFalse(screen.isFinishing());
	}
}
