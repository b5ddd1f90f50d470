/*
 * Walks the older home screen through picked goods to a goods folder, its comments, likes and the
 * personal goods list, then checks the older profile and its logout. home waits for three
 * recommended goods cards, and folder taps the first card and waits for its four goods.
 * addToMyList taps the collect control on the folder's first good, and started pops the next
 * recorded activity intent. Results are checked on screen, in toasts and broadcasts, and in what
 * the server classes Gallery and Legacy report.
 */
package com.solvonex.m;

import static com.solvonex.m.MatchesTest.open;
import static com.solvonex.m.MatchesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.GoodInfo;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.widget.ViewFlow;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Gallery;
import server.Legacy;

/** The old home, picked goods and a goods folder, and the old profile, started by class as Android does. */
@RunWith(AppRunner.class)
public class OldHomeTest {

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity home() throws Exception {
		final Activity home = open(HomeActivity.class);
		final LinearLayout goods = (LinearLayout) home.findViewById(R.id.home_commodity_recommend_ll);
		// The three goods cards arrive after a load; until they do, a click on child 0 would find
		// nothing.
		assertTrue("the old home's sections", App.waitFor(() -> goods.getChildCount() == 3, 10000));
		return home;
	}

	/** The goods folder the first card of the old home opens. */
	private static Activity folder() throws Exception {
		// Each call opens a fresh home, so the second folder() in
		// aGoodGoesOnMyListOnceAndOnlyWhenSignedIn runs after signIn and sees the session.
		LinearLayout goods = (LinearLayout) home().findViewById(R.id.home_commodity_recommend_ll);
		goods.getChildAt(0).performClick();
		final Activity folder = App.start(started());
		final ListView items = (ListView) folder.findViewById(R.id.ex_view_content_lv);
		assertTrue(App.waitFor(() -> items.getAdapter() != null && items.getCount() == 4, 10000));
		return folder;
	}

	/**
	 * Works like MatchesTest.row: the child index is the position minus the first visible
	 * position, after idling for the layout.
	 */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		App.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void addToMyList(Activity folder) {
		ListView items = (ListView) folder.findViewById(R.id.ex_view_content_lv);
		// Taps the collect area of the first good rather than the row itself, since a row click
		// opens the shop page instead.
		row(items, 0).findViewById(R.id.exp_content_item_collect_ll).performClick();
	}

	@Test
	public void oldHomeLeadsThroughPickedGoodsToAGoodsFolderAndItsComments() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		Activity home = home();
		assertEquals("首页", text(home, R.id.title_tv));
		View album = ((LinearLayout) home.findViewById(R.id.home_ex_recommend_ll)).getChildAt(0);
		assertEquals("暖木色小客厅", text(album, R.id.home_ex_title_tv));
		assertEquals("小屋设计师", text(album, R.id.home_ex_uers_name_tv));

		// The banner turns every two seconds; its first ad is an album, the next a goods folder.
		ViewFlow banner = (ViewFlow) home.findViewById(R.id.viewflow);
		// The banner's current view is clicked, so which ad opens depends on how far the banner
		// has turned.
		banner.getSelectedView().performClick();
		Intent ad = started();
		assertEquals(ExperienceViewActivity.class.getName(), ad.getComponent().getClassName());
		// The album ad starts ExperienceViewActivity with a CollectInfo whose folder_id is 501.
		assertEquals("501", ((CollectInfo) ad.getSerializableExtra("collect_info")).folder_id);
		// 4100 covers two of the two-second turns with 100 to spare; after that the selected ad
		// carries a GoodInfo for folder 1101.
		App.advance(4100);
		banner.getSelectedView().performClick();
		assertEquals("1101", ((GoodInfo) started().getSerializableExtra("collect_info")).folder_id);

