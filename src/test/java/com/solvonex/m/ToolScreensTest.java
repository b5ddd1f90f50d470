/*
 * Drives the location setting, the collage canvas, the link reader and the coupon copy screen
 * under Robolectric, using the App helpers to launch, idle and advance the main looper. The two
 * setting tests first reach the home tab with a simulated fix, then check the static
 * JApplication.aMapLocation that the setting screen writes. The collage tests feed hand-made
 * touches to the canvas and read back its child views. Toast checks rely on ShadowToast, so a test
 * that asserts on a toast resets or reads it after the action that shows it.
 */
package com.solvonex.m;

import static com.solvonex.m.MatchesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.widget.SingleTouchView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The location setting, the collage, the link reader and the coupon copy, started by class as Android does. */
@RunWith(AppRunner.class)
public class ToolScreensTest {

	/** Launches the app on a phone that gets a location fix, and follows it to the home tab. */
	private static Activity homeWithAFix() throws Exception {
		App.install();
		Activity a = App.launch();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.958);
		fix.setLongitude(116.417);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix goes to the shadow LocationManager before idling, so the launch path
		// can see a position while it runs.
		shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		App.idle();
		// Follows each newly started activity until the tab host appears, tapping through the
		// intro screen when it shows up.
		while (!(a instanceof TabActivity)) {
			a = App.next(10000);
			if (a instanceof IntroduceActivity) {
				a.findViewById(R.id.go_now).performClick();
			}
		}
		Activity home = ((TabActivity) a).getCurrentActivity();
		final ListView feed = (ListView) home.findViewById(R.id.new_home_lstview);
		// Eight or more rows means the first page of the feed has loaded.
		assertTrue(App.waitFor(() -> feed.getCount() >= 8, 10000));
		return home;
	}

	private static void submit(Activity setting) {
		// The submit control is taken to be the last child of the form's root layout, so
		// reordering that layout changes which view this clicks.
		ViewGroup form = (ViewGroup) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	@Test
	public void aChosenCityReachesTheHomesReload() throws Exception {
		Activity home = homeWithAFix();
		final ListView feed = (ListView) home.findViewById(R.id.new_home_lstview);
		// The current adapter is kept so a reload can be recognised later as a different adapter
		// instance.
		final Object shown = feed.getAdapter();

		Activity setting = open(ZQSettingActivity.class);
		((Spinner) setting.findViewById(R.id.spinner1)).setSelection(1);
		App.idle();
		// Choosing the second spinner entry already rewrites the stored location, before anything
		// is submitted.
		assertEquals("天津", JApplication.aMapLocation.getCity());
		assertEquals("022", JApplication.aMapLocation.getCityCode());
		assertEquals(117.2, JApplication.aMapLocation.getLongitude(), 1e-9);
		// Clears earlier toasts so the later check sees only what the submit triggers.
		ShadowToast.reset();
		submit(setting);
		assertTrue(setting.isFinishing());

		// Two seconds later the home reloads its first page (asked for at the new position).
		App.advance(2000);
		assertTrue(ShadowToast.showedToast("定位成功，自动切换城市"));
		assertTrue(App.waitFor(() -> feed.getAdapter() != shown && feed.getCount() >= 8, 10000));
		// After the reload the stored position is still the chosen city's, not the simulated fix.
		assertEquals(39.13, JApplication.aMapLocation.getLatitude(), 1e-9);
	}

	@Test
	public void aTypedPositionWinsOverTheChosenCity() throws Exception {
		homeWithAFix();
		Activity setting = open(ZQSettingActivity.class);
		((TextView) setting.findViewById(R.id.editLon)).setText("121.47");
		((TextView) setting.findViewById(R.id.editLag)).setText("31.23");
		// Both coordinate fields are filled, so the submit uses them and the spinner choice is
		// ignored.
		submit(setting);
		assertEquals("自定义", JApplication.aMapLocation.getCity());
		assertEquals(121.47, JApplication.aMapLocation.getLongitude(), 1e-9);
		assertEquals(31.23, JApplication.aMapLocation.getLatitude(), 1e-9);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; each event is recycled after dispatch, and idling
		// then runs any work the view posted.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		App.idle();
	}

	@Test
	public void theCollageAddsMovesClonesMirrorsAndSavesAnImage() throws Exception {
		Activity collage = open(PolyvoreDemoActivity.class);
		ViewGroup canvas = (ViewGroup) collage.findViewById(R.id.mainRV);
		// A tap on an empty spot adds one image whose top-left corner is at the tap point, here
		// 40, 60.
		touch(canvas, MotionEvent.ACTION_DOWN, 40, 60);
		touch(canvas, MotionEvent.ACTION_UP, 40, 60);
		assertEquals(1, canvas.getChildCount());
		SingleTouchView image = (SingleTouchView) canvas.getChildAt(0);
		assertEquals(40, image.getX(), 0.5);
		assertEquals(60, image.getY(), 0.5);
		assertTrue(image.getWidth() > 0);

		// Dragged by its middle it moves with the finger.
		float cx = image.getX() + image.getWidth() / 2f, cy = image.getY() + image.getHeight() / 2f;
		touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
		touch(canvas, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
		touch(canvas, MotionEvent.ACTION_UP, cx + 30, cy + 20);
		assertEquals(70, image.getX(), 0.5);
		assertEquals(80, image.getY(), 0.5);

		// The copy lies on the original, which dims; the mirror flips the copy only.
		collage.findViewById(R.id.clone).performClick();
		App.idle();
		assertEquals(2, canvas.getChildCount());
		SingleTouchView copy = (SingleTouchView) canvas.getChildAt(1);
		assertNotSame(image, copy);
		assertEquals(image.getX(), copy.getX(), 0.5);
		// The clone dims the original to half opacity, and the mirror that follows acts only on
		// the newest image.
		assertEquals(0.5f, image.getAlpha(), 1e-6);
		collage.findViewById(R.id.mirror).performClick();
		assertTrue(copy.makeMirror);
		assertFalse(image.makeMirror);

		// Saving renders the canvas into iv_map; tapping that picture shows the confirmation
		// toast.
		collage.findViewById(R.id.save).performClick();
		ImageView saved = (ImageView) collage.findViewById(R.id.iv_map);
		assertNotNull(((BitmapDrawable) saved.getDrawable()).getBitmap());
		saved.performClick();
		assertEquals("生成图片！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mirrorAndCloneOnAnEmptyCanvasLeaveItEmpty() throws Exception {
		Activity collage = open(PolyvoreDemoActivity.class);
		ViewGroup canvas = (ViewGroup) collage.findViewById(R.id.mainRV);
		// With no image on the canvas, mirror and clone must add no view and must not finish the
		// activity.
		collage.findViewById(R.id.mirror).performClick();
		collage.findViewById(R.id.clone).performClick();
		App.idle();
		assertEquals(0, canvas.getChildCount());
		assertFalse(collage.isFinishing());

		// The canvas still takes an image afterwards.
		touch(canvas, MotionEvent.ACTION_DOWN, 40, 60);
		touch(canvas, MotionEvent.ACTION_UP, 40, 60);
		assertEquals(1, canvas.getChildCount());
	}

	@Test
	public void theLinkReaderKeepsItsLinkAndTheCouponCopyAsksForCoupons() throws Exception {
		App.bridge();
		String link = "http://www.solvonex.com/poly/set/polyDetail?set_id=801";
		// An explicit class together with a VIEW intent carrying the link, so the screen receives
		// the link as its data.
		Activity brow = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), BrowActivity.class));
		assertFalse(brow.isFinishing());
		assertEquals(link, brow.getIntent().getDataString());

		final Activity copy = open(CopyActivity.class);
		// isLastRequest is a private field read by reflection; the test waits, with a limit of
		// 10000, for it to turn false.
		assertTrue(App.waitFor(() -> !(Boolean) ReflectionHelpers.getField(copy, "isLastRequest"), 10000));
	}
}
