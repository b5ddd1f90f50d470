/*
 * Launches the app twice in one test and saves a picture of each screen: run() follows every
 * activity App.next reports, tapping past the intro screen, until a TabActivity arrives, then
 * waits for the home feed to fill. The counter n spans both runs, so file names keep capture
 * order.
 */
package com.solvonex;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.ListView;
import com.solvonex.m.IntroduceActivity;
import com.solvonex.m.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the replacement server, installs the app and launches it from
 * the launcher as Android does, follows each screen it starts to the home tab, then launches it a
 * second time (startup ad), and writes a PNG of each screen to target/screens/.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private int n;

	private void shot(Activity a) throws Exception {
		App.advance(500); // lets image fade-ins finish
		// The %02d prefix gives names such as 03-IntroduceActivity, which sort in capture order up
		// to 99 shots.
		App.shot(a, String.format("%02d-%s", ++n, a.getClass().getSimpleName()));
	}

	private void run() throws Exception {
		Activity a = App.launch();
		shot(a);
		while (!((a = App.next(10000)) instanceof TabActivity)) {
			// A condition that is never true just lets 1.5 s of app time pass before the shot.
			App.waitFor(() -> false, 1500);
			shot(a);
			if (a instanceof IntroduceActivity) {
				a.findViewById(R.id.go_now).performClick();
			}
		}
		final Activity home = ((TabActivity) a).getCurrentActivity();
		final ListView feed = (ListView) home.findViewById(R.id.new_home_lstview);
		App.waitFor(() -> feed.getCount() > 1, 10000);
		App.waitFor(() -> false, 2000);
		shot(a);
		a.finish();
	}

	@Test
	public void start() throws Exception {
		App.install();
		run();
		run();
	}
}
