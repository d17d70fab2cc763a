/*
 * Shows a layout with a SwitchView opened at start and an AnimCheckBox, and wires the switch's
 * state callbacks so the switch toggles itself to the requested state.
 */
package com.fenvira;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Ceshi extends Activity {
	private AnimCheckBox checkbox;
	private SwitchView viewSwitch;
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ceshi);
	    viewSwitch = (SwitchView) findViewById(R.id.view_switch);
	    viewSwitch.setOpened(true);
	    listener();
	    checkbox=(AnimCheckBox)findViewById(R.id.checkbox);
	}
	private void listener() {
		viewSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				// Turning on is applied after a 10 ms delay posted to the view, while turning off
				// is applied at once.
				viewSwitch.postDelayed(new Runnable() {
					@Override
					public void run() {
						viewSwitch.toggleSwitch(true);
					}
				}, 10L);
			}
			@Override
			public void toggleToOff(View view) {
				viewSwitch.toggleSwitch(false);
			}
		});
	}
}
