package com.solvonex;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host: Android's LocalActivityManager starts a TabActivity's tab activities through the
 * ActivityThread, which Robolectric does not run. This one starts them as embedded children of the
 * group the way it does (parent, embedded id, only the current one resumed) and hands their windows
 * to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;

	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	private String current;
	private boolean resumed;

	private Activity parent() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> c = children.get(id);
		if (current != null && !current.equals(id) && resumed) {
			children.get(current).pause();
		}
		if (c == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			c = Robolectric.buildActivity(cls, intent);
			children.put(id, c);
			c.create();
			ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent());
			Shadows.shadowOf(c.get()).setParent(parent());
			ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
			c.start().postCreate((Bundle) null);
			current = id;
			if (resumed) {
				c.resume().postResume();
			}
		} else if (!id.equals(current)) {
			current = id;
			if (resumed) {
				c.resume();
			}
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : children.get(current).get();
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = children.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			children.get(current).resume().postResume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (current != null) {
			children.get(current).pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> c : children.values()) {
			c.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : children.values()) {
			c.destroy();
		}
		children.clear();
		current = null;
	}
}
