/*
 * Stand-in for the Umeng push SDK's PushAgent, written for this project from the app's calls.
 * It does no push at all: getInstance(Context) hands back one shared object and
 * onAppStart() does nothing. It only exists so the screens that call it compile and run.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** No push service here: nothing to start. */
	public void onAppStart() {
	}
}
