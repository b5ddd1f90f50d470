/*
 * Robolectric tests of the mall tab and the screens it opens: brand and product categories, brand
 * and product search with its history, the filter screen, the product web page with collect,
 * comment and share, and the collected-products list. Tests start from App.bridge() and reach each
 * screen by clicking, taking the newly opened activity with App.next. The server.Mall helpers
 * hold, fail or read back server state along the way. The static helpers find views depth first by
 * predicate and count adapter rows between headers and footers. Where a login gate sits between
 * screens, they hand the activity results back by hand.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.entity.module.ProductInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import server.Mall;

/** The mall and brands, search, filter and sort, product details, collected products. */
@RunWith(AppRunner.class)
public class MallTest {

	/** The first view under root (depth first) that the test accepts. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Predicate<View> test) {
		// The root is tested before its children, so a matching ViewGroup is returned without
		// looking inside it; null means nothing under root matched.
		if (test.test(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Children are searched in order and the first hit ends the search, so the
				// earliest view in depth-first order wins.
				View v = find(g.getChildAt(i), test);
				if (v != null) {
					return (T) v;
				}
			}
		}
		return null;
	}

	static Predicate<View> text(String s) {
		// Matches the whole text, not a part of it, so a label with any extra characters is not
		// found.
		return v -> v instanceof TextView && s.equals(((TextView) v).getText().toString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls a list to its end and lets it settle, as a fling to the bottom does. */
	static void scrollToEnd(ListView list) {
		// Selecting the last position brings the end into view; the private scroll listener is
		// then told the scroll went idle, which is where these lists load their next page.
		list.setSelection(list.getCount() - 1);
		App.idle();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The rows of a list's adapter without its headers and footers. */
	static int rows(ListView list) {
		// The adapter count includes header and footer views; a list with no adapter yet counts as
		// 0 rows. Example: 10 items, 1 header and 1 footer give 12 - 1 - 1 = 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The ids of the products a product list shows. */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		Adapter a = list.getAdapter();
		// The a != null check in the loop condition ends at once for a list with no adapter,
		// giving an empty list; each item is cast to ProductInfo, so it fits product lists only.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((ProductInfo) a.getItem(i)).id);
		}
		return ids;
	}

	static MallMainActivity mall(TabActivity bridge) throws Exception {
		MallMainActivity mall = App.tab(bridge, 1);
		final LinearLayout modules = (LinearLayout) mall.findViewById(R.id.mall_main_ll);
		// The mall counts as loaded once its module container holds 9 children.
		assertTrue("the mall shows the server's modules", App.waitFor(() -> modules.getChildCount() == 9, 10000));
		return mall;
	}

