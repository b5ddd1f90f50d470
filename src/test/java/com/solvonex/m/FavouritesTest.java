/*
 * Drives the favourites hub end to end: it starts the hub for user 3, finds which tab fragment is
 * visible, waits for each tab's list to fill from the server and taps rows, then reads the
 * activity each tap started. Every helper follows one pattern: a tab is tapped, the single visible
 * fragment is found, its list is awaited, and a row is inflated from the innermost adapter.
 * Started activities are read from the application's queue in order, so each tap must be followed
 * by exactly one started() before the next tap.
 */
package com.solvonex.m;

import static com.solvonex.m.MatchesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.fragment.NPrivateAtlasTab;
import com.solvonex.m.fragment.NPrivateGoodTab;
import com.solvonex.m.fragment.NPrivateListTab;
import com.solvonex.m.fragment.NPrivateSpecialTab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The favourites hub, started by its class as Android does. What each tab lists comes from the
 * stores of the gallery (api/user_collect_folder), experience (coll/mycolls) and city
 * (like/like_obj_list) areas: user 3's album, collected experiences and liked topic and item.
 */
@RunWith(AppRunner.class)
public class FavouritesTest {

	/**
	 * Returns the one fragment that is not hidden, or null when all are hidden. A second visible
	 * fragment fails the test, which is how the hub's show-one-hide-the-rest switching is checked.
	 */
	private static Fragment shown(Activity hub) {
		Fragment found = null;
		for (Fragment f : hub.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertTrue("one tab at a time", found == null);
				found = f;
			}
		}
		return found;
	}

	private static int colour(Activity hub, int id) {
		return ((TextView) hub.findViewById(id)).getCurrentTextColor();
	}

	/** The list of a tab, once it shows that many rows. */
	private static ListView rows(Fragment tab, int n) throws Exception {
		final ListView list = (ListView) tab.getView().findViewById(R.id.new_commodity_management_listview);
		// Polls for up to 10 seconds for the row count to equal n exactly, so a list that ends up
		// with more rows also fails.
		assertTrue(App.waitFor(() -> MallTest.rows(list) == n, 10000));
		return list;
	}

	/** A row as the tab's own adapter makes it (the list wraps it in a swipe menu). */
	private static View row(ListView list, int position) {
		// Unwraps adapter layers until the innermost one is reached. Calling getView with a null
		// convertView then inflates a fresh row that is not attached to the list, so its text can
		// be read even if the row is off screen.
		ListAdapter a = list.getAdapter();
		while (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return a.getView(position, null, list);
	}

	/** Taps a tab: its list is shown and the bar slides under it. */
	private static Fragment tab(Activity hub, int id, Class<?> list) {
		hub.findViewById(id).performClick();
		App.idle();
		assertTrue(list.isInstance(shown(hub)));
		// The tapped tab must take the selected colour while the albums tab keeps the unselected
		// one. This helper therefore only serves the three non-album tabs; called with the albums
		// id it would fail its own check.
		assertEquals(hub.getResources().getColor(R.color.collection_txt_selected), colour(hub, id));
		assertEquals(hub.getResources().getColor(R.color.collection_txt_onselected), colour(hub, R.id.new_per_collection_atlas));
		Animation slide = hub.findViewById(R.id.new_per_collection_title_cursor).getAnimation();
		assertNotNull("the bar slides under the chosen tab", slide);
		// Fill-after keeps the cursor at the animation's end position instead of letting it snap
		// back.
		assertTrue(slide.getFillAfter());
		return shown(hub);
	}

	/**
	 * Each call takes the next queued start, so taps and reads must stay in matching order. It
	 * returns null when nothing was started.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachTabListsWhatTheUserCollectedOrLikedAndARowOpensIt() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		// The hub reads the user id from the _id extra.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SpecialPerAcitivty.class).putExtra("_id", "3");
		Activity hub = App.start(start);
		assertEquals("收藏", text(hub, R.id.view_header_title_txt));
		assertEquals(hub.getResources().getColor(R.color.collection_txt_selected), colour(hub, R.id.new_per_collection_atlas));
		Fragment albums = shown(hub);
		assertTrue(albums instanceof NPrivateAtlasTab);

		// The user's albums (the gallery's); a row opens the album.
		ListView list = rows(albums, 1);
		assertEquals("我家的阳台(2)", text(row(list, 0), R.id.new_collection_atlas_item_name));
		list.performItemClick(null, 0, 0);
		// The album row passes its CollectInfo as a serializable extra, and 505 is the folder the
		// server lists for user 3.
		assertEquals("505", ((CollectInfo) started().getSerializableExtra("collect_info")).folder_id);

		// The experiences the user collected, the latest first; a row opens the experience.
		list = rows(tab(hub, R.id.new_per_collection_experience, NPrivateListTab.class), 2);
		assertEquals("厨房台面只留三样东西", text(row(list, 0), R.id.experience_item_title));
		// Position 1 is the older of the two experiences, because row 0 holds the latest.
		list.performItemClick(null, 1, 1);
		Intent experience = started();
		assertEquals(ExperienceDetailsActivity.class.getName(), experience.getComponent().getClassName());
		assertEquals("603", ((ExperienceInfo) experience.getSerializableExtra("experienceInfo")).so_id);

		// The topics and items the user liked on the city pages; a row opens the topic or the item.
		row(rows(tab(hub, R.id.new_per_collection_special, NPrivateSpecialTab.class), 1), 0).performClick();
		Intent topic = started();
		assertEquals(SpecialDetails.class.getName(), topic.getComponent().getClassName());
		assertEquals("902", topic.getStringExtra("_id"));
		View item = row(rows(tab(hub, R.id.new_per_collection_commodity, NPrivateGoodTab.class), 1), 0);
		assertEquals("布艺三人沙发", text(item, R.id.tv_name));
		assertEquals("￥4599", text(item, R.id.price_tv));
		item.performClick();
		Intent opened = started();
		assertEquals(SingleItemDetails.class.getName(), opened.getComponent().getClassName());
		assertEquals("802", opened.getStringExtra("id"));

		// Back on the albums the first list is shown again, not made anew.
		hub.findViewById(R.id.new_per_collection_atlas).performClick();
		App.idle();
		assertSame(albums, shown(hub));
		// Four fragments remain, one per tab, which shows that switching tabs hides and shows them
		// instead of replacing them.
		assertEquals(4, hub.getFragmentManager().getFragments().size());
	}
}
