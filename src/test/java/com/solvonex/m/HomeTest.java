/*
 * Robolectric tests that drive the app from its first screens into the home tab. Where a case
 * needs a special server answer, it sets that up on the `server.Home` helpers before the app is
 * launched. Each test starts the app through the `App` helpers and reads views by id. It then
 * checks what the screens show, and also what the application broadcasts, starts or sends to the
 * server. The private helpers follow one pattern: wait for the home feed to fill, scroll a row
 * into view and take its child view, or scan the recorded broadcasts.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Home;

/** The start and the home feed. */
@RunWith(AppRunner.class)
public class HomeTest {

	private static ListView feed(Activity home) throws Exception {
		final ListView list = (ListView) home.findViewById(R.id.new_home_lstview);
		// The feed counts as loaded at 8 rows, the first page of modules; getCount includes the
		// footer, so 8 modules plus a footer also passes.
		assertTrue("the home shows the server's modules", App.waitFor(() -> list.getCount() >= 8, 10000));
		return list;
	}

	/** The row of the list at a position, scrolled into view. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		App.idle();
		// ListView keeps child views only for the rows on screen, so the adapter position is
		// turned into a child index; after setSelection(4) with row 4 first visible, getChildAt(0)
		// is returned.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The latest broadcast of an action. */
	private static Intent last(String action) {
		Intent found = null;
		// Every recorded broadcast is scanned and found is overwritten on each match, so the
		// latest one wins; null means the action was never broadcast.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void firstLaunchShowsTheIntroThenTheHomeFeed() throws Exception {
		// The app is installed before launching, so this launch is a first start, which shows the
		// intro instead of the tabs.
		App.install();
		App.launch();
		Activity intro = App.next(5000);
		assertTrue(intro instanceof IntroduceActivity);
		// On a first start the shortcut request is the first broadcast recorded, hence index 0.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		intro.findViewById(R.id.go_now).performClick();
		TabActivity bridge = App.next(5000);
		// The home module screen is the activity of the bridge's current tab.
		assertEquals(5, bridge.getTabWidget().getTabCount());
		Activity home = bridge.getCurrentActivity();
		assertTrue(home instanceof HomeModuleActivity);
		feed(home);
	}

	@Test
	public void laterLaunchShowsTheSavedStartupAdThenTheTabs() throws Exception {
		TabActivity bridge = App.bridge();
		final Activity home = bridge.getCurrentActivity();
		// The startup ad on a later start comes from what the first start stored under
		// LOCAL_AD_INFO, so the test waits for that value before finishing the bridge and
		// launching again.
		assertTrue(App.waitFor(() -> SharedPrefenceUtil.getString(home, "LOCAL_AD_INFO") != null, 10000));
		bridge.finish();

		App.launch();
		Activity ad = App.next(5000);
		assertTrue(ad instanceof ADStartupActvitiy);
		ad.findViewById(R.id.ad_startup_main_iv).performClick();
		// Clicking the ad image starts a VIEW intent for the ad's link, and the start flow still
		// goes on to the bridge afterwards.
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://g.shop.example/discount/demo/index", link.getDataString());
		assertTrue(App.next(5000) instanceof BridgeActivity);
	}

	@Test
	public void homeFeedPagesModulesAndOpensTheirScreens() throws Exception {
		TabActivity bridge = App.bridge();
		Activity home = bridge.getCurrentActivity();
		final ListView list = feed(home);
		// The adapter count includes footer views, so they are subtracted to count the modules
		// alone.
		assertEquals("first page", 8, list.getAdapter().getCount() - list.getFooterViewsCount());

		// Scrolling to the end loads the next page; the last page ends with the end marker.
		row(list, list.getCount() - 1);
		// setSelection reports no scroll state, so the private listener is read by reflection and
		// told the scroll went idle at the end, which is what loads the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(App.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 16, 10000));
		// Two pages of 8 make 16 modules; getView on the last position returns the footer itself,
		// which must be the activity's end marker view.
		assertEquals(((BaseActivity) home).footView, list.getAdapter().getView(list.getCount() - 1, null, list));

		// A refresh (as on the first location fix) shows page 1 again with only the loading footer.
		home.sendBroadcast(new Intent("com.solvonex.m.home.onRefresh"));
		// After the refresh only page 1's 8 modules remain, with exactly one footer: the loading
		// view rather than the end marker.
		assertTrue(App.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 8, 10000));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(((BaseActivity) home).loadingMore, list.getAdapter().getView(list.getCount() - 1, null, list));

