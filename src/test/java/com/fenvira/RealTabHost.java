package com.fenvira;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: lets TabHost run its own code under Robolectric (robolectric.properties names
 * these), whose stock shadows put tab indicators in the TabHost itself and never select the first tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
