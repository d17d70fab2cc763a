/*
 * Shows a fixed page and closes it when either the back view or its surrounding layout is tapped;
 * both share one listener.
 */
package com.fenvira;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 条码没有对应的商品
 */
public class ScannullActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scannull);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.back).setOnClickListener(back);
		findViewById(R.id.backlayout).setOnClickListener(back);
	}
}
