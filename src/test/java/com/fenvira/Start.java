/*
 * Runs the launcher flow outside a test suite. main starts a backend unless fenvira.server is
 * already set, runs the nested Robolectric test through JUnitCore, prints any failure traces,
 * stops only the backend it started and exits. Run.start shows the login screen and, when
 * fenvira.user is set, logs in, opens the started MainTabActivity and shows goods, then orders.
 * settle waits between steps, and show prints a screen's visible texts and saves its drawing.
 */
package com.fenvira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * The start command's host (README): runs the launcher under Robolectric against the backend
 * stand-in (started here unless -Dfenvira.server names one), prints the texts on each screen and
 * writes it as a PNG under target/. With -Dfenvira.user and -Dfenvira.password it logs in with
 * them and shows the main tabs: goods, then orders; a refused login prints the screen's latest toast.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		Backend backend = null;
		// An unset or empty property both mean that no server was named.
		if (System.getProperty("fenvira.server", "").isEmpty()) {
			// Port 0 is passed, and the property is set from url(), so the app reaches whatever
			// port the backend reports.
			backend = Backend.start(0);
			System.setProperty("fenvira.server", backend.url());
		}
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (backend != null) {
			backend.stop();
		}
		// The exit status is 0 when the run passed and 1 after any failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			show(login, "login");
			String user = System.getProperty("fenvira.user", "");
			if (user.isEmpty()) {
				return;
			}
			((EditText) login.findViewById(R.id.username)).setText(user);
			((EditText) login.findViewById(R.id.password)).setText(System.getProperty("fenvira.password", ""));
			login.findViewById(R.id.login).performClick();
			settle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// When no activity was started, the login was refused or failed, and the latest toast,
			// if any, says why.
			if (next == null) {
				String toast = ShadowToast.getTextOfLatestToast();
				if (toast != null) {
					System.out.println("(toast) " + toast);
				}
				return;
			}
			Activity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
			settle();
			show(main, "goods");
			main.findViewById(R.id.tab_orders).performClick();
			settle();
			show(main, "orders");
		}
	}

	/** Lets the calls the screen started answer, running what they hand to the UI thread. */
	static void settle() throws Exception {
		WithBackend.waitUntil(WithBackend::settled);
	}

	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==");
		print(root);
		// The bitmap takes the decor view's laid-out size; a view with width or height 0 would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(target/" + name + ".png)");
	}

	static void print(View view) {
		// Invisible and gone views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Password fields print asterisks instead of their text; an empty field prints its
			// hint in brackets, or nothing when it has no hint.
			if (text.getTransformationMethod() instanceof PasswordTransformationMethod && text.length() > 0) {
				System.out.println("******");
			} else if (text.length() > 0) {
				System.out.println(text.getText());
			} else if (text.getHint() != null) {
				System.out.println("[" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