	@Test
	public void mallHomeTabsBrandGridAndBrandPage() throws Exception {
		final MallMainActivity mall = mall(App.bridge());

		// The tab_nav module shows its first tab's page under the tab bar; the end of the page loads the next.
		assertTrue(App.waitFor(() -> mall.findViewById(R.id.fragment_main_lv) != null
				&& rows((ListView) mall.findViewById(R.id.fragment_main_lv)) >= 3, 10000));
		final ListView tab = (ListView) mall.findViewById(R.id.fragment_main_lv);
		final int first = rows(tab);
		ScrollView scroll = (ScrollView) mall.findViewById(R.id.mall_main_scrool_sv);
		// A large y offset is clamped to the bottom, bringing the end of the tab's page into view
		// so that its next page loads.
		scroll.scrollTo(0, 100000);
		App.idle();
		assertTrue("next page of the tab", App.waitFor(() -> rows(tab) >= first + 3, 10000));
		// Child 2 of the frame is the floating copy of the tab bar.
		View floating = ((ViewGroup) mall.findViewById(R.id.mall_main_fl)).getChildAt(2);
		assertEquals("the floating tab bar shows once the bar has scrolled away", View.VISIBLE, floating.getVisibility());

		// The second tab opens its own page: products two by two, best sellers first.
		((View) find(floating, text("热卖")).getParent()).performClick();
		App.idle();
		final View modules = mall.findViewById(R.id.mall_main_ll);
		// The second tab's list has the same id as the first, so it is told apart by not being the
		// same instance as tab.
		assertTrue(App.waitFor(() -> find(modules, v -> v.getId() == R.id.fragment_main_lv && v != tab && rows((ListView) v) >= 3) != null, 10000));
		ListView hot = find(modules, v -> v.getId() == R.id.fragment_main_lv && v != tab);
		assertNotNull(find(hot.getAdapter().getView(0, null, hot), text("[Kelvane]豆袋 可拆洗")));

		// A brand category opens its brands, two by two, page by page.
		GridView cates = find(mall.findViewById(R.id.mall_main_ll), v -> v instanceof GridView && ((GridView) v).getAdapter().getCount() == 2);
		cates.getAdapter().getView(0, null, cates).performClick();
		final Activity brands = App.next(5000);
		assertTrue(brands instanceof MallBrandSearchResultActivity);
		final ListView grid = (ListView) brands.findViewById(R.id.listview);
		// Brands come two per row: a first page of 10 brands fills 5 rows, and the 11th brand in
		// the title's count adds row 6 on the next page, while the title stays the same.
		assertTrue(App.waitFor(() -> rows(grid) == 5, 10000));
		assertEquals("家具/11", text(brands, R.id.view_header_title_txt));
		scrollToEnd(grid);
		assertTrue("second page", App.waitFor(() -> rows(grid) == 6, 10000));
		assertEquals("家具/11", text(brands, R.id.view_header_title_txt));

		// A brand opens its page: its header, then its products.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.rela_1).performClick();
		Activity brand = App.next(5000);
		assertTrue(brand instanceof BrandDetailActivity);
		final ListView page = (ListView) brand.findViewById(R.id.module_list_lv);
		assertTrue(App.waitFor(() -> rows(page) == 5, 10000));
		// Position 1 holds the brand's header text with its product count, and position 2 is a
		// product that opens the product page.
		assertNotNull(find(page.getAdapter().getView(1, null, page), text("Nordhaus 全部商品（3）")));
		page.getAdapter().getView(2, null, page).performClick();
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MallGoodDetailsActivity.class.getName(), product.getComponent().getClassName());

