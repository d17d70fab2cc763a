package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends WithBackend {

	@Test
	public void launcherOpensTheLoginForm() throws Exception {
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
}
