/*
 * Drives the Ceshi screen under Robolectric. It taps the switch with real touch events and clicks
 * the animated check box, checking that each one toggles and toggles back. It also checks that the
 * switch's off state comes back from a saved-state bundle that was written through a Parcel.
 */
package com.fenvira;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CeshiTest extends WithBackend {

	/**
	 * Sends a down and an up at the same point 50 ms apart and lets the main looper run one second
	 * of queued work. It then draws twelve frames so the switch's animation can finish before its
	 * state is read.
	 */
	static void tap(SwitchView view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the screen's frames: the switch's animation advances each time it is drawn
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 12; frame++) {
			view.draw(canvas);
		}
	}

	@Test
	public void switchStartsOnAndTogglesAndCheckBoxToggles() {
		Ceshi ceshi = Robolectric.buildActivity(Ceshi.class).setup().get();
		SwitchView view = (SwitchView) ceshi.findViewById(R.id.view_switch);
		assertTrue(view.isOpened());
		tap(view);
		assertFalse(view.isOpened());
		tap(view);
		assertTrue(view.isOpened());
		AnimCheckBox box = (AnimCheckBox) ceshi.findViewById(R.id.checkbox);
		boolean before = box.isChecked();
		box.performClick();
		assertTrue(box.isChecked() != before);
		box.performClick();
		assertTrue(box.isChecked() == before);
	}

	@Test
	public void switchStateSurvivesTheProcess() {
		ActivityController<Ceshi> first = Robolectric.buildActivity(Ceshi.class).setup();
		tap((SwitchView) first.get().findViewById(R.id.view_switch));
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		Parcel parcel = Parcel.obtain(); // as the system keeps it while the process is gone
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Building with the bundle read back from the parcel hands it to the new activity as its
		// saved state, so the switch must come back off, as the single tap left it.
		Ceshi again = Robolectric.buildActivity(Ceshi.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
		assertFalse(((SwitchView) again.findViewById(R.id.view_switch)).isOpened());
	}
}
