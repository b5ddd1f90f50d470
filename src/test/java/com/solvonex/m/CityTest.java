/*
 * Robolectric tests, run under AppRunner, that drive the app's campaign, article, store and topic
 * screens and check what they load, start and send against the test server's state in server.City.
 * Each test reaches a screen in one of two ways: from the tab host that App.bridge returns,
 * through its home feed or ad banner, or by starting the activity directly with an Intent, usually
 * carrying an _id. Screens are followed with App.next, whose result the tests cast to the screen
 * they expect, while nextIntent only pops the started Intent without running it. Asynchronous
 * loads are awaited with App.waitFor predicates. The @Before hook marks external storage as
 * mounted so that the photo viewer can write its file.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.NativeInterface;
import com.solvonex.m.widget.ViewFlow;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.City;

/** Campaign pages with the JS bridge, city articles and store pages, special topics. */
@RunWith(AppRunner.class)
public class CityTest {
	/**
	 * The campaign address serves three uses: it is the URL the campaign WebView must load, the
	 * URL whose cookies are read for the guest and user sessions, and the page fetched to check
	 * its bridge calls.
	 */
	private static final String DEMO = "http://g.shop.example/discount/demo/index";

	/**
	 * Runs before each test, so each test starts with mounted storage whatever an earlier test
	 * set.
	 */
	@Before
	public void mountedStorage() {
		// Mounted storage lets the photo viewer's save write under the external storage directory,
		// which the store test checks by file length.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Intent nextIntent() {
		// Robolectric's queue of started activities is consumed by this call, so each call returns
		// the next Intent in order, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View v) {
		// The view passed must be a TextView; any other view fails the test with a
		// ClassCastException.
		return ((TextView) v).getText().toString();
	}

