/*
 * Drives the outfit-match screens through the app's test runner. A tab activity lists matches, and
 * the intent a tapped row starts is captured and started by hand to open the details. The details'
 * buttons are checked on screen and against what the server classes Legacy and Mall report. Each
 * test first calls App.bridge, and two of the three sign in before opening a screen. list and row
 * wait for a page and scroll a row into view, and started pops the next recorded activity intent,
 * so a click that opens a screen is followed by one started() call.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Legacy;
import server.Mall;

/** Outfit matches: MatchTabAcitivty and MatchDetails, started by their class as Android does. */
@RunWith(AppRunner.class)
public class MatchesTest {

	/**
	 * Builds an explicit intent for the given class on the Robolectric application and returns the
	 * activity App.start gives back, typed as the caller expects. OldHomeTest reuses it through a
	 * static import, which is why it is package-visible.
	 */
	static <T extends Activity> T open(Class<T> c) throws Exception {
		return App.start(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The list of the tab shown, once its first page is in. */
	private static ListView list(Activity tabs, int rows) throws Exception {
		final ListView list = (ListView) tabs.findViewById(R.id.list_view);
		// rows is the exact count expected once loaded, 5 for the first tab's first page. The
		// assertion fails unless waitFor reports both the adapter set and the count equal to rows.
		assertTrue("the first page of matches", App.waitFor(() -> list.getAdapter() != null && list.getCount() == rows, 10000));
		return list;
	}

	private static View row(ListView list, int position) {
		list.setSelection(position);
		App.idle();
		// getChildAt indexes only the views on screen, so the adapter position is shifted by the
		// first visible one: position 6 with first visible 2 gives child 4. App.idle runs before
		// the read so the layout after setSelection is in place.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * There are two overloads because View and Activity share no findViewById supertype. Each
	 * casts to TextView, so an id naming another kind of view fails with a ClassCastException.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric removes the intent it returns from its queue and returns null when none is
	 * queued, so each started intent can be read once.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aMatchFromTheListIsLikedCollectedAndLeadsToItsCommentsAndRelatedMatches() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		Activity tabs = open(MatchTabAcitivty.class);
		View first = row(list(tabs, 5), 0);
		assertEquals("北欧原木客厅", text(first, R.id.tv_title));
		assertEquals("小屋设计师", text(first, R.id.tv_name));
		// Counts in a list row carry a leading space, so " 2" is a comment count of 2.
		assertEquals(" 2", text(first, R.id.tv_comm));

		// A like needs no login: the count goes up here and on the server.
		first.findViewById(R.id.tv_love).performClick();
		assertEquals(" 24", text(first, R.id.tv_love));
		// Only the part before the slash moves, 23 to 24; the part after it stays 5.
		assertTrue(App.waitFor(() -> Legacy.counts("801").equals("24/5"), 5000));

		first.performClick();
		Intent open = started();
		assertEquals("801", open.getStringExtra("_id"));
		// The captured intent carries match id 801 under _id and is kept so the same details can
		// be reopened at the end.
		final Activity details = App.start(open);
		final TextView likes = (TextView) details.findViewById(R.id.rela_love_tv);
		// The details fill in after a load, so the like count is waited for rather than read at
		// once; 24 shows the like made in the list reached this screen.
		assertTrue(App.waitFor(() -> "24".equals(likes.getText().toString()), 10000));
		assertEquals("北欧原木客厅", text(details, R.id.user_title_tv));
		assertEquals("造型列表(4)", text(details, R.id.sculpt_list_biaoti));
		assertEquals(4, ((LinearLayout) details.findViewById(R.id.hori_scroll_view_lin)).getChildCount());
		assertEquals(2, ((LinearLayout) details.findViewById(R.id.lin_tags)).getChildCount());
		assertEquals("实景图", text(details, R.id.match_model_title));

		// Liked in the list, so a tap here takes the like back.
		details.findViewById(R.id.rela_love).performClick();
		// Because the match is already liked, the same control now lowers 24 to 23, both on screen
		// and in Legacy.
		assertEquals("23", likes.getText().toString());
		assertTrue(App.waitFor(() -> Legacy.counts("801").equals("23/5"), 5000));

		// The signed-in user collects it.
		details.findViewById(R.id.rela_bott_collect).performClick();
		// The shown collect count goes from 5 to 6, and user id 3, the signed-in account, joins
		// the collectors.
		assertEquals(" 6", text(details, R.id.rela_bott_collect));
		assertTrue(App.waitFor(() -> Legacy.collectors("801").contains("3"), 5000));

		// The comments under it are the outfit comments the mall keeps; one written below them is posted.
		final ListView below = (ListView) details.findViewById(R.id.no_scroll_list_view);
		assertTrue(App.waitFor(() -> MallTest.rows(below) == 2, 10000));
		assertEquals(" 2", text(details, R.id.rela_bott_comm));
		// The write box lives in the adapter's last row view, so it is built through getView.
		// IME_ACTION_DONE on it is what posts the comment.
		EditText write = (EditText) below.getAdapter().getView(below.getCount() - 1, null, below).findViewById(R.id.write_comm_et);
		write.setText("想要同款铜灯");
		write.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(App.waitFor(() -> MallTest.rows(below) == 3, 10000));
		// Index 0 holds the comment just posted, under kind poly and match 801.
		assertEquals("想要同款铜灯", Mall.comments("poly", "801").get(0));
		assertEquals("the session goes over TLS", Boolean.TRUE, server.Server.overTls("g.solvonex.com/poly/comment/add"));

		// All comments, in the outfit mode of the comment list.
		details.findViewById(R.id.rela_bott_comm).performClick();
		Intent comments = started();
		assertEquals(DMatchCommListActivity.class.getName(), comments.getComponent().getClassName());
		// mainstr poly and _id 801 tell the comment list which outfit comments to load; the new
		// post makes the total 3.
		assertEquals("poly", comments.getStringExtra("mainstr"));
		assertEquals("801", comments.getStringExtra("_id"));
		final DMatchCommListActivity all = App.start(comments);
		final ListView rows = (ListView) all.findViewById(R.id.experience_list_lv);
		assertTrue(App.waitFor(() -> MallTest.rows(rows) == 3, 10000));
		assertEquals("全部评论（3）", MallTest.total(all));

		// The related matches (those using the same sofa), two a row, open their own details.
		final ListView related = (ListView) details.findViewById(R.id.no_scroll_grid_view);
		assertTrue(App.waitFor(() -> related.getAdapter() != null && related.getCount() == 2, 10000));
		// Each grid row holds two matches; rela_1 in row 0 opens match 803.
		row(related, 0).findViewById(R.id.rela_1).performClick();
		assertEquals("803", started().getStringExtra("_id"));

		// Opened again, the match counts the new comment.
		final Activity again = App.start(open);
		// Restarting the kept intent builds fresh details, whose comment count now includes the
		// post.
		assertTrue(App.waitFor(() -> " 3".equals(text(again, R.id.rela_bott_comm)), 10000));
	}

	@Test
	public void commentsAndCollectBeforeTheMatchArrivesDoNothing() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		row(list(open(MatchTabAcitivty.class), 5), 0).performClick();
		Intent open = started();
		// Between holdSets and releaseSets the details have no match yet. Taps on comments and
		// collect then start nothing, and the collect count stays 5 with user 1 the sole
		// collector.
		Legacy.holdSets();
		final Activity details = App.start(open);
		details.findViewById(R.id.rela_bott_comm).performClick();
		details.findViewById(R.id.rela_bott_collect).performClick();
		// The row click's intent was already popped, so null means neither tap started a screen.
		assertNull(started());
		Legacy.releaseSets();
		assertTrue(App.waitFor(() -> "北欧原木客厅".equals(text(details, R.id.user_title_tv)), 10000));
		assertEquals(" 5", text(details, R.id.rela_bott_collect));
		assertEquals(Collections.singletonList("1"), Legacy.collectors("801"));
	}

	@Test
	public void theTabsKeepTheirListsWhichPageOnAndCollectingAsksForALogin() throws Exception {
		App.bridge();
		Activity tabs = open(MatchTabAcitivty.class);
		final ListView list = list(tabs, 5);

		// Scrolling to the end loads the last page; then there is nothing more to ask for.
		row(list, 4);
		// AbsListView keeps its scroll listener in a private field, so it is read by reflection
		// and fed SCROLL_STATE_IDLE by hand, as the end of a real scroll would.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// With row 4, the last of five, in view, going idle asks for the next page, which adds two
		// rows and makes 7.
		assertTrue(App.waitFor(() -> list.getCount() == 7, 10000));
		row(list, 6);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A condition that never holds turns this into a plain 500 wait. That gives any page
		// wrongly requested at the end time to arrive before the count is checked again.
		App.waitFor(() -> false, 500);
		assertEquals(7, list.getCount());

		// Not signed in: collecting opens the login dialog and changes nothing.
		row(list, 0).findViewById(R.id.tv_pri).performClick();
		// With no session, a row's collect control starts LoginDialogActivity and user 1 stays the
		// only collector.
		assertEquals(LoginDialogActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(Collections.singletonList("1"), Legacy.collectors("801"));

		// The second tab gets its own list; the first comes back as it was.
		Fragment all = tabs.getFragmentManager().findFragmentById(R.id.id_content);
		tabs.findViewById(R.id.tab_2).performClick();
		App.idle();
		assertTrue(all.isHidden());
		Fragment picked = null;
		// The other tab's fragment is found as whichever is not the first; if there were more than
		// two, the last one would be kept.
		for (Fragment f : tabs.getFragmentManager().getFragments()) {
			if (f != all) {
				picked = f;
			}
		}
		assertNotSame(all, picked);
		assertTrue(picked.isVisible());
		tabs.findViewById(R.id.tab_1).performClick();
		App.idle();
		assertFalse(all.isHidden());
		assertTrue(picked.isHidden());
		// Tab switches hide and show fragments in one container, so the first tab comes back with
		// the very same ListView still holding 7 rows.
		assertSame(list, all.getView().findViewById(R.id.list_view));
		assertEquals(7, list.getCount());

		tabs.findViewById(R.id.view_header_share_image).performClick();
		assertEquals("创建搭配", ShadowToast.getTextOfLatestToast());
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A first back press shows the press-again-to-exit toast.
		assertEquals("再按一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
	}
}