		// "More" goods: picked goods folders, ten a page.
		home.findViewById(R.id.home_commodity_more_ll).performClick();
		Intent picked = started();
		Activity featured = App.start(picked);
		final ListView folders = (ListView) featured.findViewById(R.id.experience_list_lv);
		// The count is 11 after the first page and rises to 12 once the last page arrives.
		assertTrue(App.waitFor(() -> folders.getAdapter() != null && folders.getCount() == 11, 10000));
		row(folders, 10);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(folders, "mOnScrollListener");
		// As in MatchesTest, going idle with the last row in view asks for the next page; the
		// toast then says all is loaded.
		scroll.onScrollStateChanged(folders, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(App.waitFor(() -> folders.getCount() == 12, 10000));
		assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast());

		row(folders, 0).performClick();
		Activity folder = App.start(started());
		assertEquals("客厅沙发精选", text(folder, R.id.view_header_title_txt));
		// Its comments (otype 3) and likes (otype 5) are those the gallery keeps.
		assertEquals("2", text(folder, R.id.ex_view_comment_num_tv));
		assertEquals("18", text(folder, R.id.ex_view_like_num_tv));
		final ListView items = (ListView) folder.findViewById(R.id.ex_view_content_lv);
		assertTrue(App.waitFor(() -> items.getAdapter() != null && items.getCount() == 4, 10000));
		assertEquals("北欧布艺三人沙发", text(row(items, 0), R.id.exp_content_item_tv));
		// Related folders share a keyword (客厅).
		final ListView related = (ListView) folder.findViewById(R.id.ex_view_related_lv);
		assertTrue(App.waitFor(() -> related.getAdapter() != null && related.getCount() == 2, 10000));

		// A good opens its shop page outside the app.
		row(items, 0).performClick();
		// The good opens as an intent whose data is its shop page address with from=app in the
		// query, not as one of this app's activities.
		assertEquals("http://m.shop.example/mall/item/2001.html?from=app", started().getDataString());

