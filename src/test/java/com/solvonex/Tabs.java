/*
 * Groups four empty shadows; @Implements alone makes Robolectric use them for the named framework
 * classes, while extending ShadowActivity or ShadowViewGroup keeps those shadows' inherited
 * behaviour.
 */
package com.solvonex;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The app's host: Robolectric fakes TabHost, its TabSpec, TabActivity and ActivityGroup with shadows
 * that keep tabs of their own outside the layout. These shadows replace them and implement nothing,
 * so Android's own code runs (robolectric.properties names them); {@link ShadowLocalActivityManager}
 * starts the tab activities.
 */
public final class Tabs {
	/**
	 * Holds only nested shadows, so it is never instantiated.
	 */
	private Tabs() {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Activity extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
