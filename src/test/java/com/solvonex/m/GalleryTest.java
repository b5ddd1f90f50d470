/*
 * Walks the gallery tab as a signed-in user and as a guest. It waits for the first 30 pictures of
 * the wall, opens the full-screen viewer, pages through it, likes and saves a picture, and then
 * filters the wall. Results are checked on both sides: in the views, and in the server's records
 * through server.Gallery. Those records are polled because the app's requests finish
 * asynchronously. One test enters the same wall from a home feed tag instead of the tab bar.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import server.Gallery;

/** The photo wall of tab 3, its filters, the full-screen viewer, saving a picture to an album. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {

	/**
	 * Returns the most recently shown popup, which is where the filter menu opens.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void wallFilterViewerAndNewAlbum() throws Exception {
		TabActivity bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		final Activity tab = App.tab(bridge, 3);
		final GridView wall = (GridView) tab.findViewById(R.id.m_gv);
		assertTrue(App.waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 30, 10000));

		// the viewer from the 29th picture: the next page is loaded as the end comes near
		wall.performItemClick(null, 28, 0);
		final Activity viewer = App.next(5000);
		// The counter is the position plus one over the wall's total of 43, even though only 30
		// pictures are loaded so far.
		assertEquals("29/43", text(viewer, R.id.br_curr_page));
		// Stepping to picture 30, the last one loaded, fetches page 2 and brings the pager up to
		// 43.
		viewer.findViewById(R.id.vp_iv_right).performClick();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.bi_vpager);
		assertTrue(App.waitFor(() -> pager.getAdapter().getCount() > 30, 10000));
		assertEquals(43, pager.getAdapter().getCount());
		viewer.findViewById(R.id.vp_iv_right).performClick();
		viewer.findViewById(R.id.vp_iv_right).performClick();
		// Two more steps reach index 31, whose id is read from the shared picture list the viewer
		// pages through.
		assertEquals("32/43", text(viewer, R.id.br_curr_page));
		String img = BaseActivity.pic_list.get(31).id;

		// like it
		viewer.findViewById(R.id.lin_love).performClick();
		// otype 1 marks an image like, the same way the server's add_like uses it.
		assertTrue(App.waitFor(() -> Gallery.liked("3", 1, img), 5000));

		// into a new album
		viewer.findViewById(R.id.lin_private).performClick();
		final Activity add = App.next(5000);
		add.findViewById(R.id.create_ablum).performClick();
		((EditText) add.findViewById(R.id.iv_ablum_name)).setText("客厅灵感");
		((EditText) add.findViewById(R.id.iv_ablum_descrip)).setText("想要的样子");
		add.findViewById(R.id.new_ablum_over).performClick();
		// The add screen finishes itself once the save succeeds.
		assertTrue(App.waitFor(() -> add.isFinishing(), 5000));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// The new album holds exactly the picture from the viewer.
		assertEquals(Arrays.asList(img), Gallery.album("3", "客厅灵感"));

		// my albums show it
		Intent mine = new Intent(tab, NewMyImageActivity.class).putExtra("falg", true);
		// Here the albums screen is started directly with the falg extra set to true, not reached
		// through the tabs.
		final Activity albums = App.start(mine);
		final GridView grid = (GridView) albums.findViewById(R.id.user_page_piclib_nlv);
		assertTrue(App.waitFor(() -> grid.getCount() == 2, 5000));
		TextView title = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.user_album_item_title_tv);
		// Once the grid shows two cells, the first is the new album, titled with its picture count
		// of one.
		assertEquals("客厅灵感（1）", title.getText().toString());

		// a filter narrows the wall
		tab.findViewById(R.id.spin_zone).performClick();
		GridView menu = (GridView) popup().getContentView();
		assertEquals("全部空间", menu.getAdapter().getItem(0));
		// Position 1 is the entry after the first one. Choosing it narrows the wall to 8 pictures,
		// and the spinner then shows that entry's name.
		menu.performItemClick(null, 1, 1);
		assertTrue(App.waitFor(() -> wall.getAdapter().getCount() == 8, 5000));
		assertEquals("客厅", ((TextView) tab.findViewById(R.id.spin_zone).findViewById(R.id.spin_tv)).getText().toString());
	}

	/** A tag of the home feed opens the wall with that tag chosen. */
	@Test
	public void homeTagOpensTheWallFilteredByIt() throws Exception {
		TabActivity bridge = App.bridge();
		final ListView home = (ListView) bridge.getCurrentActivity().findViewById(R.id.new_home_lstview);
		// tagCell only looks at rows laid out on screen, so it stays null until the feed has drawn
		// the row holding the tag image.
		assertTrue(App.waitFor(() -> tagCell(home) != null, 10000));
		tagCell(home).performClick();
		Activity gallery = App.next(5000);
		assertEquals("家居美图", text(gallery, R.id.view_header_title_txt));
		final GridView wall = (GridView) gallery.findViewById(R.id.m_gv);
		assertTrue(App.waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 8, 10000));
		// The tag arrives as the chosen style, and the wall holds the 8 pictures that match it.
		assertEquals("客厅", ((TextView) gallery.findViewById(R.id.spin_style).findViewById(R.id.spin_tv)).getText().toString());
	}

	/**
	 * Returns the tag image of the first laid-out row that has one, or null when none does.
	 */
	static View tagCell(ListView home) {
		for (int i = 0; i < home.getChildCount(); i++) {
			View v = home.getChildAt(i).findViewById(R.id.new_home_viewpager_image1);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Like and save ask for a user first; once signed in the like goes through. */
	@Test
	public void viewerAsksToSignIn() throws Exception {
		final Activity tab = App.tab(App.bridge(), 3);
		final GridView wall = (GridView) tab.findViewById(R.id.m_gv);
		assertTrue(App.waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 30, 10000));
		wall.performItemClick(null, 0, 0);
		Activity viewer = App.next(5000);
		viewer.findViewById(R.id.lin_love).performClick();
		// As a guest, both actions start the sign-in dialog instead of acting. Each read takes the
		// next start from the viewer's queue.
		assertEquals(LoginDialogActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		viewer.findViewById(R.id.lin_private).performClick();
		assertEquals(LoginDialogActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

		App.signIn("13800000003", "home2015");
		viewer.findViewById(R.id.lin_love).performClick();
		// After sign-in, the same viewer is still on the first picture, so the like reaches the
		// server for picture 9001.
		assertTrue(App.waitFor(() -> Gallery.liked("3", 1, "9001"), 5000));
		// a second tap takes it back
		viewer.findViewById(R.id.lin_love).performClick();
		assertTrue(App.waitFor(() -> !Gallery.liked("3", 1, "9001"), 5000));
	}
}