		// A comment written under the folder's comments, and the user's like.
		final ListView below = (ListView) folder.findViewById(R.id.ex_view_comment_list_lv);
		assertTrue(App.waitFor(() -> MallTest.rows(below) == 2, 10000));
		((TextView) folder.findViewById(R.id.ex_view_comment_input_et)).setText("第二款有灰色吗？");
		folder.findViewById(R.id.ex_view_comment_submit_btn).performClick();
		assertTrue(App.waitFor(() -> MallTest.rows(below) == 3, 10000));
		// The comment is stored with the author id 3 before the colon, and the one just posted is
		// at index 0.
		assertEquals("3:第二款有灰色吗？", Gallery.comments(3, "1101").get(0));
		assertEquals("the session goes over TLS", Boolean.TRUE, server.Server.overTls("api.m.shop.example/api/add_comment"));
		folder.findViewById(R.id.view_header_love_image).performClick();
		assertTrue(App.waitFor(() -> "喜欢成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The like is recorded for user 3, otype 5, folder 1101, the same kind the like count
		// reads.
		assertTrue(Gallery.liked("3", 5, "1101"));

		// All comments of the folder (otype 3).
		folder.findViewById(R.id.more_ll).performClick();
		Intent comments = started();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		// otype and folder_id go as strings, 3 and 1101, so the list loads this folder's comments,
		// now 3.
		assertEquals("3", comments.getStringExtra("otype"));
		assertEquals("1101", comments.getStringExtra("folder_id"));
		final ListView all = (ListView) App.start(comments).findViewById(R.id.ex_view_comment_list_lv);
		assertTrue(App.waitFor(() -> MallTest.rows(all) == 3, 10000));

		// The picked goods count them now, and know this user likes the folder.
		final ListView again = (ListView) App.start(picked).findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> again.getAdapter() != null && again.getCount() == 11, 10000));
		// Reopening the picked goods reloads the counts: comments go from 2 to 3 and likes from 18
		// to 19.
		assertEquals("3", text(row(again, 0), R.id.home_com_comment_num_tv));
		assertEquals("19", text(row(again, 0), R.id.home_com_like_num_tv));
		assertEquals("false", ((GoodInfo) again.getAdapter().getItem(0)).canLike);
	}

	@Test
	public void aGoodGoesOnMyListOnceAndOnlyWhenSignedIn() throws Exception {
		App.bridge();
		addToMyList(folder());
		// Without a session the tap shows the sign-in-first toast, and the later checks show
		// nothing was stored for user 3 then.
		assertEquals("请您登录后再收藏！", ShadowToast.getTextOfLatestToast());

		App.signIn("13800000003", "home2015");
		Activity folder = folder();
		addToMyList(folder);
		// Requiring more than one toast keeps the earlier login prompt from ending the wait.
		assertTrue(App.waitFor(() -> ShadowToast.shownToastCount() > 1 && "已收藏！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(Collections.singletonList("2001"), Legacy.myGoods("3"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast after a successful add asks the profile tab to reload with
		// reloadPerCenter 2; the default 0 would mean the extra was missing.
		Intent reload = sent.get(sent.size() - 1);
		assertEquals("com.solvonex.m.mReloadPerCenterTab", reload.getAction());
		assertEquals(2, reload.getIntExtra("reloadPerCenter", 0));

		// The second time the server answers "collected": the same toast, still once on the list.
		int toasts = ShadowToast.shownToastCount();
		// toasts is read before the tap, so the wait needs a toast newer than the first add's.
		addToMyList(folder);
		assertTrue(App.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000));
		assertEquals("已收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("2001"), Legacy.myGoods("3"));
		// User 3's list still holds 2001 once, and user 1's entry 2003 is left alone.
		assertEquals(Collections.singletonList("2003"), Legacy.myGoods("1"));
	}

	@Test
	public void oldProfileShowsTheSignedInUserWhoCanLogOut() throws Exception {
		App.bridge();
		App.signIn("13800000001", "design2015");
		Activity profile = open(PerCenterActivity.class);
		assertEquals("个人中心", text(profile, R.id.view_header_title_txt));
		assertEquals("小屋设计师", text(profile, R.id.user_name_tv));
		assertEquals("设计师", text(profile, R.id.uers_role_name_tv));
		assertEquals("已装修", text(profile, R.id.user_deco_state_desc_tv));

		// Two tabs: the user's albums (the gallery's, newest first), then the goods on the user's list.
		final TabHost tabs = (TabHost) profile.findViewById(android.R.id.tabhost);
		// The profile adds its tabs after a load, hence the wait for two.
		assertTrue(App.waitFor(() -> tabs.getTabWidget().getTabCount() == 2, 10000));
		// Each tab label carries its count: 3 albums and 1 good.
		assertEquals("图册 3", text(tabs.getTabWidget().getChildTabViewAt(0), R.id.per_tab_bar_tv));
		assertEquals("商品 1", text(tabs.getTabWidget().getChildTabViewAt(1), R.id.per_tab_bar_tv));
		GridView albums = (GridView) profile.findViewById(R.id.user_page_piclib_nlv);
		assertEquals(3, albums.getCount());
		assertEquals("开放式厨房（3）", text(albums.getAdapter().getView(0, null, albums), R.id.user_album_item_title_tv));
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(1, tabs.getCurrentTab());
		GridView goods = (GridView) profile.findViewById(R.id.user_page_compy_nlv);
		assertEquals("铜色落地灯", text(goods.getAdapter().getView(0, null, goods), R.id.user_goods_item_name_tv));
		View logout = profile.findViewById(R.id.uers_exit_tv);
		assertEquals(View.VISIBLE, logout.getVisibility());

		logout.performClick();
		assertEquals("已退出登录！", ShadowToast.getTextOfLatestToast());
		assertNull(JApplication.userDataInfo);
		// Logout clears both the in-memory user and the stored one, then broadcasts
		// TabHostChangeRecevied asking for tab 0; the default -1 would show the extra was missing.
		assertNull(LocalizationUtils.getUserInfo(profile));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent home = sent.get(sent.size() - 1);
		assertEquals("com.solvonex.m.TabHostChangeRecevied", home.getAction());
		assertEquals(0, home.getIntExtra("Current_Tab", -1));
	}
}
