package com.fenvira;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvira.http.PostHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * Base of the app's tests: one backend stand-in per test class on a free port, which PostHttp is
 * pointed at, and waits that idle the main looper while the pool threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WithBackend {
	static final String USER = "13800138000";
	static final String PASSWORD = "123456";
	static Backend backend;
	private static String token;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start(0);
		token = null;
		System.setProperty("fenvira.server", backend.url());
	}

	@AfterClass
	public static void stopBackend() {
		System.clearProperty("fenvira.server");
		backend.stop();
	}

	/**
	 * Lets the calls that the test's screens started answer and their answers land, so that none
	 * reaches the main looper after the test's sandbox is gone.
	 */
	@After
	public void settle() throws Exception {
		waitUntil(WithBackend::settled);
	}

	/** Whether no thread of the app's pools or of the image loader runs a task and the main looper is idle. */
	static boolean settled() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String name = thread.getKey().getName();
			if ((name.startsWith("pool-") || name.equals("ImageLoader"))
					&& !Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("getTask"))) {
				return false;
			}
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Posts a form straight to the stand-in, as the app's calls do, and returns its answer. */
	static JSONObject post(String call, String form) throws Exception {
		return new JSONObject(PostHttp.RequstPostHttp("https://203.0.113.10/web/index.php?m=app&app=wholesale&" + call, form));
	}

	/** Logs in with the seeded account once per test class and returns the session token. */
	static String token() throws Exception {
		if (token == null) {
			token = post("c=login&a=dologin", "username=" + USER + "&password=" + PASSWORD + "&group=2").getJSONObject("obj").getString("token");
		}
		return token;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent withToken(Class<?> screen, String token) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("token", token);
	}

	/** Waits for the next activity the app starts. */
	static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the visible TextViews under a view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
