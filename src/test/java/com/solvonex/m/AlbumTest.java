/*
 * Robolectric tests of the inspiration albums. Every test signs in as 13800000003 and follows
 * rows, from tab 3 or from the home feed, into album details, picture viewers, comment lists, user
 * album grids and the add-to-album screen. Each action is checked on the screens and against the
 * fake server's state in server.Gallery. Several checks confirm that a comment, a delete or a like
 * made in one screen reaches the counts of the list rows still open beneath it, and Server.overTls
 * confirms that write calls went over TLS. The fixed screen size keeps the number of laid-out
 * rows, which many assertions count, the same on every run.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import server.Gallery;
import server.Home;

/** Inspiration albums of tab 3 (detail, like, comments, the list's counts) and users' albums. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumTest {

	/**
	 * Looks the id up inside a given view, so that list rows and items can be read, not only whole
	 * screens.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// An activity is searched through its window's decor view, the root of everything it
		// shows.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Signed in as the home owner, the albums of tab 3 (灵感图册) once they show. */
	private static ListView albums() throws Exception {
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		final Activity tab = App.tab(bridge, 3);
		// The collect button switches tab 3 to its album list.
		tab.findViewById(R.id.exp_sharing_collect_btn).performClick();
		App.idle();
		final ListView albums = (ListView) tab.findViewById(R.id.experience_list_lv);
		// At least two rows must be laid out, because the tests use rows 0 and 1.
		assertTrue(App.waitFor(() -> albums.getChildCount() >= 2, 10000));
		return albums;
	}

	@Test
	public void albumLikeCommentAndDelete() throws Exception {
		final ListView albums = albums();
		View row = albums.getChildAt(1);
		assertEquals("安静的北欧卧室", text(row, R.id.home_ex_title_tv));
		// Row 1 starts at 0 comments and 5 likes, the numbers the later steps count from.
		assertEquals("0", text(row, R.id.home_ex_comment_num_tv));
		assertEquals("5", text(row, R.id.home_ex_like_num_tv));

		// the detail: author, counts, pictures, related albums
		row.performClick();
		final Activity detail = App.next(5000);
		assertEquals("安静的北欧卧室", text(detail, R.id.ex_view_title_tv));
		assertEquals("小屋设计师", text(detail, R.id.ex_view_uers_name_tv));
		final ListView pictures = (ListView) detail.findViewById(R.id.ex_view_content_lv);
		final ListView related = (ListView) detail.findViewById(R.id.ex_view_related_lv);
		// The detail must have loaded its 4 pictures and at least one related album.
		assertTrue(App.waitFor(() -> pictures.getCount() == 4 && related.getCount() > 0, 5000));
		// Tapping position 1 opens the viewer on the second of four pictures, shown as 2/4.
		pictures.performItemClick(null, 1, 1);
		Activity viewer = App.next(5000);
		assertEquals("2/4", text(viewer, R.id.br_curr_page));
		viewer.finish();

		// a comment: the detail and this row of the list count it
		((EditText) detail.findViewById(R.id.ex_view_comment_input_et)).setText("灰白色很耐看");
		detail.findViewById(R.id.ex_view_comment_submit_btn).performClick();
		final ListView comments = (ListView) detail.findViewById(R.id.ex_view_comment_list_lv);
		assertTrue(App.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1, 5000));
		// The fake server keeps each comment as user:text.
		assertEquals(Arrays.asList("3:灰白色很耐看"), Gallery.comments(1, "502"));
		assertEquals("the session goes over TLS", Boolean.TRUE, server.Server.overTls("api.host.example/api/add_comment"));
		assertEquals("1", text(detail, R.id.ex_view_comment_num_tv));
		// Row 1 of the list still open behind the detail goes up to 1, while row 0 keeps its 2.
		assertTrue(App.waitFor(() -> "1".equals(text(albums.getChildAt(1), R.id.home_ex_comment_num_tv))
				&& "2".equals(text(albums.getChildAt(0), R.id.home_ex_comment_num_tv)), 5000));

		// like it
		detail.findViewById(R.id.view_header_love_image).performClick();
		// The like count goes to 6 on the screen at once; the wait then checks the server and the
		// list row.
		assertEquals("6", text(detail, R.id.ex_view_like_num_tv));
		assertTrue(App.waitFor(() -> Gallery.liked("3", 3, "502") && "6".equals(text(albums.getChildAt(1), R.id.home_ex_like_num_tv)), 5000));

		// all comments: delete it there
		detail.findViewById(R.id.view_header_comments_image).performClick();
		final Activity list = App.next(5000);
		final ListView all = (ListView) list.findViewById(R.id.ex_view_comment_list_lv);
		assertTrue(App.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 1, 5000));
		// The first item is built from the adapter rather than taken from the laid-out rows, so
		// its delete button can be tapped here.
		View mine = all.getAdapter().getView(0, null, all);
		// The delete button shows on one's own comment.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.comment_item_del_tv).getVisibility());
		mine.findViewById(R.id.comment_item_del_tv).performClick();
		assertTrue(App.waitFor(() -> Gallery.comments(1, "502").isEmpty(), 5000));
		assertTrue(App.waitFor(() -> "0".equals(text(albums.getChildAt(1), R.id.home_ex_comment_num_tv))
				&& "0".equals(text(detail, R.id.ex_view_comment_num_tv)), 5000));
		assertTrue("the detail's list is empty too", App.waitFor(() -> comments.getCount() == 0, 5000));

		// the first album's all comments: a comment written there counts on the first row
		albums.getChildAt(0).performClick();
		App.next(5000).findViewById(R.id.view_header_comments_image).performClick();
		final Activity first = App.next(5000);
		final ListView its = (ListView) first.findViewById(R.id.ex_view_comment_list_lv);
		assertTrue(App.waitFor(() -> its.getAdapter() != null, 5000));
		((EditText) first.findViewById(R.id.ex_view_comment_input_et)).setText("很温馨");
		first.findViewById(R.id.ex_view_comment_submit_btn).performClick();
		// Commenting from that album's full list raises row 0 from 2 to 3 and leaves row 1 at 0.
		assertTrue(App.waitFor(() -> "3".equals(text(albums.getChildAt(0), R.id.home_ex_comment_num_tv))
				&& "0".equals(text(albums.getChildAt(1), R.id.home_ex_comment_num_tv)), 5000));
		// The two results are joined so that one assertion reports both endpoints.
		assertEquals("the session goes over TLS", Boolean.TRUE + " " + Boolean.TRUE, server.Server.overTls("api.m.app.example/api/add_comment")
				+ " " + server.Server.overTls("api.m.app.example/api/del_comment"));
	}

	@Test
	public void anAlbumCountsAllItsCommentsNotTheRowsShown() throws Exception {
		final ListView albums = albums();
		albums.getChildAt(1).performClick();
		final Activity detail = App.next(5000);
		assertTrue(App.answered(detail));
		// the detail shows five comments, the count is all of them
		for (int i = 1; i <= 11; i++) {
			// n is a final copy for the lambda; each round waits until the server holds n comments
			// and the detail shows n.
			final int n = i;
			((EditText) detail.findViewById(R.id.ex_view_comment_input_et)).setText("第" + n + "条");
			detail.findViewById(R.id.ex_view_comment_submit_btn).performClick();
			assertTrue(App.waitFor(() -> Gallery.comments(1, "502").size() == n && ("" + n).equals(text(detail, R.id.ex_view_comment_num_tv)), 5000));
		}
		// The list row shows all 11, even though the detail lists fewer.
		assertTrue(App.waitFor(() -> "11".equals(text(albums.getChildAt(1), R.id.home_ex_comment_num_tv)), 5000));

		// a delete in all comments (ten a page) counts one less
		detail.findViewById(R.id.view_header_comments_image).performClick();
		final ListView all = (ListView) App.next(5000).findViewById(R.id.ex_view_comment_list_lv);
		// The full list loads at least ten, a page's worth.
		assertTrue(App.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 10, 5000));
		all.getAdapter().getView(0, null, all).findViewById(R.id.comment_item_del_tv).performClick();
		// Deleting one brings both the list row and the detail from 11 to 10.
		assertTrue(App.waitFor(() -> "10".equals(text(albums.getChildAt(1), R.id.home_ex_comment_num_tv))
				&& "10".equals(text(detail, R.id.ex_view_comment_num_tv)), 5000));
	}

	/** Another user's albums (the author of an album in the list), then mine (the "my" tab). */
	@Test
	public void myAlbumsAndAnotherUsers() throws Exception {
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		final Activity tab = App.tab(bridge, 3);
		tab.findViewById(R.id.exp_sharing_collect_btn).performClick();
		App.idle();
		final ListView albums = (ListView) tab.findViewById(R.id.experience_list_lv);
		// All five albums must be there, with rows laid out, before filtering.
		assertTrue(App.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 5 && albums.getChildCount() > 0, 10000));
		// a tag of an album filters the list by it
		((ViewGroup) albums.getChildAt(0).findViewById(R.id.home_ex_tag_ll)).getChildAt(0).performClick();
		// The tag narrows the list to 2 albums, and the collect tab's zone spinner shows the
		// chosen tag, 客厅.
		assertTrue(App.waitFor(() -> albums.getAdapter().getCount() == 2, 5000));
		View collectTab = ((ViewGroup) tab.findViewById(R.id.id_content)).getChildAt(1);
		assertEquals("客厅", ((TextView) collectTab.findViewById(R.id.spin_zone).findViewById(R.id.spin_tv)).getText().toString());

		// the author's page, and there the album button: "Ta的图集"
		albums.getChildAt(0).findViewById(R.id.home_ex_uers_avatar_iv).performClick();
		Activity page = App.next(5000);
		assertEquals("小屋设计师", text(page, R.id.user_name_tv));
		page.findViewById(R.id.new_per_center_image_btn).performClick();
		Activity his = App.next(5000);
		assertEquals("Ta的图集", text(his, R.id.view_header_title_txt));
		final GridView grid = (GridView) his.findViewById(R.id.user_page_piclib_nlv);
		// The author has three albums; each grid title carries its picture count, as in 开放式厨房（3）,
		// while the detail's title is the bare name.
		assertTrue(App.waitFor(() -> grid.getChildCount() == 3, 5000));
		assertEquals("开放式厨房（3）", text(grid.getChildAt(0), R.id.user_album_item_title_tv));
		grid.getChildAt(0).performClick();
		Activity detail = App.next(5000);
		assertEquals("开放式厨房", text(detail, R.id.ex_view_title_tv));

		// the "my" tab's album button: "我的图集"
		App.tab(bridge, 4).findViewById(R.id.new_per_center_image_btn).performClick();
		Activity mine = App.next(5000);
		assertEquals("我的图集", text(mine, R.id.view_header_title_txt));
		final GridView own = (GridView) mine.findViewById(R.id.user_page_piclib_nlv);
		assertTrue(App.waitFor(() -> own.getChildCount() == 1, 5000));
		// My one album, 我家的阳台, with its 2 pictures.
		assertEquals("我家的阳台（2）", text(own.getChildAt(0), R.id.user_album_item_title_tv));
	}

	/** The album of the home feed; a reply in its comment list names the comment replied to. */
	@Test
	public void homeAlbumAndAReply() throws Exception {
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		final ListView home = (ListView) bridge.getCurrentActivity().findViewById(R.id.new_home_lstview);
		// More than 6 entries must be loaded before scrolling to position 6.
		assertTrue(App.waitFor(() -> home.getCount() > 6, 10000));
		home.setSelection(6);
		App.idle();
		View folder = null;
		// The laid-out rows are scanned for one holding new_home_item_name, and the last match is
		// the one tapped.
		for (int i = 0; i < home.getChildCount(); i++) {
			if (home.getChildAt(i).findViewById(R.id.new_home_item_name) != null) {
				folder = home.getChildAt(i);
			}
		}
		folder.performClick();
		Activity detail = App.next(5000);
		assertEquals("暖木色小客厅", text(detail, R.id.ex_view_title_tv));
		// The detail counts 2 comments to begin with.
		assertEquals("2", text(detail, R.id.ex_view_comment_num_tv));

		detail.findViewById(R.id.view_header_comments_image).performClick();
		final Activity list = App.next(5000);
		final ListView all = (ListView) list.findViewById(R.id.ex_view_comment_list_lv);
		assertTrue(App.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 2, 5000));
		View newest = all.getAdapter().getView(0, null, all);
		assertEquals("Nordhaus 东城店", text(newest, R.id.comment_item_username_tv));
		// The newest comment is another user's, so its delete button is GONE.
		assertEquals(View.GONE, newest.findViewById(R.id.comment_item_del_tv).getVisibility());
		// Tapping its text turns the input into a reply, with a hint of 回复： and the name.
		newest.findViewById(R.id.comment_item_comment_tv).performClick();
		App.idle();
		EditText input = (EditText) list.findViewById(R.id.ex_view_comment_input_et);
		assertEquals("回复：Nordhaus 东城店", input.getHint().toString());
		input.setText("请问是哪一款？");
		list.findViewById(R.id.ex_view_comment_submit_btn).performClick();
		assertTrue(App.waitFor(() -> all.getAdapter().getCount() >= 3, 5000));
		// The list shows the reply as 回复:name:text, the server keeps the album's comments newest
		// first, and it records 802 as the reply's parent_cmtid.
		assertEquals("回复:Nordhaus 东城店:请问是哪一款？", text(all.getAdapter().getView(0, null, all), R.id.comment_item_cmt_val_tv));
		assertEquals(Arrays.asList("3:请问是哪一款？", "2:沙发店里有同款", "3:木色和白色好搭！"), Gallery.comments(1, "501"));
		assertEquals("802", Gallery.comment("3", "请问是哪一款？").get("parent_cmtid"));

		// A comment on a related album counts there, not here.
		final ListView related = (ListView) detail.findViewById(R.id.ex_view_related_lv);
		assertTrue(App.waitFor(() -> related.getChildCount() > 0, 5000));
		related.getChildAt(0).performClick();
		final Activity other = App.next(5000);
		((EditText) other.findViewById(R.id.ex_view_comment_input_et)).setText("也很好看");
		other.findViewById(R.id.ex_view_comment_submit_btn).performClick();
		assertTrue(App.waitFor(() -> Gallery.comment("3", "也很好看") != null, 5000));
		// The condition never holds, so this runs the looper for about 300 ms before checking that
		// the count here stays 3: the two first comments plus the reply.
		App.waitFor(() -> false, 300);
		assertEquals("3", text(detail, R.id.ex_view_comment_num_tv));
	}

	/** An album a home module opens by its id: like and share wait for its details. */
	@Test
	public void likeAndShareBeforeTheAlbumArrivesWaitForIt() throws Exception {
		// The home module at position 7 is set up to open album 502 by its id.
		Home.moduleOpens(7, "exp", "502");
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		final ListView home = (ListView) bridge.getCurrentActivity().findViewById(R.id.new_home_lstview);
		assertTrue(App.waitFor(() -> home.getCount() > 7, 10000));
		home.setSelection(7);
		App.idle();
		// From here the fake server holds back the album detail reply, so the taps below happen
		// before the details arrive.
		Gallery.holdAlbumDetails();
		home.getChildAt(7 - home.getFirstVisiblePosition()).performClick();
		final Activity detail = App.next(5000);
		detail.findViewById(R.id.view_header_love_image).performClick();
		detail.findViewById(R.id.view_header_share_image).performClick();
		Gallery.releaseAlbumDetails();
		assertTrue(App.waitFor(() -> "安静的北欧卧室".equals(text(detail, R.id.ex_view_title_tv)), 5000));
		// The taps made before the details arrived left no trace: still 5 likes, and no like on
		// the server.
		assertEquals("5", text(detail, R.id.ex_view_like_num_tv));
		assertFalse(Gallery.liked("3", 3, "502"));

		detail.findViewById(R.id.view_header_love_image).performClick();
		// Once the details are loaded, a like counts, going from 5 to 6.
		assertEquals("6", text(detail, R.id.ex_view_like_num_tv));
		assertTrue(App.waitFor(() -> Gallery.liked("3", 3, "502"), 5000));
	}

	/** A picture of an album into one of my albums, with a description. */
	@Test
	public void albumPictureIntoOneOfMyAlbums() throws Exception {
		final ListView albums = albums();
		albums.getChildAt(0).performClick();
		Activity detail = App.next(5000);
		final ListView pictures = (ListView) detail.findViewById(R.id.ex_view_content_lv);
		assertTrue(App.waitFor(() -> pictures.getChildCount() == 3, 5000));
		// The first album's detail shows 3 pictures; the collect control of the first picture
		// opens the add screen.
		pictures.getChildAt(0).findViewById(R.id.exp_content_item_collect_ll).performClick();

		final Activity add = App.next(5000);
		final LinearLayout mine = (LinearLayout) add.findViewById(R.id.lin_ablum_all);
		assertTrue(App.waitFor(() -> mine.getChildCount() == 1, 5000));
		// My single album is offered with its picture count, 2.
		assertEquals("我家的阳台(2)", ((TextView) mine.getChildAt(0)).getText().toString());
		mine.getChildAt(0).performClick();
		((EditText) add.findViewById(R.id.iv_descrip)).setText("同款木饰面");
		add.findViewById(R.id.ablum_over).performClick();
		assertTrue(App.waitFor(() -> add.isFinishing(), 5000));
		// The album now holds three pictures, one more than the 2 shown on the add screen.
		assertEquals(Arrays.asList("9108", "9116", "9001"), Gallery.album("3", "我家的阳台"));
		assertEquals("the session goes over TLS", Boolean.TRUE, server.Server.overTls("api.m.appsite.example/api/add_collect"));
	}
}