		// A product module opens the product's page.
		row(list, 4).findViewById(R.id.lin_product).performClick();
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MallGoodDetailsActivity.class.getName(), product.getComponent().getClassName());
		// Row 4 holds a product module for product 1001.
		assertEquals("1001", product.getStringExtra("product_id"));

		// The home's banner ad shows, and its tab action switches to the mall tab.
		View banner = home.findViewById(R.id.zq_ad_banner_);
		assertTrue(App.waitFor(() -> banner.getVisibility() == View.VISIBLE, 5000));
		banner.performClick();
		App.idle();
		// Tab index 1 is the mall tab.
		assertEquals(1, bridge.getTabHost().getCurrentTab());
		assertTrue(bridge.getCurrentActivity() instanceof MallMainActivity);
	}

	@Test
	public void emptyBannerModuleLeavesTheRestOfTheFeed() throws Exception {
		// The server is changed before the bridge starts, so the first home load already gets the
		// empty banner module.
		Home.emptyBanners();
		TabActivity bridge = App.bridge();
		ListView list = feed(bridge.getCurrentActivity());
		assertNotNull(row(list, 0));
		row(list, 4).findViewById(R.id.lin_product).performClick();
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1001", product.getStringExtra("product_id"));
	}

	private static String thirdTab(TabActivity bridge) {
		// Index 2 of the tab widget is the third tab; its label is the bridge_tab_tv inside the
		// tab view.
		return ((TextView) bridge.getTabWidget().getChildTabViewAt(2).findViewById(R.id.bridge_tab_tv)).getText().toString();
	}

	@Test
	public void thirdTabFollowsTheSwitchConfigOfThePreviousStart() throws Exception {
		TabActivity bridge = App.bridge();
		String coupons = bridge.getString(R.string.tab_discoupon_sharing);
		// The label follows the config saved by the previous start, not the one being fetched:
		// with none saved, the coupon label shows.
		assertEquals("no config yet", coupons, thirdTab(bridge));
		final Activity home = bridge.getCurrentActivity();
		assertTrue(App.waitFor(() -> LocalizationUtils.getConfigInfo(home) != null, 10000));
		bridge.finish();

		// The server now answers replace 1, but the next start still reads the replace 0 config
		// that the first start saved, so it shows the experience label; it then stores replace 1,
		// which the third start shows as the coupon label again.
		Home.couponTab(true);
		bridge = App.start(new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class));
		assertEquals("replace 0", bridge.getString(R.string.tab_experience_sharing), thirdTab(bridge));
		final Activity h = bridge.getCurrentActivity();
		assertTrue(App.waitFor(() -> LocalizationUtils.getConfigInfo(h).data.bottom.coupon.replace == 1, 10000));
		bridge.finish();

		bridge = App.start(new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class));
		assertEquals("replace 1", coupons, thirdTab(bridge));
	}

	@Test
	public void fullScreenAdShowsInADialogAndBannerAdInThePage() throws Exception {
		// The ad type is set on the server before the bridge starts, because the home asks for its
		// ad while starting.
		Home.adViewType("home", 2);
		TabActivity bridge = App.bridge();
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotNull(ad.findViewById(R.id.za_ad_fullscreen_main_iv));
		assertEquals(View.GONE, bridge.getCurrentActivity().findViewById(R.id.zq_ad_banner_).getVisibility());
		ad.findViewById(R.id.za_ad_fullscreen_close_iv).performClick();
		// The close image dismisses the dialog.
		assertTrue(!ad.isShowing());
	}

	@Test
	public void updateCheckShowsTheUpdateBarOnlyWhenThereIsOne() throws Exception {
		TabActivity bridge = App.bridge();
		View bar = bridge.getCurrentActivity().findViewById(R.id.update_lin_view);
		// With no update response set, the check leaves the bar GONE.
		assertEquals(View.GONE, bar.getVisibility());
		bridge.finish();

		UpdateResponse update = new UpdateResponse();
		update.version = "2.0";
		// The update agent hands this response to the next check; the bar must then show the
		// version with a leading v, "v2.0".
		UmengUpdateAgent.setUpdateForTest(update);
		bridge = App.start(new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class));
		final Activity home = bridge.getCurrentActivity();
		assertTrue(App.waitFor(() -> home.findViewById(R.id.update_lin_view).getVisibility() == View.VISIBLE, 5000));
		assertTrue(((TextView) home.findViewById(R.id.update_text_view)).getText().toString().contains("v2.0"));
		// Cleared again so that later tests see no update.
		UmengUpdateAgent.setUpdateForTest(null);
	}

	@Test
	public void firstLocationFixRefreshesTheHomeAndReachesTheServer() throws Exception {
		App.install();
		Activity logo = App.launch();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.958);
		fix.setLongitude(116.417);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) logo.getSystemService(Activity.LOCATION_SERVICE);
		// The fix goes to the shadow location manager, which passes it to the app's registered
		// listeners as a network fix.
		shadowOf(lm).simulateLocation(fix);
		App.idle();
		// The application keeps the fix in the static aMapLocation; the 1e-6 delta allows for
		// double rounding.
		assertEquals(39.958, JApplication.aMapLocation.getLatitude(), 1e-6);
		assertEquals("定位成功，自动切换城市", ShadowToast.getTextOfLatestToast());
		// The first fix sends the refresh broadcast that the home feed listens for, and the
		// position then reaches the server's positions endpoint with the latitude in it.
		assertNotNull(last("com.solvonex.m.home.onRefresh"));
		assertTrue(App.waitFor(() -> Home.received("positions").contains("39.958"), 5000));
	}

	@Test
	public void moduleClicksAreUploadedEveryTwoMinutes() throws Exception {
		TabActivity bridge = App.bridge();
		ListView list = feed(bridge.getCurrentActivity());
		row(list, 4).findViewById(R.id.lin_product).performClick();
		// 120 * 1000 ms is the two minutes between uploads; moving the clock past them fires the
		// upload.
		App.advance(120 * 1000);
		// The product module in row 4 is reported with module_id 5, and a confirmed upload empties
		// eventStatList.
		assertTrue(App.waitFor(() -> Home.received("events").contains("\"module_id\":5"), 5000));
		assertTrue(App.waitFor(() -> JApplication.eventStatList.isEmpty(), 5000));
		assertEquals("the device goes over TLS", Boolean.TRUE, server.Server.overTls("g.appstats.example/statistics/client/event"));

		// A click made while an upload is on its way stays for the next one.
		row(list, 4).findViewById(R.id.lin_product).performClick();
		// holdEvents stalls the server's answer, so the upload started by the next advance is
		// still open when the second click is recorded. After release, only the click that the
		// upload carried is removed, leaving 1 of 2.
		Home.holdEvents();
		App.advance(120 * 1000);
		row(list, 4).findViewById(R.id.lin_product).performClick();
		Home.releaseEvents();
		assertTrue(App.waitFor(() -> JApplication.eventStatList.size() < 2, 5000));
		assertEquals(1, JApplication.eventStatList.size());
	}
}
