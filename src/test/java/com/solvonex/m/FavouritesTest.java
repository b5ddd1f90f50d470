package com.solvonex.m;

import static com.solvonex.m.MatchesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.animation.Animation;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.fragment.NPrivateAtlasTab;
import com.solvonex.m.fragment.NPrivateGoodTab;
import com.solvonex.m.fragment.NPrivateListTab;
import com.solvonex.m.fragment.NPrivateSpecialTab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J34 the favourites hub, started by its class as Android does. What each tab lists comes from the
 * albums (api/user_collect_folder), experience (coll/mycolls) and city (like/like_obj_list) areas.
 */
@RunWith(AppRunner.class)
public class FavouritesTest {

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

	@Test
	public void eachTabShowsItsOwnListAndTheBarFollowsTheChosenTab() throws Exception {
		App.bridge();
		App.signIn("13800000001", "design2015");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SpecialPerAcitivty.class).putExtra("_id", "1");
		Activity hub = App.start(start);
		assertEquals("收藏", text(hub, R.id.view_header_title_txt));
		int chosen = hub.getResources().getColor(R.color.collection_txt_selected);
		assertEquals(chosen, colour(hub, R.id.new_per_collection_atlas));
		Fragment albums = shown(hub);
		assertTrue(albums instanceof NPrivateAtlasTab);

		int[] tabs = { R.id.new_per_collection_experience, R.id.new_per_collection_special, R.id.new_per_collection_commodity };
		Class<?>[] lists = { NPrivateListTab.class, NPrivateSpecialTab.class, NPrivateGoodTab.class };
		for (int i = 0; i < tabs.length; i++) {
			hub.findViewById(tabs[i]).performClick();
			App.idle();
			assertTrue(lists[i].isInstance(shown(hub)));
			assertEquals(chosen, colour(hub, tabs[i]));
			assertEquals(hub.getResources().getColor(R.color.collection_txt_onselected), colour(hub, R.id.new_per_collection_atlas));
			Animation slide = hub.findViewById(R.id.new_per_collection_title_cursor).getAnimation();
			assertNotNull("the bar slides under the chosen tab", slide);
			assertTrue(slide.getFillAfter());
		}

		// Back on the albums the first list is shown again, not made anew.
		hub.findViewById(R.id.new_per_collection_atlas).performClick();
		App.idle();
		assertSame(albums, shown(hub));
		assertEquals(4, hub.getFragmentManager().getFragments().size());
	}
}
