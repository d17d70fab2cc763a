/*
 * Tests the login screen under Robolectric against the backend: the launcher entry and hints, a
 * successful login that hands its token to the main tabs, the toasts for empty, wrong and
 * unreachable logins, and saved credentials filling the form again. typeAndLogin builds a fresh
 * LoginActivity, fills both fields and taps login, returning the activity so a test can check
 * whether it finishes.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TabHost;

import com.fenvira.Utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends WithBackend {

	static LoginActivity typeAndLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void launcherOpensTheLoginForm() throws Exception {
		// setPackage limits the query to this app, so get(0) is its launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.fenvira");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.username);
		EditText password = (EditText) login.findViewById(R.id.password);
		assertTrue(user.isShown() && password.isShown());
		assertEquals("用户名", user.getHint().toString());
		assertEquals("密码", password.getHint().toString());
	}

	@Test
	public void logInOpensTheMainTabsWithTheToken() throws Exception {
		LoginActivity login = typeAndLogin(USER, PASSWORD);
		Intent next = nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The started intent carries the same token that token() gives.
		assertEquals(token(), next.getStringExtra("token"));
		assertTrue(login.isFinishing());
		MainTabActivity main = open(MainTabActivity.class, next);
		TabHost goods = (TabHost) main.findViewById(R.id.tabhost); // its TabWidget comes with getClass's answer
		waitUntil(() -> goods.getTabWidget() != null && goods.getTabWidget().getTabCount() == 6);
		// The goods tab titles come from the backend's answer, so they are read only after the six
		// tabs are there.
		assertEquals("[全部, 酒水饮料, 休闲食品, 日用百货, 下架, 促销商品]", texts(goods.getTabWidget()).toString());
	}

	@Test
	public void emptyFieldsRefusedPasswordAndNoNetworkAreTold() throws Exception {
		typeAndLogin(USER, "");
		// An empty password is refused without waiting on a request, so this toast is read at
		// once; the wrong password below needs waitForToast.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		typeAndLogin(USER, "654321");
		waitForToast("用户名或密码错误");
		// An address with no listener makes the login request fail, which must produce the network
		// error toast.
		System.setProperty("fenvira.server", "http://127.0.0.1:1");
		try {
			typeAndLogin(USER, PASSWORD);
			waitForToast("网络错误");
		} finally {
			System.setProperty("fenvira.server", backend.url());
		}
		// None of the three refused attempts started another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void savedUserAndPasswordFillTheForm() throws Exception {
		// A successful login stores both the user and the password, so a new form opens filled;
		// once only the password key is removed, the user stays and the password is empty.
		typeAndLogin(USER, PASSWORD);
		nextStarted();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.password)).getText().toString());
		SPUtils.remove(again, "password");
		LoginActivity afterRemoval = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((EditText) afterRemoval.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) afterRemoval.findViewById(R.id.password)).getText().toString());
	}
}