	private static int imageRes(ImageView v) {
		// Returns the resource id the drawable was created from, which is how the tests tell the
		// selected heart from the unselected one shown in the same ImageView.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Taps the home's first banner module (the campaign page) and opens what it starts. */
	private static WebViewActivity openCampaign(TabActivity bridge) throws Exception {
		// The feed belongs to the tab host's current activity, which is the home screen when the
		// bridge has just opened.
		final ListView feed = (ListView) bridge.getCurrentActivity().findViewById(R.id.new_home_lstview);
		// The feed fills asynchronously; the test needs at least eight rows before it takes the
		// banner module as present.
		assertTrue(App.waitFor(() -> feed.getCount() >= 8, 10000));
		// Builds row 0 afresh through the adapter instead of reading an on-screen child, then
		// takes the ViewFlow of banners from it.
		ViewFlow banners = (ViewFlow) feed.getAdapter().getView(0, null, feed).findViewById(R.id.viewflow);
		banners.setSelection(0);
		// Selecting position 0 first makes the selected view the first banner, whatever the flow
		// showed before.
		banners.getSelectedView().performClick();
		// The generic return is inferred as WebViewActivity, so a banner that opens any other
		// screen fails with a cast error in the caller.
		return App.next(5000);
	}

	/** Taps the home's ad banner and opens what it starts. */
	private static <T extends Activity> T openHomeAd(TabActivity bridge) throws Exception {
		final View banner = bridge.getCurrentActivity().findViewById(R.id.zq_ad_banner_);
		// The banner is clicked only after it turns visible.
		assertTrue(App.waitFor(() -> banner.getVisibility() == View.VISIBLE, 10000));
		banner.performClick();
		// The caller's variable type fixes T, so each test asserts by assignment which screen the
		// ad opened.
		return App.next(5000);
	}

	private static void scrollToEnd(AbsListView list) {
		// An empty list would select position -1 here.
		list.setSelection(list.getCount() - 1);
		App.idle();
		// The test delivers the idle scroll-state change itself, through the listener read from
		// the list's private mOnScrollListener field; the tests rely on this idle notification to
		// request the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Walks the campaign page through its cookies, its link handling, a login started from the
	 * page, product links and a reopen.
	 */
	@Test
	public void campaignPageGetsItsCookiesAndLearnsOfTheLoginThroughTheBridge() throws Exception {
		TabActivity bridge = App.bridge();
		WebViewActivity page = openCampaign(bridge);
		WebView web = (WebView) page.findViewById(R.id.cut_price_main_wv);
		// The banner's target URL is loaded unchanged.
		assertEquals(DEMO, shadowOf(web).getLastLoadedUrl());
		String guest = CookieManager.getInstance().getCookie(DEMO);
		// The failure message is the whole cookie string, so a mismatch shows what was actually
		// set.
		assertTrue(guest, guest.contains("mode=2") && guest.contains("version=" + JApplication.version));
		// A guest has no z_key in the cookies; the reopen at the end of this test checks that it
		// appears.
		assertFalse(guest.contains("z_key"));
		// The campaign site's own links stay in the page; another site's open in the browser, away from the bridge.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://g.shop.example/discount/demo/rules"));
		// Returning true means the app handles the URL itself, here by starting the ACTION_VIEW
		// Intent popped next.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.w3.org/"));
		Intent away = nextIntent();
		assertEquals(Intent.ACTION_VIEW + " http://www.w3.org/", away.getAction() + " " + away.getDataString());

		// The page's login button: the gate, then the login, then the page is told.
		NativeInterface app = (NativeInterface) shadowOf(web).getJavascriptInterface("AppNativeInterface");
		app.login();
		// The bridge's login call goes through LoginDialogActivity before the login screen.
		Activity gate = App.next(5000);
		assertTrue(gate instanceof LoginDialogActivity);
		// The gate's login button leads to the account screen, where the phone number and password
		// are typed.
		gate.findViewById(R.id.tv_dialog_login).performClick();
		final Activity login = App.next(5000);
		((TextView) login.findViewById(R.id.et_account_phone)).setText("13800000003");
		((TextView) login.findViewById(R.id.et_account_pass)).setText("home2015");
		login.findViewById(R.id.tv_account_login).performClick();
		// The page learns of the login by a javascript: URL loaded into the same WebView, so the
		// last loaded URL is polled.
		assertTrue(App.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:client_login_callback"), 10000));
		// Both session values are URL-encoded as UTF-8 and passed as two single-quoted string
		// arguments, key first and ticket second.
		assertEquals("javascript:client_login_callback('" + URLEncoder.encode(JApplication.Z_KEY, "UTF-8") + "','"
				+ URLEncoder.encode(JApplication.Z_TICKET, "UTF-8") + "')", shadowOf(web).getLastLoadedUrl());

		// A product link of the page opens the product.
		app.product_detail("1003", "北欧落地灯", "Lumen Living");
		// product_detail starts MallGoodDetailsActivity with the first argument as the product_id
		// extra.
		Intent product = nextIntent();
		assertEquals(MallGoodDetailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1003", product.getStringExtra("product_id"));

		// A product the server no longer has shows the reload view; a reload asks for it again.
		app.product_detail("9999", "旧款吊灯", "Lumen Living");
		// Product 9999 is unknown to the test server, so the started details screen ends up
		// showing its reloading view.
		final View reload = App.next(5000).findViewById(R.id.reloading_main);
		assertTrue(App.waitFor(() -> reload.getVisibility() == View.VISIBLE, 5000));
		reload.performClick();
		// The click hides the view at once, before the repeated request fails and shows it again.
		assertEquals(View.GONE, reload.getVisibility());
		assertTrue(App.waitFor(() -> reload.getVisibility() == View.VISIBLE, 5000));

		// Opened again, the page gets the user's session as cookies.
		page.finish();
		// After finishing the page, the banner is opened a second time, and the cookies are set
		// again with the signed-in session.
		openCampaign(bridge);
		String user = CookieManager.getInstance().getCookie(DEMO);
		// The z_key value is the URL-encoded key, the same encoding the login callback uses.
		assertTrue(user, user.contains("z_key=" + URLEncoder.encode(JApplication.Z_KEY, "UTF-8")));
	}

	/**
	 * Starts the web page with no extras and calls the bridge's share, auth, coupon, store and
	 * dial methods one by one.
	 */
	@Test
	public void bridgeSharesAndAuthorizesThroughWeChatAndOpensCouponsStoresAndTheDialer() throws Exception {
		// With no URL extra the page is still built, and it registers the AppNativeInterface
		// bridge on its WebView.
		Activity page = App.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class));
		final WebView web = (WebView) page.findViewById(R.id.cut_price_main_wv);
		NativeInterface app = (NativeInterface) shadowOf(web).getJavascriptInterface("AppNativeInterface");

		// Share: the picture is fetched, WeChat gets the page once, the page hears "shared".
		app.share(DEMO, "一起来砍价", "http://images.example/static/images/pic/p1003.jpg");
		// the picture loader delivers its answers 100 ms apart
		for (int i = 0; i < 100 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:client_share"); i++) {
			// Each round moves the scheduler on by 100 ms, then sleeps 20 ms of real time so
			// background work can post its result; at most 100 rounds, ten seconds of scheduler
			// time.
			App.advance(100);
			Thread.sleep(20);
		}
		// The argument 1 is what the page is told for a finished share.
		assertEquals("javascript:client_share_callback(1)", shadowOf(web).getLastLoadedUrl());
		Intent wx = nextIntent();
		assertEquals(Intent.ACTION_SEND, wx.getAction());
		// WeChat is reached by package name in the Intent's component, not through a chooser.
		assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
		assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains(DEMO));
		assertEquals("with the picture", "image/*", wx.getType());
		// One more second of scheduler time must not start a second send.
		App.advance(1000);
		assertEquals("shared once", null, nextIntent());

		// WeChat authorization: the page hears the account and WeChat's type (8).
		app.auth();
		// Authorization answers the page through a javascript: callback, like the login does.
		assertTrue(App.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:client_auth_callback"), 5000));
		// The expected account is the one LocalizationUtils holds for this context after
		// authorization.
		String account = com.solvonex.m.utils.LocalizationUtils.getAuthInfo(page).account;
		// Only the start of the callback is compared; the arguments after the type are not
		// checked.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:client_auth_callback('" + account + "','8','"));

		app.brand_coupon("301");
		Intent coupon = nextIntent();
		// brand_coupon opens the coupon details, with the coupon id passed as the _id extra.
		assertEquals(DiscountDetailsActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("301", coupon.getStringExtra("_id"));
		app.brand_stores("201", "Nordhaus");
		// brand_stores passes the brand id under brand_id.
		assertEquals("201", nextIntent().getStringExtra("brand_id"));
		app.call("010-64000001");
		Intent dial = nextIntent();
		// call opens the dialer with a tel: URI and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64000001", dial.getDataString());
	}

	/**
	 * Follows the home ad to city article 701, collects and shares it, then opens its store,
	 * collects that, and opens the store's likers list.
	 */
	@Test
	public void cityArticleFromTheHomeAdLeadsToItsStoreWhoseLikersGrow() throws Exception {
		// The test server is set so that the home ad opens article 701; this must happen before
		// the bridge loads the home screen.
		City.homeAdOpens("city", "701");
		TabActivity bridge = App.bridge();
		// Signing in first lets the collect taps below reach the server instead of the login gate.
		App.signIn("13800000003", "home2015");
		final CopyreaderRecommendActivity article = openHomeAd(bridge);
		final ListView blocks = (ListView) article.findViewById(R.id.copyreader_recommend_main_lv);
		// The article's blocks arrive asynchronously, so the test waits for the list's adapter to
		// be set.
		assertTrue(App.waitFor(() -> blocks.getAdapter() != null, 10000));
		View head = blocks.getAdapter().getView(0, null, blocks);
		assertEquals("在东城找到一家会讲故事的实木家具店", text(head.findViewById(R.id.copyreader_recommend_title_tv)));
		assertEquals("Nordhaus 东城店", text(head.findViewById(R.id.copyreader_recommend_shopname_tv)));
		assertEquals("2026-11-20", text(head.findViewById(R.id.copyreader_recommend_date_tv)));
		// The count is built as 1 + 6 + 1, with row 0 being the head row read above.
		assertEquals(1 + 6 + 1, blocks.getCount());

		// Collect the article; the server keeps it for this user.
		ImageView love = (ImageView) article.findViewById(R.id.view_header_collection_image);
		love.performClick();
		// The heart switches to its selected drawable once the collect has been answered.
		assertTrue(App.waitFor(() -> imageRes(love) == R.drawable.view_header_collection_image_selected, 5000));
		// The article is liked under the acc kind; "3" is the signed-in user's id on the test
		// server.
		assertTrue(City.likers("acc", "701").contains("3"));
		article.findViewById(R.id.view_header_share_image).performClick();
		// The share button starts a chooser, and the actual share Intent is wrapped in its
		// EXTRA_INTENT.
		Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.home.example/article/701.html"));

		// The shop card opens the store; collecting it adds the user to its likers.
		((View) head.findViewById(R.id.copyreader_recommend_shopname_tv).getParent()).performClick();
		final StoreDetailsActivity store = App.next(5000);
		final TextView likers = (TextView) store.findViewById(R.id.store_details_collection_pictures_number);
		// The store starts with one liker, shown as "1人收藏".
		assertTrue(App.waitFor(() -> text(likers).equals("1人收藏"), 10000));
		assertEquals("Nordhaus 东城店", text(store.findViewById(R.id.store_details_name_txt)));
		assertEquals("5张店铺图片", text(store.findViewById(R.id.store_details_store_pictures_number)));
		assertEquals("12张商品图片", text(store.findViewById(R.id.store_details_commodity_pictures_number)));
		store.findViewById(R.id.store_details_collection_image).performClick();
		// The count moves from 1 to 2 when the signed-in user collects the store.
		assertTrue(App.waitFor(() -> text(likers).equals("2人收藏"), 10000));
		// The likers of shop 401 list the newest first: user 3, ahead of the earlier liker 1.
		assertEquals(Arrays.asList("3", "1"), City.likers("shop", "401"));
		// The store's grid of likers shows one cell per liker.
		assertEquals(2, ((AdapterView<?>) store.findViewById(R.id.store_details_collection_pictures_gridview)).getCount());

		// The likers' list, newest first.
		likers.performClick();
		// The likers' count text opens the list screen, whose title repeats the count.
		PrivateListActivity list = App.next(5000);
		assertEquals("2人收藏过", text(list.findViewById(R.id.view_header_title_txt)));
		final ListView rows = (ListView) list.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2, 10000));
		assertEquals("阿青", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)));
		// Row 0 is the newest liker, timed as just now.
		assertEquals("刚刚收藏", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_time)));
	}

	/**
	 * Starts store 401 directly and opens its map link, its dialer, its photo grid and viewer, and
	 * its goods list page by page.
	 */
	@Test
	public void storePageOpensMapDialerPhotoViewerThatSavesAndGoodsPageByPage() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class).putExtra("_id", "401");
		final StoreDetailsActivity store = App.start(open);
		final TextView photos = (TextView) store.findViewById(R.id.store_details_store_pictures_number);
		// The photo count text being filled means the store's details have arrived.
		assertTrue(App.waitFor(() -> photos.getVisibility() == View.VISIBLE && text(photos).length() > 0, 10000));

		// Without a map app the address opens the map's web page; the phone opens the dialer.
		store.findViewById(R.id.store_details_specific_address_txt).performClick();
		// The web map query starts with the store's coordinates 39.958,116.417, the point the
		// coupon map also pans to for this store.
		assertTrue(nextIntent().getDataString().startsWith("http://mo.amap.com/?dev=0&q=39.958,116.417"));
		store.findViewById(R.id.store_details_phone_btn).performClick();
		assertEquals("tel:010-64000001", nextIntent().getDataString());

		photos.performClick();
		ShopPhotoActivity grid = App.next(5000);
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.m_gv);
		// Five cells, matching the store page's count of five store photos.
		assertEquals(5, cells.getCount());
		// Item position 1 is the second photo, so the viewer shows 2 of 5.
		cells.performItemClick(null, 1, 1);
		final BrowsingStoreImageActivity viewer = App.next(5000);
		assertEquals("2/5", text(viewer.findViewById(R.id.browsing_store_num_txt)));
		// The button with the return id saves the photo shown. The file name joins shop 401 and
		// the one-based photo number 2, and goes under SampleDownloadImage in external storage.
		viewer.findViewById(R.id.browsing_store_image_return).performClick();
		final File saved = new File(Environment.getExternalStorageDirectory(), "SampleDownloadImage/shop401_2.jpg");
		// The success toast is awaited before the file is checked, so the write has finished.
		assertTrue(App.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(saved.length() > 0);

		// Goods: ten a page, the rest when the grid is scrolled to its end.
		store.findViewById(R.id.store_details_commodity_pictures_number).performClick();
		NGoodListActivity goods = App.next(5000);
		final AbsListView items = (AbsListView) goods.findViewById(R.id.m_gv);
		// The first page holds ten goods.
		assertTrue(App.waitFor(() -> items.getCount() == 10, 10000));
		scrollToEnd(items);
		// Scrolling to the end fetches the remaining two, making the twelve that the store page
		// counted.
		assertTrue(App.waitFor(() -> items.getCount() == 12, 10000));
	}

	/**
	 * Checks that the likers list pages on from the last liker shown, using 17 likers seeded on
	 * the server.
	 */
	@Test
	public void aStoresLikersPageOnAfterTheLastOneShown() throws Exception {
		// Seeds 17 new likers of store 402; their names end in 1 to 17, in order of liking.
		City.likedByNewUsers("shop", "402", 17);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class).putExtra("_id", "402");
		final StoreDetailsActivity store = App.start(open);
		final TextView likers = (TextView) store.findViewById(R.id.store_details_collection_pictures_number);
		assertTrue(App.waitFor(() -> text(likers).equals("17人收藏"), 10000));
		likers.performClick();
		PrivateListActivity list = App.next(5000);
		final ListView rows = (ListView) list.findViewById(R.id.experience_list_lv);
		// The first page holds 15 rows; MallTest.rows counts the rows.
		assertTrue(App.waitFor(() -> MallTest.rows(rows) == 15, 10000));
		// Newest first, so the last liker seeded is row 0.
		assertEquals("邻居17", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)));

		// The next page comes after the last liker shown and is added below the first.
		scrollToEnd(rows);
		// The request after the last shown liker returns only the two left, so 15 + 2 gives 17
		// rows with no repeats.
		assertTrue(App.waitFor(() -> MallTest.rows(rows) == 17, 10000));
		assertEquals("邻居17", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)));
		// Position 16 is the last row, holding the first liker seeded.
		assertEquals("邻居1", text(rows.getAdapter().getView(16, null, rows).findViewById(R.id.tv_name)));
		// With nothing more to fetch, the list reports that everything is loaded.
		assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Follows the home ad to special topic 901, collects it, and opens an item through the page's
	 * stub bridge and collects and uncollects the item.
	 */
	@Test
	public void specialTopicFromTheHomeAdIsCollectedAndOpensItsItems() throws Exception {
		// This time the home ad is set to open topic 901.
		City.homeAdOpens("special", "901");
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		SpecialDetails topic = openHomeAd(bridge);
		WebView web = (WebView) topic.findViewById(R.id.webview);
		// The topic's page is its detail URL with its id and for=app.
		assertEquals("http://m.home.example/feature/detail?id=901&for=app", shadowOf(web).getLastLoadedUrl());
		final ImageView love = (ImageView) topic.findViewById(R.id.view_header_collection_image);
		// The layout shows the empty heart at once; a tap counts once the topic's reply is in.
		assertTrue(App.answered(topic));
		assertEquals(R.drawable.view_header_collection_image_unselected, imageRes(love));
		love.performClick();
		assertTrue(App.waitFor(() -> imageRes(love) == R.drawable.view_header_collection_image_selected, 10000));
		// Topics are liked under the feature kind, and only user 3 has liked this one.
		assertEquals(Arrays.asList("3"), City.likers("feature", "901"));

		// An item of the page (its "stub" bridge) opens the item, which can be collected and uncollected.
		Object stub = shadowOf(web).getJavascriptInterface("stub");
		// The stub object is only known as an Object here, so its method is looked up and invoked
		// by reflection. setAccessible makes the call work even if the object's class is not
		// public.
		Method toItem = stub.getClass().getMethod("toSingleItemDetails", String.class);
		toItem.setAccessible(true);
		toItem.invoke(stub, "801");
		SingleItemDetails item = App.next(5000);
		// An item page loads its own URL, with its item_id and for=app.
		assertEquals("http://m.home.example/item/feature_item?item_id=801&for=app",
				shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadedUrl());
		final ImageView itemLove = (ImageView) item.findViewById(R.id.view_header_collection_image);
		assertTrue(App.answered(item));
		assertEquals(R.drawable.view_header_collection_image_unselected, imageRes(itemLove));
		itemLove.performClick();
		// The server's likers list is checked before the drawable, because the drawable could
		// change before the server has stored the like.
		assertTrue(App.waitFor(() -> City.likers("item", "801").contains("3"), 10000));
		assertTrue(App.waitFor(() -> imageRes(itemLove) == R.drawable.view_header_collection_image_selected, 5000));
		itemLove.performClick();
		// A second tap on the same heart removes user 3 from the item's likers.
		assertTrue(App.waitFor(() -> !City.likers("item", "801").contains("3"), 10000));
	}

	/**
	 * Starts each screen directly, with no one signed in, to show that a collect tap goes to the
	 * login gate.
	 */
	@Test
	public void collectingNeedsASignedInUser() throws Exception {
		// The topic screen sends a guest to the login gate.
		SpecialDetails topic = App.start(new Intent(RuntimeEnvironment.getApplication(), SpecialDetails.class).putExtra("_id", "901"));
		final ImageView love = (ImageView) topic.findViewById(R.id.view_header_collection_image);
		// The drawable is set once the screen is ready, so the tap is not made too early.
		assertTrue(App.waitFor(() -> love.getDrawable() != null, 10000));
		love.performClick();
		// The gate is started as a plain Intent and is not run here.
		assertEquals(LoginDialogActivity.class.getName(), nextIntent().getComponent().getClassName());

		// So does the article screen.
		final CopyreaderRecommendActivity article = App.start(
				new Intent(RuntimeEnvironment.getApplication(), CopyreaderRecommendActivity.class).putExtra("_id", "701"));
		// articleDetail is set when the article's data arrives; a tap before that is ignored, as
		// the next test shows.
		assertTrue(App.waitFor(() -> article.articleDetail != null, 10000));
		article.findViewById(R.id.view_header_collection_image).performClick();
		assertEquals(LoginDialogActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	/**
	 * Holds the article's reply, taps collect, then releases the reply: the early tap must not
	 * count, and a later tap must.
	 */
	@Test
	public void collectTappedBeforeTheArticleArrivesIsIgnored() throws Exception {
		City.homeAdOpens("city", "701");
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		// While article replies are held, articleDetail stays null, so the first tap finds no
		// article.
		City.holdArticles();
		final CopyreaderRecommendActivity article = openHomeAd(bridge);
		ImageView love = (ImageView) article.findViewById(R.id.view_header_collection_image);
		love.performClick();
		City.releaseArticles();
		assertTrue(App.waitFor(() -> article.articleDetail != null, 10000));
		// No like was recorded for article 701 by the early tap.
		assertEquals(Arrays.asList(), City.likers("acc", "701"));
		love.performClick();
		// Once the article is in, the same heart works.
		assertTrue(App.waitFor(() -> City.likers("acc", "701").contains("3"), 5000));
	}

	/**
	 * Starts article 701 directly and checks that previous and next wrap round the list.
	 */
	@Test
	public void previousAndNextArticlesGoRoundTheList() throws Exception {
		final CopyreaderRecommendActivity first = App.start(
				new Intent(RuntimeEnvironment.getApplication(), CopyreaderRecommendActivity.class).putExtra("_id", "701"));
		assertTrue(App.waitFor(() -> first.articleDetail != null, 10000));
		// The null view argument is accepted, so the handlers do not use the view.
		first.onChickPrevious(null);
		// Previous from 701 gives 703 and next gives 702, so the list wraps round.
		assertEquals("703", nextIntent().getStringExtra("_id"));
		// Moving to another article finishes the current screen.
		assertTrue(first.isFinishing());
		first.onChickNext(null);
		assertEquals("702", nextIntent().getStringExtra("_id"));
	}

	/**
	 * Starts the city home directly and opens an article row, the city ad and the full shop list.
	 */
	@Test
	public void cityHomeAndShopListRunWhenAndroidStartsThem() throws Exception {
		final RecomHomeActivity home = App.start(new Intent(RuntimeEnvironment.getApplication(), RecomHomeActivity.class));
		final ListView list = (ListView) home.findViewById(R.id.recommend_home_lv);
		// The list must hold the head row plus at least three more rows.
		assertTrue(App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1 + 3, 10000));
		View head = list.getAdapter().getView(0, null, list);
		AdapterView<?> shops = (AdapterView<?>) head.findViewById(R.id.recom_home_storelist_gv);
		// The head row's grid shows three shops.
		assertEquals(3, shops.getCount());
		// Row 2 is article 702, and tapping it opens that article.
		assertEquals("一盏灯改变一个客厅", text(list.getAdapter().getView(2, null, list).findViewById(R.id.recom_home_list_title_tv)));
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals("702", nextIntent().getStringExtra("_id"));

		// The city ad opens its article.
		assertEquals(CopyreaderRecommendActivity.class.getName(), openHomeAdOf(home).getComponent().getClassName());

		// The head's more-shops link opens the full shop list.
		head.findViewById(R.id.lin_more_shop).performClick();
		NShopListActivity all = App.next(5000);
		final AdapterView<?> grid = (AdapterView<?>) all.findViewById(R.id.m_gv);
		assertTrue(App.waitFor(() -> grid.getCount() == 3, 10000));
		// Grid position 1 is store 402, which opens the store details with its _id.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent store = nextIntent();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("402", store.getStringExtra("_id"));
	}

	/**
	 * Unlike openHomeAd, this pops the started Intent without running the screen, and checks that
	 * the ad points at article 701.
	 */
	private static Intent openHomeAdOf(final Activity host) throws Exception {
		final View banner = host.findViewById(R.id.zq_ad_banner_);
		assertTrue(App.waitFor(() -> banner.getVisibility() == View.VISIBLE, 10000));
		banner.performClick();
		Intent i = nextIntent();
		// A null Intent means the banner click started nothing.
		assertNotNull(i);
		assertEquals("701", i.getStringExtra("_id"));
		return i;
	}

	/**
	 * Fetches the served pages and checks that they call the bridge names and the callbacks the
	 * app uses.
	 */
	@Test
	public void webPagesCallTheBridgesTheAppRegisters() throws Exception {
		String demo = get(DEMO);
		// The page must call the AppNativeInterface methods and define the callbacks that the app
		// loads into it as javascript: URLs.
		for (String js : new String[] { "AppNativeInterface.login()", "AppNativeInterface.share(", "AppNativeInterface.product_detail(",
				"function client_login_callback(", "function client_auth_callback(", "function client_share_callback(" }) {
			assertTrue(js, demo.contains(js));
		}
		// The topic page reaches items through the stub bridge with item 801, the call the topic
		// test makes by reflection.
		assertTrue(get("http://m.home.example/feature/detail?id=901&for=app").contains("stub.toSingleItemDetails('801')"));
		assertTrue(get("http://m.home.example/item/feature_item?item_id=801&for=app").contains("橡木餐桌"));
	}

	private static String get(String url) throws Exception {
		// Try-with-resources closes both the scanner and the stream, even when a read fails.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// With \A as the delimiter, the first token is the whole stream; an empty body makes
			// next throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}