		// A tab's page that the system recreates, from its class and arguments, loads its page again.
		android.app.Fragment shown = mall.getFragmentManager().findFragmentById(R.id.id_content);
		// Fragment.instantiate rebuilds the fragment from its class name and arguments alone, as
		// the system does when it recreates it, so the page must load again from its arguments;
		// commitNow adds it at once so getView is ready.
		final android.app.Fragment again = android.app.Fragment.instantiate(mall, shown.getClass().getName(), shown.getArguments());
		mall.getFragmentManager().beginTransaction().add(R.id.id_content, again).commitNow();
		assertTrue(App.waitFor(() -> rows((ListView) again.getView().findViewById(R.id.fragment_main_lv)) >= 3, 10000));
	}

	/** The search screen's hot words, once they have arrived. */
	static DiscountSearchActivity search(long ms) throws Exception {
		final DiscountSearchActivity search = App.next(ms);
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) search.findViewById(R.id.viewPager);
		// The hot words are ready once the pager has an adapter and at least one page view.
		assertTrue("hot words", App.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 10000));
		return search;
	}

	static void type(Activity a, int id, String text) {
		TextView t = (TextView) a.findViewById(id);
		t.setText(text);
		// Sending IME_ACTION_DONE runs the field's editor action listener, as the keyboard's done
		// key would.
		t.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
	}

	static List<String> history(DiscountSearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.listView);
		List<String> words = new ArrayList<String>();
		// A history list that is not VISIBLE counts as empty, whatever its adapter holds.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < rows(list); i++) {
			words.add((String) list.getAdapter().getItem(i));
		}
		return words;
	}

	@Test
	public void brandSearchByHotWordAndKeyword() throws Exception {
		MallMainActivity mall = mall(App.bridge());
		((ViewGroup) mall.findViewById(R.id.mall_main_ll)).getChildAt(1).performClick();
		DiscountSearchActivity search = search(5000);
		assertNotNull(find(search.findViewById(R.id.viewPager), text("热门搜索")));

		// A hot word searches the brands at once.
		find(search.findViewById(R.id.viewPager), text("北欧")).performClick();
		final Activity result = App.next(5000);
		assertTrue(result instanceof MallBrandSearchResultActivity);
		final ListView grid = (ListView) result.findViewById(R.id.listview);
		// 4 brands at two per row make 2 rows.
		assertTrue(App.waitFor(() -> rows(grid) == 2, 10000));
		assertEquals("4个筛选结果", text(result, R.id.view_header_title_txt));
		assertEquals("4条结果", text(result, R.id.tv_sum));

		// A keyword typed on the result screen searches again and joins the history.
		type(result, R.id.et_search, "家具");
		assertTrue(App.waitFor(() -> "11条结果".equals(text(result, R.id.tv_sum)), 10000));
		type(result, R.id.et_search, "美式");
		assertTrue(App.waitFor(() -> "1个筛选结果".equals(text(result, R.id.view_header_title_txt)), 10000));
		type(result, R.id.et_search, "衣柜");
		assertTrue(App.waitFor(() -> "0个筛选结果".equals(text(result, R.id.view_header_title_txt)), 10000));
		// With no results the list keeps one header, which holds the not-found message, and no
		// rows.
		assertEquals(1, grid.getHeaderViewsCount());
		assertEquals(0, rows(grid));
		assertNotNull(find(grid, text("抱歉，没有找到关于“衣柜”的搜索结果哦")));
		// The history lists the newest search first, and the hot word is included.
		assertEquals(java.util.Arrays.asList("衣柜", "美式", "家具", "北欧"), history(search));
	}

	@Test
	public void aSearchTypedBeforeTheFirstBrandsArriveShowsItsResults() throws Exception {
		MallMainActivity mall = mall(App.bridge());
		((ViewGroup) mall.findViewById(R.id.mall_main_ll)).getChildAt(1).performClick();
		DiscountSearchActivity search = search(5000);
		// The answer to the hot-word search is held back, so the typed keyword is sent while the
		// first request is still open. After release the screen must show the keyword's 11
		// results, not the earlier 4, and keep the typed text.
		Mall.holdBrands();
		find(search.findViewById(R.id.viewPager), text("北欧")).performClick();
		final Activity result = App.next(5000);
		type(result, R.id.et_search, "家具");
		assertEquals("家具", text(result, R.id.et_search));
		Mall.releaseBrands();
		final ListView grid = (ListView) result.findViewById(R.id.listview);
		assertTrue(App.waitFor(() -> "11条结果".equals(text(result, R.id.tv_sum)), 10000));
		assertEquals("11个筛选结果", text(result, R.id.view_header_title_txt));
		assertTrue(rows(grid) > 0);
	}

	@Test
	public void brandSearchFromACategoryKeepsTheCategory() throws Exception {
		MallMainActivity mall = mall(App.bridge());
		GridView cates = find(mall.findViewById(R.id.mall_main_ll), v -> v instanceof GridView && ((GridView) v).getAdapter().getCount() == 2);
		// Entry 1 of the brand category grid; the search opened from its screen narrows the
		// results to that category.
		cates.getAdapter().getView(1, null, cates).performClick();
		App.next(5000).findViewById(R.id.view_header_collection_image).performClick();
		DiscountSearchActivity search = search(5000);
		find(search.findViewById(R.id.viewPager), text("北欧")).performClick();
		final ListView grid = (ListView) App.next(5000).findViewById(R.id.listview);
		assertTrue(App.waitFor(() -> rows(grid) > 0, 10000));
		// Of the four 北欧 brands only Lumen Living is a 灯具 brand.
		assertEquals(1, rows(grid));
		assertEquals("202", ((ProductInfo) grid.getAdapter().getItem(0)).id);
	}

	@Test
	public void productSearchByKeywordKeepsAndClearsItsHistory() throws Exception {
		TabActivity bridge = App.bridge();
		final ListView feed = (ListView) bridge.getCurrentActivity().findViewById(R.id.new_home_lstview);
		assertTrue(App.waitFor(() -> feed.getCount() >= 8, 10000));
		feed.setSelection(1);
		App.idle();
		// Row 1 of the home feed opens the product search screen, whose history list starts
		// hidden.
		feed.getChildAt(1 - feed.getFirstVisiblePosition()).performClick();
		DiscountSearchActivity search = search(5000);
		assertEquals(View.GONE, search.findViewById(R.id.listView).getVisibility());

		// A typed keyword: the products that match, page by page.
		type(search, R.id.et_search, "沙发");
		final Activity result = App.next(5000);
		assertTrue(result instanceof MallGoodsSearchResultActivity);
		final ListView list = (ListView) result.findViewById(R.id.experience_list_lv);
		// Products come one per row: a first page of 10 of the 11 results, then the 11th after
		// scrolling.
		assertTrue(App.waitFor(() -> rows(list) == 10, 10000));
		assertEquals("11条结果", text(result, R.id.tv_sum));
		scrollToEnd(list);
		assertTrue(App.waitFor(() -> rows(list) == 11, 10000));
		assertEquals(java.util.Arrays.asList("沙发"), history(search));

		// The history of product searches is kept for the next search and cleared on request.
		search.finish();
		result.finish();
		feed.getChildAt(1 - feed.getFirstVisiblePosition()).performClick();
		search = search(5000);
		assertEquals(java.util.Arrays.asList("沙发"), history(search));
		ListView history = (ListView) search.findViewById(R.id.listView);
		// Tapping a history word starts the search for it, with the word in the keyword extra.
		history.getAdapter().getView(0, null, history).findViewById(R.id.tv_history).performClick();
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("沙发", again.getStringExtra("keyword"));
		// The clear entry is a row inside the history list; clearing hides the list, and a new
		// search screen finds no history.
		find(history, text("清空搜索历史")).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.listView).getVisibility());
		search.finish();
		feed.getChildAt(1 - feed.getFirstVisiblePosition()).performClick();
		assertEquals(0, history(search(5000)).size());
	}

	@Test
	public void productCategoryFilteredAndSorted() throws Exception {
		MallMainActivity mall = mall(App.bridge());
		// The product category grid is the GridView with 4 entries.
		GridView cates = find(mall.findViewById(R.id.mall_main_ll), v -> v instanceof GridView && ((GridView) v).getAdapter().getCount() == 4);
		cates.getAdapter().getView(0, null, cates).performClick();
		final Activity sofas = App.next(5000);
		final ListView list = (ListView) sofas.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> rows(list) == 10, 10000));
		assertEquals("沙发/11", text(sofas, R.id.view_header_title_txt));

		// Its search looks in this category only.
		sofas.findViewById(R.id.view_header_collection_image).performClick();
		DiscountSearchActivity search = search(5000);
		find(search.findViewById(R.id.viewPager), text("布艺")).performClick();
		final Activity within = App.next(5000);
		assertTrue(App.waitFor(() -> "6条结果".equals(text(within, R.id.tv_sum)), 10000));
		within.finish();
		search.finish();

		// The title opens the filter of this category: sub-category, price range, sort order.
		sofas.findViewById(R.id.view_header_title_txt).performClick();
		final MallSortActivity sort = App.next(5000);
		final ViewGroup tables = (ViewGroup) sort.findViewById(R.id.lin_main);
		// The filter is ready once its three tables are in place; their texts are kept here to
		// compare against later.
		assertTrue(App.waitFor(() -> tables.getChildCount() == 3, 10000));
		final List<String> cells = texts(tables);
		// The confirm button stays unclickable until a choice has been made.
		assertTrue(!sort.findViewById(R.id.tv_sort).isClickable());
		cell(tables, "布艺沙发").performClick();
		cell(tables, "3000-5000").performClick();
		cell(tables, "低价优先").performClick();
		assertTrue(sort.findViewById(R.id.tv_sort).isClickable());
		sort.findViewById(R.id.tv_sort).performClick();
		final Activity filtered = App.next(5000);
		final ListView found = (ListView) filtered.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> rows(found) == 3, 10000));
		assertEquals("3个筛选结果", text(filtered, R.id.view_header_title_txt));
		assertEquals(java.util.Arrays.asList("1016", "1002", "1019"), ids(found));

		// A choice tapped away on the filter is not sent any more.
		sort.findViewById(R.id.rv_style).performClick();
		sort.findViewById(R.id.tv_sort).performClick();
		final Activity all = App.next(5000);
		final ListView more = (ListView) all.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> rows(more) == 6, 10000));
		assertEquals(java.util.Arrays.asList("1015", "1016", "1002", "1019", "1021", "1013"), ids(more));

		// Opened again while the server fails, the filter shows what it stored: the same cells.
		server.Mall.filterLost();
		sofas.findViewById(R.id.view_header_title_txt).performClick();
		final MallSortActivity again = App.next(5000);
		final ViewGroup stored = (ViewGroup) again.findViewById(R.id.lin_main);
		assertTrue(App.waitFor(() -> again.findViewById(R.id.base_layout).getVisibility() == View.VISIBLE, 10000));
		assertEquals(cells, texts(stored));
	}

	/** The texts under root, depth first. */
	static List<String> texts(View root) {
		List<String> all = new ArrayList<String>();
		// ArrayList.add always returns true, so this predicate is always false: find never stops
		// early and visits every view, adding each TextView's text in depth-first order.
		find(root, v -> v instanceof TextView && !all.add(((TextView) v).getText().toString()));
		return all;
	}

	/** The filter cell that shows a name. */
	static View cell(View tables, String name) {
		// The cell's text view is found by name; its parent is the view that takes the click.
		return (View) find(tables, text(name)).getParent();
	}

	/** Whether the product page shows the product as collected. */
	static boolean shownCollected(Activity details) {
		android.graphics.drawable.Drawable d = ((TextView) details.findViewById(R.id.tv_collect)).getCompoundDrawables()[0];
		// Drawable instances differ per load, so their ConstantState is compared with the
		// collect_click drawable's; index 0 is the left compound drawable.
		return d.getConstantState().equals(details.getResources().getDrawable(R.drawable.collect_click).getConstantState());
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Opens the product page of the home's first product module. */
	static MallGoodDetailsActivity productFromHome() throws Exception {
		TabActivity bridge = App.bridge();
		final ListView feed = (ListView) bridge.getCurrentActivity().findViewById(R.id.new_home_lstview);
		assertTrue(App.waitFor(() -> feed.getCount() >= 8, 10000));
		feed.setSelection(4);
		App.idle();
		// Row 4 of the feed is the product module for product 1001.
		feed.getChildAt(4 - feed.getFirstVisiblePosition()).findViewById(R.id.lin_product).performClick();
		final MallGoodDetailsActivity details = App.next(5000);
		final android.webkit.WebView web = (android.webkit.WebView) details.findViewById(R.id.base_layout);
		// The product page is ready once the web view has loaded a URL.
		assertTrue(App.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		return details;
	}

	/** The comment rows of a comment list. */
	static View comment(ListView list, String content) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh with getView(i, null, list), so it can be searched and
			// clicked without being on screen; the first row holding the exact content wins.
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text(content)) != null) {
				return row;
			}
		}
		return null;
	}

	static String total(DMatchCommListActivity comments) {
		// The total label is the TextView whose text begins with the list's total prefix.
		return ((TextView) find(comments.findViewById(R.id.experience_list_lv), v -> v instanceof TextView
				&& ((TextView) v).getText().toString().startsWith("全部评论"))).getText().toString();
	}

	/** The login gate that an activity has just opened: its login button, the login screen, and the results back. */
	static void signInThroughTheGate(Activity from, String mobile, String password) throws Exception {
		final Activity gate = App.next(5000);
		assertTrue(gate instanceof LoginDialogActivity);
		gate.findViewById(R.id.tv_dialog_login).performClick();
		final Activity login = App.next(5000);
		((TextView) login.findViewById(R.id.et_account_phone)).setText(mobile);
		((TextView) login.findViewById(R.id.et_account_pass)).setText(password);
		login.findViewById(R.id.tv_account_login).performClick();
		assertTrue(App.waitFor(() -> login.isFinishing(), 10000));
		// Results are handed over step by step, in order: first the login's result to the gate,
		// which must then finish, and only after that the gate's result to the activity that
		// opened it.
		shadowOf(gate).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertTrue(gate.isFinishing());
		shadowOf(from).receiveResult(gate.getIntent(), shadowOf(gate).getResultCode(), null);
	}

	@Test
	public void productPageCollectCommentAndShare() throws Exception {
		final MallGoodDetailsActivity details = productFromHome();
		android.webkit.WebView web = (android.webkit.WebView) details.findViewById(R.id.base_layout);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://g.shop.example/brand/product/wap?id=1001"));
		// The product page gets a cookie with mode=2 for its URL.
		assertTrue(android.webkit.CookieManager.getInstance().getCookie(page).contains("mode=2"));
		// The page is also fetched directly, to check that its HTML holds the product title and
		// the native call for the brand's stores.
		try (java.io.InputStream in = new java.net.URL(page).openStream()) {
			String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(html, html.contains("[Nordhaus] 橡木餐桌") && html.contains("AppNativeInterface.brand_stores('201','Nordhaus')"));
		}
		// The product site's own links stay in the page; another site's open in the browser, away from the bridge.
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// shouldOverrideUrlLoading returns false for the product site's own URLs, which keeps them
		// in the web view, and true for another site, after starting a VIEW intent for it.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://g.shop.example/brand/product/wap?id=1002"));
		assertFalse("no dialer for a word", client.shouldOverrideUrlLoading(web, "http://g.shop.example/brand/product/list?keyword=pastel"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.w3.org/"));
		Intent away = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.w3.org/", away.getAction() + " " + away.getDataString());

		// Collecting needs a login: the gate opens; signed in through it, the page asks again.
		details.findViewById(R.id.tv_collect).performClick();
		signInThroughTheGate(details, "13800000003", "home2015");
		// After the login the page asks the server again and finds product 1001 already collected
		// by user 3.
		assertTrue("collected before", App.waitFor(() -> shownCollected(details), 10000));
		details.findViewById(R.id.tv_collect).performClick();
		assertTrue(App.waitFor(() -> !shownCollected(details), 10000));
		assertEquals("取消收藏！", toast());
		// Un-collecting leaves user 3 with only 1003 on the server; collecting again gives back
		// 1001 and 1003.
		assertEquals(java.util.Arrays.asList("1003"), server.Mall.collected("3"));
		details.findViewById(R.id.tv_collect).performClick();
		assertTrue(App.waitFor(() -> shownCollected(details), 10000));
		assertEquals("收藏成功！", toast());
		assertEquals(java.util.Arrays.asList("1001", "1003"), server.Mall.collected("3"));

		// Comments: the list with its total, writing one, and deleting it again.
		details.findViewById(R.id.tv_comm).performClick();
		final DMatchCommListActivity comments = App.next(5000);
		final ListView list = (ListView) comments.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> rows(list) == 3, 10000));
		assertEquals("全部评论（3）", total(comments));
		View reply = comment(list, "表面有木蜡油，日常擦拭就好。");
		assertEquals("回复 @阿青：桌面好打理吗？", ((TextView) reply.findViewById(R.id.desc_tv)).getText().toString());
		assertEquals("others' comments have no delete", View.GONE, reply.findViewById(R.id.comment_item_del_tv).getVisibility());
		comments.findViewById(R.id.tv_write_comment_layout).performClick();
		final Activity write = App.next(5000);
		((TextView) write.findViewById(R.id.edit_say)).setText("颜色和图片一样");
		write.findViewById(R.id.view_header_release_txt).performClick();
		assertTrue(App.waitFor(() -> write.isFinishing(), 10000));
		assertEquals("发布成功！", toast());
		// The write screen's result is handed to the comment list, which reloads and counts 4.
		shadowOf(comments).receiveResult(new Intent(comments, NWriteCommentActivity.class), shadowOf(write).getResultCode(), null);
		assertTrue(App.waitFor(() -> rows(list) == 4, 10000));
		assertEquals("全部评论（4）", total(comments));
		assertEquals("颜色和图片一样", server.Mall.comments("brand", "1001").get(0));
		// The new comment is first on the server, so it shows at the first row after the headers,
		// with a delete action because it is the user's own.
		View mine = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertNotNull(find(mine, text("颜色和图片一样")));
		mine.findViewById(R.id.comment_item_del_tv).performClick();
		assertTrue(App.waitFor(() -> "全部评论（3）".equals(total(comments)), 10000));
		assertEquals("删除成功！", toast());
		assertEquals(3, server.Mall.comments("brand", "1001").size());
		assertEquals("the session goes over TLS", Boolean.TRUE + " " + Boolean.TRUE, server.Server.overTls("g.shop.example/brand/comment/add")
				+ " " + server.Server.overTls("g.shop.example/brand/comment/del"));
		comments.finish();

		// Sharing hands the product and its page to the share sheet.
		details.findViewById(R.id.tv_share).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share intent is wrapped in a chooser; its EXTRA_INTENT carries the text with the
		// product title and page URL.
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("[Nordhaus]橡木餐桌") && shared.contains("http://g.shop.example/brand/product/wap?id=1001"));
	}

	@Test
	public void commentsPageByCursorAndShowDeletedOriginals() throws Exception {
		App.signIn("13800000003", "home2015");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DMatchCommListActivity.class);
		open.putExtra("_id", "1003");
		open.putExtra("mainstr", "brand");
		final DMatchCommListActivity many = App.start(open);
		final ListView list = (ListView) many.findViewById(R.id.experience_list_lv);
		// 12 comments in all, of which the first page loads 10.
		assertTrue(App.waitFor(() -> rows(list) == 10, 10000));
		assertEquals("全部评论（12）", total(many));
		// deleting one of mine before the last page: one less than the total, not the rows loaded
		comment(list, "还会回购").findViewById(R.id.comment_item_del_tv).performClick();
		assertTrue(App.waitFor(() -> "全部评论（11）".equals(total(many)), 10000));
		scrollToEnd(list);
		// The next page is asked for from the last comment shown, not by offset. The 10 loaded,
		// minus the deleted one, leave 9, and the 2 after the last shown one bring the list to 11,
		// with the last at header count + 10.
		assertTrue("the comments after the last one shown", App.waitFor(() -> rows(list) == 11, 10000));
		assertEquals("灯光很柔和", ((NCommentListInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 10)).content);

		// Deleting a comment that has a reply: the reply says its original is gone.
		open.putExtra("_id", "1001");
		final DMatchCommListActivity few = App.start(open);
		final ListView three = (ListView) few.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> rows(three) == 3, 10000));
		comment(three, "桌面好打理吗？").findViewById(R.id.comment_item_del_tv).performClick();
		assertTrue(App.waitFor(() -> "全部评论（2）".equals(total(few)), 10000));
		few.onRefresh();
		// After the refresh the reply row stays, and its text notes that its original was deleted.
		assertTrue(App.waitFor(() -> three.getAdapter() != null && rows(three) == 2 && comment(three, "表面有木蜡油，日常擦拭就好。") != null
				&& ((TextView) comment(three, "表面有木蜡油，日常擦拭就好。").findViewById(R.id.desc_tv)).getText().toString().contains("原评论已被删除"), 10000));
	}

	@Test
	public void writingACommentNeedsALoginAndText() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NWriteCommentActivity.class);
		open.putExtra("so_id", "1002");
		open.putExtra("url", "http://g.shop.example/brand/comment/add");
		Activity write = App.start(open);
		Intent gate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), gate.getComponent().getClassName());
		// Result code 0 is RESULT_CANCELED: a cancelled login gate makes the write screen show a
		// toast and finish.
		shadowOf(write).receiveResult(gate, 0, null);
		assertEquals("登录后才能评论哦！", toast());
		assertTrue(write.isFinishing());

		App.signIn("13800000001", "design2015");
		final Activity again = App.start(open);
		((TextView) again.findViewById(R.id.edit_say)).setText("  ");
		again.findViewById(R.id.view_header_release_txt).performClick();
		assertEquals("请输入评论内容", toast());
		assertTrue(!again.isFinishing());
		assertEquals(0, server.Mall.comments("brand", "1002").size());
	}

	/** Taps a row where its content listens (the collected list wraps each row in a swipe menu). */
	static void tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		((View) find(row, View::hasOnClickListeners)).performClick();
	}

	@Test
	public void collectedProductsDropWhatIsUncollected() throws Exception {
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		App.tab(bridge, 4).findViewById(R.id.mall_good_private_list_btn).performClick();
		final Activity mine = App.next(5000);
		final ListView list = (ListView) mine.findViewById(R.id.new_commodity_management_listview);
		assertTrue(App.waitFor(() -> rows(list) == 2, 10000));
		// User 3's collected list holds 1003, then 1001.
		assertEquals(java.util.Arrays.asList("1003", "1001"), ids(list));

		// A product un-collected on its page is gone from the list on return.
		tap(list, 0);
		final MallGoodDetailsActivity details = App.next(5000);
		assertTrue(App.waitFor(() -> shownCollected(details), 10000));
		String page = shadowOf((android.webkit.WebView) details.findViewById(R.id.base_layout)).getLastLoadedUrl();
		// The session key reaches the product page as a cookie.
		assertTrue("the page gets the session", android.webkit.CookieManager.getInstance().getCookie(page).contains("z_key="));
		details.findViewById(R.id.tv_collect).performClick();
		assertTrue(App.waitFor(() -> !shownCollected(details), 10000));
		details.findViewById(R.id.view_header_back_image).performClick();
		// Back from the page, the list drops the product that is no longer collected.
		assertTrue(App.waitFor(() -> rows(list) == 1, 5000));
		assertEquals(java.util.Arrays.asList("1001"), ids(list));

		// One left collected stays.
		tap(list, 0);
		final MallGoodDetailsActivity kept = App.next(5000);
		assertTrue(App.waitFor(() -> shownCollected(kept), 10000));
		kept.findViewById(R.id.view_header_back_image).performClick();
		App.idle();
		assertEquals(java.util.Arrays.asList("1001"), ids(list));
		assertEquals(java.util.Arrays.asList("1001"), server.Mall.collected("3"));

		// Left before its page knows it is collected, it stays too.
		tap(list, 0);
		App.next(5000).findViewById(R.id.view_header_back_image).performClick();
		// waitFor with a condition that never holds serves as a 500 ms pause; its result is
		// ignored.
		App.waitFor(() -> false, 500);
		assertEquals(java.util.Arrays.asList("1001"), ids(list));
	}
}
