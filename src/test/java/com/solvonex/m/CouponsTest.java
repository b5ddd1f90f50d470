/*
 * Robolectric tests of the coupon tab, its filter and search screens, a coupon's details with its
 * picture-code form, and a brand's stores on an AMap map, all checked against the test server's
 * state in server.Coupons. Most tests take the tab host from App.bridge. Those that need a
 * position launch the app afresh through bridgeAt, which gives a location fix on the first screen
 * and clicks through to the tab host. The row helper scrolls a position into view before reading
 * it, because a ListView only has child views for visible rows. Native graphics mode draws the map
 * markers' icons, so their colours can be compared.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.entity.Market;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Coupons;

/** Coupons: list, filter, search; getting a coupon; a brand's stores on the map. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponsTest {

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// The label goes into the failure message; every wait here shares the same 10000 limit.
		assertTrue(what, App.waitFor(done, 10000));
	}

	private static String text(View root, int id) {
		// The view found under root must be a TextView; any other view fails with a
		// ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches from the window's decor view, so ids anywhere in the activity's layout are
		// found.
		return text(a.getWindow().getDecorView(), id);
	}

	/** A position fix from the network provider, with the city AMap names. */
	private static void fix(Activity a, double lat, double lon, String city, String cityCode) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The current time marks the fix as fresh.
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		// The city name and code are put in the fix's extras under the keys city and cityCode.
		extras.putString("city", city);
		extras.putString("cityCode", cityCode);
		fix.setExtras(extras);
		// The shadow LocationManager hands the fix to the location listeners registered on the
		// activity's LocationManager.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the posted work so the app has handled the fix before the test goes on.
		App.idle();
	}

	/** Launches the app, which finds the phone at the given place on its splash, and follows it to the tabs. */
	private static TabActivity bridgeAt(double lat, double lon, String city, String cityCode) throws Exception {
		// Sets up a fresh install before launching.
		App.install();
		Activity a = App.launch();
		// The fix goes to the first activity before any step forward, so the splash screen can use
		// it.
		fix(a, lat, lon, city, cityCode);
		// Follows each started screen until the tab host; each step waits up to 10000 for the next
		// activity.
		while (!(a instanceof TabActivity)) {
			a = App.next(10000);
			if (a instanceof IntroduceActivity) {
				// The intro screen, when it appears, is passed with its go-now button.
				a.findViewById(R.id.go_now).performClick();
			}
		}
		return (TabActivity) a;
	}

	/** The coupon tab's list, once its first page is in (two header rows come first). */
	private static ListView couponList(TabActivity bridge) throws Exception {
		// Tab index 2 is the coupon tab.
		Activity tab = App.tab(bridge, 2);
		assertTrue(tab instanceof DiscountCouponActivity);
		final ListView list = (ListView) tab.findViewById(R.id.listview);
		// At least twelve rows means the two header rows plus the first page of coupons.
		waitFor("first page", () -> list.getAdapter() != null && list.getCount() >= 12);
		return list;
	}

	/** The row at a list position, scrolled into view. */
	private static View row(ListView list, int position) {
		// Selecting the position scrolls the row into view, and idling lays the list out.
		list.setSelection(position);
		App.idle();
		// getChildAt counts only visible children, so the list position is offset by the first
		// visible one; a row still off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens a coupon of the list and waits for its details. */
	private static Activity open(ListView list, int position, String brand) throws Exception {
		row(list, position).performClick();
		final Activity d = App.next(5000);
		assertTrue(d instanceof DiscountDetailsActivity);
		// The details screen counts as loaded once its title shows the brand.
		waitFor("details", () -> brand.equals(text(d, R.id.tv_title)));
		return d;
	}

	/** The first view under root showing the text. */
	private static View find(View root, String s) {
		// A depth-first search: the root is checked first, then each child in order, and the first
		// exact text match is returned; null when nothing matches.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), s);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Types a phone number and a code into the details and taps "get it". */
	private static void getWith(Activity d, String phone, String code) {
		((EditText) d.findViewById(R.id.et_phone_num)).setText(phone);
		((EditText) d.findViewById(R.id.et_auth_code)).setText(code);
		// Each call replaces any text already in both fields before the tap.
		d.findViewById(R.id.tv_down_free).performClick();
	}

	/** The picture code the server issued after the old one, once the details screen has its picture. */
	private static String newCode(Activity d, String old) throws Exception {
		// The server's current code must exist and differ from the old one. With old null, any
		// code issued so far counts.
		waitFor("picture code", () -> Coupons.captcha() != null && !Coupons.captcha().equals(old));
		// Checks that the details screen's requests have been answered before the code is used.
		assertTrue(App.answered(d));
		return Coupons.captcha();
	}

	private static Dialog dialogWith(final int id) throws Exception {
		// The newest dialog must be showing and must contain the id, so an older dialog that is
		// still open does not count.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The colour a marker's icon is drawn in (native graphics draw it). */
	private static int colour(Marker m) {
		// Takes the first icon's bitmap, which native graphics mode has drawn.
		Bitmap b = m.getIcons().get(0).getBitmap();
		// Samples the pixel at half the width and a quarter of the height of the icon, where the
		// chosen and unchosen colours differ.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 4);
	}

	/**
	 * Checks the first coupon row, loads the second page, then filters by category, style and one
	 * branch of a market.
	 */
	@Test
	public void couponListPagesAndFiltersByCategoryStyleAndMarket() throws Exception {
		final ListView list = couponList(App.bridge());
		// Positions 0 and 1 are header rows, so 2 is the first coupon.
		View first = row(list, 2);
		assertEquals("Nordhaus", text(first, R.id.tv_icon_name));
		assertEquals("300元", text(first, R.id.tv_dic_price));
		// The row shows 386 downloads and 38 left.
		assertEquals("下载386个，剩余38个", text(first, R.id.tv_dic_coupon));
		assertEquals("会员下载", text(first, R.id.tv_dic_down_load));

		// The end of the first page loads the second, which is the last.
		row(list, list.getCount() - 1);
		// The idle scroll state is delivered by hand, as in the city tests.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two header rows, 13 coupons and one trailing row.
		waitFor("second page", () -> list.getCount() == 2 + 13 + 1);

		// Category, style, and a branch of a market; the results are the server's for all three.
		row(list, 1).findViewById(R.id.tv_sort).performClick();
		// The sort button in header row 1 opens the filter screen.
		final Activity sort = App.next(5000);
		assertTrue(sort instanceof DiscountSortActivity);
		final ViewGroup tables = (ViewGroup) sort.findViewById(R.id.lin_main);
		// Three tables: category, style and market.
		waitFor("filter tables", () -> tables.getChildCount() == 3);
		((View) find(tables.getChildAt(0), "家具").getParent()).performClick();
		((View) find(tables.getChildAt(1), "美式").getParent()).performClick();
		((View) find(tables.getChildAt(2), "西环家居城").getParent()).performClick();
		// Clicking a market opens its branch dialog; the dialog is recognised by its OK button.
		Dialog branches = dialogWith(R.id.tv_dialog_ok);
		assertEquals("西环家居城", text(branches.getWindow().getDecorView(), R.id.tv_dialog_title));
		ListView bl = (ListView) branches.findViewById(R.id.listView);
		// short_name holds comma-separated names; item 0's first part is the all-branches choice.
		assertEquals("全部", ((Market) bl.getAdapter().getItem(0)).short_name.split(",")[0]);
		// Position 2 picks a particular branch, not all of them.
		bl.performItemClick(null, 2, 2);
		branches.findViewById(R.id.tv_dialog_ok).performClick();
		// The filter screen's own sort button submits the choice and opens the results.
		sort.findViewById(R.id.tv_sort).performClick();
		final Activity result = App.next(5000);
		assertTrue(result instanceof DiscountResultActivity);
		// Two results match all three filters.
		waitFor("filtered", () -> "2个筛选结果".equals(text(result, R.id.view_header_title_txt)));
		ListView rows = (ListView) result.findViewById(R.id.experience_list_lv);
		assertEquals("Ashgrove", text(row(rows, 0), R.id.tv_icon_name));
		// The 800 yuan coupon comes first, then the 200 yuan one.
		assertEquals("800元", text(row(rows, 0), R.id.tv_dic_price));
		assertEquals("200元", text(row(rows, 1), R.id.tv_dic_price));
		// The results screen shows the chosen filters.
		assertEquals(View.VISIBLE, result.findViewById(R.id.lin_sort_chosed).getVisibility());
	}

	/**
	 * Searches by a hot word, then by three keywords typed on the results page, and checks the
	 * search history.
	 */
	@Test
	public void couponSearchByHotWordAndKeyword() throws Exception {
		ListView list = couponList(App.bridge());
		row(list, 1).findViewById(R.id.tv_search).performClick();
		final Activity search = App.next(5000);
		assertTrue(search instanceof DiscountSearchActivity);
		final View pager = search.findViewById(R.id.viewPager);
		// Hot words are tagged with their text, which is how they are found in the pager.
		waitFor("hot words", () -> pager.findViewWithTag("沙发") != null);
		pager.findViewWithTag("沙发").performClick();
		final Activity result = App.next(5000);
		assertTrue(result instanceof DiscountResultActivity);
		// One result for this hot word.
		waitFor("results", () -> "1条结果".equals(text(result, R.id.tv_sum)));
		final ListView rows = (ListView) result.findViewById(R.id.experience_list_lv);
		assertEquals("Ashgrove", text(row(rows, 0), R.id.tv_icon_name));

		// A new keyword on the results page searches again, and goes into the search history.
		EditText et = (EditText) result.findViewById(R.id.et_search);
		et.setText("满");
		// Triggering the done action on the field runs the search, as the keyboard's done key
		// would.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The keyword matches every coupon, and the count is 13, all of them, not the size of one
		// page.
		waitFor("every coupon, not one page", () -> "13条结果".equals(text(result, R.id.tv_sum)));
		et.setText("lumen");
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Two results for lumen, the 100 yuan coupon first, then the 50 yuan one.
		waitFor("keyword", () -> "2条结果".equals(text(result, R.id.tv_sum)));
		assertEquals("Lumen Living", text(row(rows, 0), R.id.tv_icon_name));
		assertEquals("100元", text(row(rows, 0), R.id.tv_dic_price));
		assertEquals("50元", text(row(rows, 1), R.id.tv_dic_price));
		et.setText("衣柜");
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("nothing found", () -> "0条结果".equals(text(result, R.id.tv_sum)));
		// Zero results show a message naming the keyword.
		assertNotNull(find(rows, "抱歉，没有找到关于“衣柜”的搜索结果哦"));
		// The history lives on the search screen, newest first; the hot word counts as the first
		// search.
		ListView history = (ListView) search.findViewById(R.id.listView);
		assertEquals("衣柜", history.getAdapter().getItem(0));
		assertEquals("lumen", history.getAdapter().getItem(1));
		assertEquals("满", history.getAdapter().getItem(2));
		assertEquals("沙发", history.getAdapter().getItem(3));
	}

	/**
	 * Goes from the coupon's details through the login gate, a wrong code, the right code with the
	 * rules dialog, and a second try on the same day.
	 */
	@Test
	public void signedInUserGetsACouponWithTheRightPictureCode() throws Exception {
		ListView list = couponList(App.bridge());
		Activity d = open(list, 2, "Nordhaus");
		assertEquals("Nordhaus 满3000减300", text(d, R.id.tv_sub_title));
		assertEquals("查看全部2家店铺", text(d, R.id.tv_more_shop));
		// 12 of 50 coupons taken.
		assertTrue(text(d, R.id.tv_cpupon_use).startsWith("12/50 张"));
		// The rule switch makes the rule text visible.
		d.findViewById(R.id.tv_rule_switch).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_rule).getVisibility());
		assertTrue(text(d, R.id.tv_rule).contains("本券限北京地区门店使用"));
		// null as the old code lets the first issued code count.
		String code = newCode(d, null);
		waitFor("picture", () -> ((ImageView) d.findViewById(R.id.iv_auth_code)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// Not signed in: the login gate.
		d.findViewById(R.id.tv_down_free).performClick();
		// With no one signed in, the download tap starts the login gate.
		Intent gate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), gate.getComponent().getClassName());
		// The gate is started with the message to show.
		assertEquals("还不是住趣会员，请先手机号注册哦~", gate.getStringExtra("show_tv"));
		App.signIn("13800000003", "home2015");

		// A wrong code is refused and replaced.
		String wrong = (code.charAt(0) == 'A' ? "B" : "A") + code.substring(1);
		// The wrong code takes the right one and flips only its first character between A and B,
		// so it always differs.
		getWith(d, "13800000003", wrong);
		waitFor("refused", () -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code is replaced by a new one; newCode waits for a code that differs.
		code = newCode(d, code);
		// Nothing was taken with the wrong code.
		assertEquals(0, Coupons.takenBy("301").size());

		// The right code: the rules, agreed to, then the coupon.
		getWith(d, "13800000003", code.toLowerCase());
		// The right code sent in lower case is still accepted, and the rules dialog comes next.
		Dialog rules = dialogWith(R.id.cb_dia);
		assertTrue(text(rules.getWindow().getDecorView(), R.id.tv_dia_rule).contains("每个手机号每天限领一张"));
		rules.findViewById(R.id.tv_dialog_down).performClick();
		// Tapping download before ticking the agreement box leaves the dialog open.
		assertTrue("agreement first", rules.isShowing());
		rules.findViewById(R.id.cb_dia).performClick();
		rules.findViewById(R.id.tv_dialog_down).performClick();
		Dialog done = dialogWith(R.id.tv_dialog_down);
		assertEquals("领取成功", text(done.getWindow().getDecorView(), R.id.tv_title));
		// Downloads go from 386 to 387 and coupons left from 38 to 37.
		assertEquals(387, (int) Coupons.counts("301").get("downloads"));
		assertEquals(37, (int) Coupons.counts("301").get("useful"));
		assertEquals("13800000003", Coupons.takenBy("301").get(0));
		// The open details screen updates its count from 12 to 13.
		assertTrue(text(d, R.id.tv_cpupon_use).startsWith("13/50 张"));
		done.findViewById(R.id.tv_dialog_down).performClick();
		App.idle();
		// After the dialog closes, the list row shows the new counts.
		assertEquals("下载387个，剩余37个", text(row(list, 2), R.id.tv_dic_coupon));

		// One a day for each phone number.
		code = newCode(d, code);
		// A fresh code the same day still ends in the one-a-day refusal, and downloads stay at
		// 387.
		getWith(d, "13800000003", code);
		dialogWith(R.id.cb_dia).findViewById(R.id.cb_dia).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_down).performClick();
		waitFor("once a day", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该手机号今天已领取过这张优惠券", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(387, (int) Coupons.counts("301").get("downloads"));
	}

	/**
	 * Gets coupon 303 from search results and checks that the tab updates the counts on 303's own
	 * row.
	 */
	@Test
	public void aCouponGotFromSearchResultsCountsOnItsOwnRow() throws Exception {
		ListView list = couponList(App.bridge());
		// Signs in before searching, so the download goes through with no login gate.
		App.signIn("13800000003", "home2015");
		row(list, 1).findViewById(R.id.tv_search).performClick();
		final View pager = App.next(5000).findViewById(R.id.viewPager);
		waitFor("hot words", () -> pager.findViewWithTag("瓷砖") != null);
		pager.findViewWithTag("瓷砖").performClick();
		final Activity result = App.next(5000);
		waitFor("results", () -> "1条结果".equals(text(result, R.id.tv_sum)));
		Activity d = open((ListView) result.findViewById(R.id.experience_list_lv), 0, "Tessel Tile");
		// The first issued code is typed straight in.
		getWith(d, "13800000003", newCode(d, null));
		dialogWith(R.id.cb_dia).findViewById(R.id.cb_dia).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_down).performClick();
		// The server records exactly one taker for coupon 303.
		waitFor("got", () -> Coupons.takenBy("303").size() == 1);
		dialogWith(R.id.tv_dialog_down).findViewById(R.id.tv_dialog_down).performClick();
		App.idle();

		// Coupon 303 is the third row of the coupon tab, not the first as it was of the results.
		assertEquals("下载386个，剩余38个", text(row(list, 2), R.id.tv_dic_coupon));
		// Coupon 301 at position 2 keeps 386 and 38, and coupon 303 at position 4 shows its new
		// counts. The update went to the matching coupon, not to position 2, where 303 sat in the
		// results.
		assertEquals("下载65个，剩余16个", text(row(list, 4), R.id.tv_dic_coupon));
	}

	/**
	 * Checks a coupon with none left, then a coupon whose last one is taken on the server while
	 * the form is being filled.
	 */
	@Test
	public void soldOutCouponsCannotBeTaken() throws Exception {
		ListView list = couponList(App.bridge());
		// Coupon 305 has none left today.
		View soldOut = row(list, 6);
		// A coupon with none left shows the coming-soon label and the finished mark, both on the
		// row and on its details.
		assertEquals("敬请期待", text(soldOut, R.id.tv_dic_down_load));
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.iv_finish).getVisibility());
		Activity d = open(list, 6, "Ashgrove");
		// The code is kept so that newCode on the next screen waits for a newer one.
		String before = newCode(d, null);
		assertEquals("敬请期待", text(d, R.id.tv_down_free));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_finish).getVisibility());
		d.findViewById(R.id.tv_down_free).performClick();
		// Tapping download on a sold-out coupon starts nothing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		d.finish();

		// Coupon 306 has one left; someone else takes it while the user fills the form.
		App.signIn("13800000003", "home2015");
		d = open(list, 7, "Huamu Studio");
		String code = newCode(d, before);
		// Another phone takes the last coupon directly on the server; the return value 0 is what
		// download gives in this case.
		assertEquals(0, Coupons.download("306", "13900000009"));
		getWith(d, "13800000003", code);
		dialogWith(R.id.cb_dia).findViewById(R.id.cb_dia).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_down).performClick();
		waitFor("sold out", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server answers sold out for today.
		assertEquals("今天已售罄，明天再来哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// None is left, and only the other phone's download was recorded.
		assertEquals(0, (int) Coupons.counts("306").get("useful"));
		// Exactly one taker, the other phone.
		assertEquals(1, Coupons.takenBy("306").size());
	}

	/**
	 * Uses a fix in Shanghai to check the nearest store and its distance, the Beijing-only
	 * refusal, the stores map and sharing.
	 */
	@Test
	public void detailsShowTheNearestStoreAndRefuseOtherCities() throws Exception {
		// A fix in Shanghai makes Shanghai the tab's city.
		TabActivity bridge = bridgeAt(31.230, 121.470, "上海", "021");
		ListView list = couponList(bridge);
		assertEquals("上海", text(row(list, 1), R.id.tv_city));
		App.signIn("13800000003", "home2015");
		Activity d = open(list, 2, "Nordhaus");

		// Both stores are in Beijing; the nearer one to Shanghai comes first, with its distance.
		assertEquals("Nordhaus 东城店", text(d, R.id.tv_shop_name));
		// The pattern means a leading space, a distance from 1,000.0 to 1,099.9, one decimal, and
		// km.
		assertTrue(text(d, R.id.tv_nearest_shop_distance).matches(" 1,0\\d\\d\\.\\dkm"));
		assertEquals("010-64000001", text(d, R.id.tv_call));
		d.findViewById(R.id.lin_call).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-64000001", call.getDataString());

		// The coupon is for Beijing only.
		getWith(d, "13800000003", newCode(d, null));
		// With the city set to Shanghai, the Beijing-only coupon gets a notice dialog instead of
		// the rules, and nothing is taken.
		Dialog notice = dialogWith(R.id.tv_dialog_down);
		assertEquals("温馨提示", text(notice.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(0, Coupons.takenBy("301").size());
		notice.findViewById(R.id.tv_dialog_down).performClick();

		// All stores on the map, nearest first.
		d.findViewById(R.id.tv_more_shop).performClick();
		final Activity stores = App.next(5000);
		assertTrue(stores instanceof DiscountShopListActivity);
		final ListView rows = (ListView) stores.findViewById(R.id.lv_rela_data);
		waitFor("stores", () -> rows.getCount() == 2);
		// The header names the current city, even though the stores are in Beijing.
		assertEquals("Nordhaus 上海2家店通用", text(stores, R.id.tv_use_store));
		assertEquals("Nordhaus 东城店", text(rows.getChildAt(0), R.id.tv_title));
		// The first row is activated as the chosen store.
		assertTrue(rows.getChildAt(0).isActivated());

		// Sharing hands the coupon's page to the share sheet.
		d.findViewById(R.id.view_header_share_image).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The text sent ends with the coupon's page address, with id 301.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://g.coupons.example/brand/wapcoupon/detail?id=301"));
	}

	/** The home feed's brand_shop module (on its second page). */
	private static View brandShop(TabActivity bridge) throws Exception {
		// The tab host's current activity is the home screen.
		Activity home = bridge.getCurrentActivity();
		final ListView feed = (ListView) home.findViewById(R.id.new_home_lstview);
		waitFor("home feed", () -> feed.getCount() >= 8);
		row(feed, feed.getCount() - 1);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(feed, "mOnScrollListener");
		scroll.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the feed to at least 16 rows.
		waitFor("second page", () -> feed.getCount() >= 16);
		View shop = null;
		// Scrolls to each row in turn, since only visible rows have views, until one holds the
		// more-shops link. If none holds it, shop stays null and the next line fails.
		for (int i = 0; shop == null && i < feed.getCount(); i++) {
			View r = row(feed, i);
			if (r != null && r.findViewById(R.id.lin_more_shop) != null) {
				shop = r;
			}
		}
		assertEquals("Nordhaus 东城店", text(shop, R.id.tv_shop_name));
		return shop;
	}

	/**
	 * Checks the brand's stores as numbered rows and map markers, choosing a store, full screen,
	 * and the my-position button.
	 */
	@Test
	public void storesOfABrandShowAsNumberedMarkersAndRows() throws Exception {
		// A fix near the Wangjing store makes that store the nearest.
		brandShop(bridgeAt(39.990, 116.465, "北京", "010")).findViewById(R.id.lin_more_shop).performClick();
		final Activity stores = App.next(5000);
		assertTrue(stores instanceof DiscountShopListActivity);

		// The brand's stores, nearest first, as rows and numbered markers; the first one chosen.
		final ListView rows = (ListView) stores.findViewById(R.id.lv_rela_data);
		waitFor("stores", () -> rows.getAdapter() != null && rows.getCount() == 2);
		assertEquals("Nordhaus 北京2家店通用", text(stores, R.id.tv_use_store));
		assertEquals("1", text(rows.getChildAt(0), R.id.tv_local));
		assertEquals("Nordhaus 望京店", text(rows.getChildAt(0), R.id.tv_title));
		// The near store's distance is given in m and the far one's in km.
		assertTrue(text(rows.getChildAt(0), R.id.tv_distance).endsWith("m"));
		assertEquals("Nordhaus 东城店", text(rows.getChildAt(1), R.id.tv_title));
		assertTrue(text(rows.getChildAt(1), R.id.tv_distance).endsWith("km"));
		AMap map = ((MapView) stores.findViewById(R.id.map)).getMap();
		// The camera starts on the first store, at latitude 39.996.
		assertEquals(39.996, map.getCameraPosition().target.latitude, 1e-3);
		// Zoomed out (as a pinch does), the map shows both stores.
		map.moveCamera(CameraUpdateFactory.zoomTo(10));
		// After zooming out to level 10, both markers are on screen.
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(2, markers.size());
		Marker wangjing = null, dongcheng = null;
		for (Marker m : markers) {
			if ("Nordhaus 望京店".equals(m.getTitle())) {
				wangjing = m;
			} else if ("Nordhaus 东城店".equals(m.getTitle())) {
				dongcheng = m;
			}
		}
		assertEquals(39.996, wangjing.getPosition().latitude, 1e-6);
		// The first store is chosen at the start, so blue holds the chosen colour and red the
		// other one.
		int blue = colour(wangjing), red = colour(dongcheng);
		// The two colours must differ, or the swap checked below would prove nothing.
		assertTrue("chosen marker differs", blue != red);

		// Tapping the second row chooses it: its marker turns to the chosen colour and the map pans there.
		rows.getChildAt(1).performClick();
		// 1500 ms of scheduler time lets the pan finish.
		App.advance(1500);
		// Choosing the second row swaps the colours: the east store's marker now has the chosen
		// colour.
		assertEquals(blue, colour(dongcheng));
		assertEquals(red, colour(wangjing));
		assertTrue(rows.getChildAt(1).isActivated());
		assertFalse(rows.getChildAt(0).isActivated());
		LatLng target = map.getCameraPosition().target;
		// The camera now sits on the east store's point, 39.958 and 116.417.
		assertEquals(39.958, target.latitude, 1e-3);
		assertEquals(116.417, target.longitude, 1e-3);

		// Full screen: the list goes, the chosen store's bubble shows; and back.
		stores.findViewById(R.id.zoom).performClick();
		// Full screen hides the list header.
		assertEquals(View.GONE, stores.findViewById(R.id.tv_use_store).getVisibility());
		// Full screen shows the bubble of the chosen store only.
		assertTrue(dongcheng.isInfoWindowShown());
		stores.findViewById(R.id.zoom).performClick();
		assertEquals(View.VISIBLE, stores.findViewById(R.id.tv_use_store).getVisibility());
		// Leaving full screen hides the bubble again.
		assertFalse(dongcheng.isInfoWindowShown());

		// My position on the map; the position button brings the map back to it.
		fix(stores, 39.980, 116.450, "北京", "010");
		// The fix given to this screen shows as the map's own position.
		assertNotNull(map.getMyLocation());
		stores.findViewById(R.id.position).performClick();
		// 500 ms of scheduler time lets the move back finish.
		App.advance(500);
		assertEquals(39.980, map.getCameraPosition().target.latitude, 1e-3);
	}

	/**
	 * Checks both orders: the stores arriving before the first fix, and the first fix arriving
	 * before the stores.
	 */
	@Test
	public void storesOfABrandListBeforeAFixAndAFixBeforeThemIsFine() throws Exception {
		View shop = brandShop(App.bridge());
		shop.findViewById(R.id.lin_more_shop).performClick();
		final ListView rows = (ListView) App.next(5000).findViewById(R.id.lv_rela_data);
		waitFor("stores without a fix", () -> rows.getAdapter() != null && rows.getCount() == 2);
		// Without a fix, the distance is empty.
		assertEquals("", text(rows.getChildAt(0), R.id.tv_distance));
		// the first fix gives the listed stores their distances
		fix((Activity) rows.getContext(), 39.990, 116.465, "北京", "010");
		// The first fix fills in the distance of the rows already listed.
		assertTrue(text(rows.getChildAt(0), R.id.tv_distance).endsWith("m"));

		// Opened again, the first fix comes before the stores: they come with their distances.
		Coupons.holdStores();
		// With the stores held, the fix given next arrives before them.
		shop.findViewById(R.id.lin_more_shop).performClick();
		Activity stores = App.next(5000);
		fix(stores, 39.990, 116.465, "北京", "010");
		Coupons.releaseStores();
		final ListView near = (ListView) stores.findViewById(R.id.lv_rela_data);
		waitFor("stores after a fix", () -> near.getAdapter() != null && near.getCount() == 2);
		// Stores that arrive after the fix are already sorted by distance, nearest first.
		assertEquals("Nordhaus 望京店", text(near.getChildAt(0), R.id.tv_title));
		assertTrue(text(near.getChildAt(0), R.id.tv_distance).endsWith("m"));
	}

	@Test
	public void zoomBeforeTheStoresArriveKeepsTheMap() throws Exception {
		// Opens the stores screen with the store reply held, so zoom is tapped before any store
		// has arrived.
		View shop = brandShop(App.bridge());
		Coupons.holdStores();
		shop.findViewById(R.id.lin_more_shop).performClick();
		Activity stores = App.next(5000);
		// Zoom toggles full screen even before any store has arrived.
		stores.findViewById(R.id.zoom).performClick();
		assertEquals(View.GONE, stores.findViewById(R.id.tv_use_store).getVisibility());
		stores.findViewById(R.id.zoom).performClick();
		assertEquals(View.VISIBLE, stores.findViewById(R.id.tv_use_store).getVisibility());
		Coupons.releaseStores();
		final ListView rows = (ListView) stores.findViewById(R.id.lv_rela_data);
		// The held stores still arrive, and the list fills.
		waitFor("stores", () -> rows.getAdapter() != null && rows.getCount() == 2);

		// Once they are in, full screen shows the first store's bubble.
		String first = text(rows.getChildAt(0), R.id.tv_title);
		// Full screen after the stores are in shows the first row's bubble.
		stores.findViewById(R.id.zoom).performClick();
		AMap map = ((MapView) stores.findViewById(R.id.map)).getMap();
		map.moveCamera(CameraUpdateFactory.zoomTo(10));
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(2, markers.size());
		for (Marker m : markers) {
			// assertEquals compares, for each marker, whether it belongs to the first row with
			// whether its info window is shown, so only that marker may show one.
			assertEquals(m.getTitle(), first.equals(m.getTitle()), m.isInfoWindowShown());
		}
	}
}
