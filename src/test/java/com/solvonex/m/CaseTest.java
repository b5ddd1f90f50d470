/*
 * Drives tab 3's renovation case list through the app's screens in Robolectric. Each test starts
 * the app afresh with casesTab, which waits for the 8 unfiltered cases and for the dictionary
 * reply. A filter click opens a popup grid, and picking an item reloads the list with fewer cases.
 * A tapped case opens a detail screen listing pictures and related cases. The server's dictionary,
 * which Gallery.caseDictLost can withhold, is cached by the app and carries over between starts
 * within a test.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import server.Gallery;
import server.Server;

/** Renovation cases of tab 3, their filters, a case and a related one. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaseTest {

	/**
	 * Assumes the view with this id exists and is a TextView; otherwise the cast or the call
	 * fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void filterCasesOpenOneAndARelatedOne() throws Exception {
		final Activity tab = casesTab();
		final ListView cases = (ListView) tab.findViewById(R.id.experience_list_lv);

		// house type: 两居
		tab.findViewById(R.id.spin_house_type).performClick();
		// A filter shows its choices in a popup window, so the application's latest popup is the
		// one this click opened.
		GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(4, menu.getCount());
		// Picking position 2 of the four choices narrows the 8 loaded cases to 3.
		menu.performItemClick(null, 2, 2);
		// The wait also needs a laid-out child, because getChildAt(0) is clicked next and is null
		// before layout.
		assertTrue(App.waitFor(() -> cases.getAdapter().getCount() == 3 && cases.getChildCount() > 0, 5000));
		assertEquals("两居", ((TextView) tab.findViewById(R.id.spin_house_type).findViewById(R.id.spin_tv)).getText().toString());

		// the first of them, then a related case
		cases.getChildAt(0).performClick();
		final Activity one = App.next(5000);
		assertEquals("78㎡日式两居", text(one, R.id.case_view_title_tv));
		final ListView pictures = (ListView) one.findViewById(R.id.case_view_content_lv);
		final ListView related = (ListView) one.findViewById(R.id.case_view_related_lv);
		// Pictures and related cases load after the title, so both are polled before related row 0
		// is read.
		assertTrue(App.waitFor(() -> pictures.getCount() == 3 && related.getChildCount() > 0, 5000));
		assertEquals("55㎡日式一居", ((TextView) related.getChildAt(0).findViewById(R.id.exp_recommend_title_tv)).getText().toString());
		related.getChildAt(0).performClick();
		final Activity two = App.next(5000);
		assertEquals("55㎡日式一居", text(two, R.id.case_view_title_tv));
		// The date arrives later than the title, so it is polled instead of read at once.
		assertTrue(App.waitFor(() -> "2015-06-15".equals(text(two, R.id.case_view_time_tv)), 5000));
	}

	/** A later start keeps the dictionary it cached when the server says it is current. */
	@Test
	public void aLaterStartUsesTheCachedDictionary() throws Exception {
		// The first pass fetches and caches the dictionary; the second pass is a new start that
		// must still get the same four-item menu.
		for (int start = 0; start < 2; start++) {
			final Activity tab = casesTab();
			final ListView cases = (ListView) tab.findViewById(R.id.experience_list_lv);
			tab.findViewById(R.id.spin_area).performClick();
			GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals(4, menu.getCount());
			assertEquals("全部面积", menu.getAdapter().getItem(0));
			// Position 1 narrows the 8 cases to 2.
			menu.performItemClick(null, 1, 1);
			assertTrue(App.waitFor(() -> cases.getAdapter().getCount() == 2, 5000));
		}
	}

	/** Without the server's dictionary the filters open none on a first start, and the cached one later. */
	@Test
	public void filtersWithoutTheServersDictionaryUseTheCachedOne() throws Exception {
		Gallery.caseDictLost(true);
		casesTab().findViewById(R.id.spin_area).performClick();
		// With no dictionary the filter opens no popup at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		Server.reset();
		casesTab();
		Gallery.caseDictLost(false);
		casesTab().findViewById(R.id.spin_area).performClick();
		GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(4, menu.getCount());
		assertEquals("全部面积", menu.getAdapter().getItem(0));
	}

	/** A new start of the app, tab 3's case list loaded and the dictionary's reply in. */
	private static Activity casesTab() throws Exception {
		final Activity tab = App.tab(App.bridge(), 3);
		tab.findViewById(R.id.exp_sharing_case_btn).performClick();
		App.idle();
		final ListView cases = (ListView) tab.findViewById(R.id.experience_list_lv);
		// The adapter is null until the first load, hence the null check; 8 is the unfiltered
		// count the filter tests narrow from.
		assertTrue(App.waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 8, 10000));
		// the dictionary comes with its own reply
		assertTrue(App.answered(tab.getFragmentManager().findFragmentByTag("caseTab")));
		return tab;
	}
}
