/*
 * Runs the experience channel of the app end to end under Robolectric against the test server:
 * reading by tag, votes, collecting and sharing, comments and replies, posting and editing with
 * photos, the "my" lists, the complaint board, the login gate and input limits. Each test reaches
 * a screen through `channel` or `myList`, waits on asynchronous loads with `App.waitFor`, and
 * hands finished screens' results back by hand through `back`. After the UI acts, the tests check
 * what the server stored through `Experience.info` and `Experience.rows`. A fake media store,
 * registered before every test, supplies the album and camera photos, and the static `bridge`
 * links `channel` with `myList`.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.utils.LocalizationUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.Experience;
import server.Server;

/** Experiences by topic, votes and collections, comments, posting with photos, my and collected experiences, complaints. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExperienceTest {
	/**
	 * The account every signed-in test uses; the server stores its work under uid "3", as the
	 * posting test checks on the new row.
	 */
	private static final String OWNER = "13800000003", OWNER_PW = "home2015";
	/**
	 * Title of the experience whose so_id is 601, the first row of the first tag's list; the share
	 * text and the `info("601", …)` checks tie the two together.
	 */
	private static final String T601 = "小客厅的墙面收纳：一面洞洞板搞定杂物";

	/** The device's media store as the album picker reads it: the pictures put on external storage, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Every inserted row in insertion order; the row at index i has the id i + 1, the id that
		 * `insert` appends to its URI.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ids start at 1, so the first insert returns the given URI with /1 appended, and `query`
		 * maps it back to index 0.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** A picture of the media store, or all of them, newest first. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection is not handled; every caller passes the columns it wants.
			MatrixCursor c = new MatrixCursor(projection);
			// Walking from the last row to the first is what makes the list newest first: this
			// follows insertion order, not DATE_MODIFIED.
			for (int i = rows.size() - 1; i >= 0; i--) {
				// A URI ending in "media", such as `EXTERNAL_CONTENT_URI`, lists every row; an id
				// URI such as …/media/2 keeps only index 1.
				if (!uri.getLastPathSegment().equals("media") && ContentUris.parseId(uri) != i + 1) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					// A column the row never had comes back as null.
					row[j] = rows.get(i).get(projection[j]);
				}
				c.addRow(row);
			}
			return c;
		}

		/** scan_file (arg: a path): Android hands a camera a picture of the media store rather than a file (targets before 30). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name is not checked; any call files `arg` as the DATA path of a new row
			// and returns that row's URI under `EXTRA_STREAM`.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Registered before every test under the real media authority, so the app's album and camera
	 * code resolve `MediaStore` URIs to `Media`.
	 */
	@Before
	public void aDeviceWithMedia() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** A photo on the device: a JPEG in the camera folder, registered in the media store. */
	private static void photo(File f, int color) throws Exception {
		// Creates DCIM/Camera, or the given folder, when it does not exist yet; without it the
		// stream cannot open the file.
		f.getParentFile().mkdirs();
		// A 640x480 picture of one colour, so each photo's bytes differ only by colour.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/**
	 * The photo lands in a folder named "Camera", which the album picker lists as its first
	 * folder.
	 */
	private static void devicePhoto(String name, int color) throws Exception {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
		photo(f, color);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// `lastModified` is in milliseconds and the media store column holds seconds, hence the
		// division by 1000.
		v.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
		// Goes through the content resolver rather than to `Media` directly, so the row is stored
		// the same way the app sees it.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** The tab bar of the app that channel() started. */
	private static TabActivity bridge;

	/**
	 * Launches the app, signs in when a mobile is given, and launches it again: the switch config
	 * of the first start makes the third tab the experience channel, which is then opened.
	 */
	private static Activity channel(String mobile, String password) throws Exception {
		// `bridge` is static so that `myList` can reach the tab bar of the same start.
		bridge = App.bridge();
		final Activity home = bridge.getCurrentActivity();
		// Waits up to 10 s for the first start's config; the relaunch below relies on it to lay
		// out the tabs.
		assertTrue(App.waitFor(() -> LocalizationUtils.getConfigInfo(home) != null, 10000));
		if (mobile != null) {
			App.signIn(mobile, password);
		}
		// Finishing and relaunching is what applies the config; the tab at index 2 is the third
		// tab.
		bridge.finish();
		bridge = App.bridge();
		final Activity c = App.tab(bridge, 2);
		assertTrue(c instanceof ExperienceChannelActivity);
		// The pager becomes visible only once the channel's tags have loaded.
		assertTrue(App.waitFor(() -> c.findViewById(R.id.vPager_Sc).getVisibility() == View.VISIBLE, 10000));
		return c;
	}

	/** The list of one tag of the channel, once loaded. */
	private static AbsListView list(Activity c, int tab) throws Exception {
		// Each tag's list carries its tag index as its view tag, so tag 2 is the list of the third
		// tag.
		final AbsListView l = (AbsListView) c.findViewById(R.id.vPager_Sc).findViewWithTag(tab);
		// Fails after 10 s when the list is still empty; a tag without experiences cannot be read
		// this way.
		assertTrue(App.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0, 10000));
		return l;
	}

	/**
	 * Waits up to 10 s for exactly n rows and returns false instead of failing, so callers wrap it
	 * in `assertTrue`.
	 */
	private static boolean count(final AbsListView l, final int n) throws Exception {
		return App.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n, 10000);
	}

	/** The row (or grid cell) of a list at a position, scrolled into view. */
	private static View row(AbsListView l, int position) {
		// Scrolling and then idling lets the list lay out the row before it is read.
		l.setSelection(position);
		App.idle();
		// Children hold only visible rows: with position 3 and the first visible row at 2, this is
		// child 1.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The comment a reply answers, as its row shows it. */
	private static String quoted(View row) {
		// The quoted comment is a nested view inside the row, and its own description field holds
		// the text.
		return text(row.findViewById(R.id.tv_text2), R.id.desc_tv);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String toast() {
		// Idling first lets a toast posted by a pending callback appear before it is read.
		App.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result of a finished screen to the screen that started it, as Android does. */
	private static void back(Activity from, Activity to) {
		// Robolectric does not deliver results between activities by itself; the finished screen's
		// result code and intent are replayed on `to`.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		App.idle();
	}

	private static boolean finishes(final Activity a) throws Exception {
		// Waits up to 15 s, longer than the other waits, because publishing involves a server
		// round trip.
		return App.waitFor(() -> a.isFinishing(), 15000);
	}

	/** Swipes a row of a swipe-menu list to the left, as a finger does, and returns its menu. */
	private static ViewGroup swipe(AbsListView l, int position) {
		ViewGroup r = (ViewGroup) row(l, position);
		// The touch starts 10 px inside the right edge, at the row's vertical centre.
		float y = r.getTop() + r.getHeight() / 2f, x = l.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 30 px, 10 ms apart, drag the finger 300 px to the left. The up event at 110
		// ms ends at the same 300 px.
		for (int i = 1; i <= 10; i++) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
		App.idle();
		// The row's second child is its menu, which slides in from the right.
		ViewGroup menu = (ViewGroup) r.getChildAt(1);
		// A translation of minus its width means the menu is fully open; a shorter swipe would
		// leave it partly hidden.
		assertEquals("the menu is open", -menu.getWidth(), (int) menu.getTranslationX());
		return menu;
	}

	/** An experience's page: waits for its data and tells the screen its page has loaded (Robolectric's WebView loads nothing). */
	private static Activity details(AbsListView l, int position) throws Exception {
		l.performItemClick(row(l, position), position, position);
		final Activity d = App.next(5000);
		// The collection count text fills in only after the experience's data has arrived, so a
		// non-empty text marks the end of the load.
		final TextView saved = (TextView) d.findViewById(R.id.experience_details_private_txt);
		assertTrue(App.waitFor(() -> saved.getText().length() > 0, 10000));
		WebView page = (WebView) d.findViewById(R.id.experinence_details_webview);
		// Calls the page client's `onPageFinished` by hand with the URL the screen loaded; the
		// screen's reaction to a finished page waits on this call.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// Lets 300 ms of scheduled work run after the page-finished call.
		App.advance(300);
		return d;
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// `read` returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(b)) > 0;) {
				o.write(b, 0, n);
			}
			return o.toByteArray();
		}
	}

	private static JSONObject info(String soId, String uid) {
		// A null uid is passed when no user's view of the experience is needed.
		return JSON.parseObject(Experience.info(soId, uid));
	}

	private static Map<String, Object> last(String table) {
		List<Map<String, Object>> rows = Experience.rows(table);
		// Rows come back in the server's order, so this is the row added most recently; an empty
		// table throws.
		return rows.get(rows.size() - 1);
	}

	/** Opens a comment list's writing screen (from the bar or a row's reply), writes and publishes. */
	private static void write(Activity list, View opener, String text) throws Exception {
		opener.performClick();
		// `App.next` waits up to 5 s for the activity the click starts.
		Activity w = App.next(5000);
		((EditText) w.findViewById(R.id.edit_say)).setText(text);
		w.findViewById(R.id.view_header_release_txt).performClick();
		// The writing screen finishes only after publishing succeeds, and the channel list
		// refreshes only after `back` hands it the result.
		assertTrue(finishes(w));
		assertEquals("发布成功！", toast());
		back(w, list);
	}

	@Test
	public void readByTopicVoteCollectAndShare() throws Exception {
		Activity c = channel(OWNER, OWNER_PW);
		// A full-screen ad dialog opens with the channel.
		assertTrue("the channel's ad", App.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.za_ad_fullscreen_main_iv));
		LinearLayout tabs = (LinearLayout) c.findViewById(R.id.lin_head_view);
		// Seven tags across space and function; the first is the living-room tag.
		assertEquals("space and function tags", 7, tabs.getChildCount());
		assertEquals("客厅", ((TextView) tabs.getChildAt(0)).getText().toString());
		AbsListView living = list(c, 0);
		assertEquals(2, living.getCount());
		assertEquals(T601, text(row(living, 0), R.id.experience_item_title));
		// The row shows the useful share: 12 useful of 15 votes is 80%.
		assertEquals("好用 80%", text(row(living, 0), R.id.experience_item_useful));

		Activity d = details(living, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.base_layout).getVisibility());
		WebView page = (WebView) d.findViewById(R.id.experinence_details_webview);
		// The page URL is fetched from the test server, so the HTML checked is what the WebView
		// would get.
		String html = new String(fetch(shadowOf(page).getLastLoadedUrl()), StandardCharsets.UTF_8);
		// The page must define `changeCollectedNum`, which the screen calls after collecting.
		assertTrue(html.contains("<h1>" + T601 + "</h1>") && html.contains("function changeCollectedNum"));
		TextView useful = (TextView) d.findViewById(R.id.experience_details_useful_tv);
		TextView useless = (TextView) d.findViewById(R.id.experience_details_useless_tv);
		ProgressBar bar = (ProgressBar) d.findViewById(R.id.experience_details_proBar);
		assertEquals("好用\n12", useful.getText().toString());
		// The bar shows useful votes against all votes: 12 of 15, so 3 useless.
		assertEquals(12, bar.getProgress());
		assertEquals(15, bar.getMax());

		// A vote moves the bar; voting the other way moves the vote.
		useful.performClick();
		// Voting useful gives 13 useful out of 16 votes.
		assertTrue(App.waitFor(() -> useful.getText().toString().equals("好用\n13"), 5000));
		assertEquals(13, bar.getProgress());
		assertEquals(16, bar.getMax());
		useless.performClick();
		// Switching to useless takes the vote back from useful: 12 useful and 4 useless, still 16
		// in all, and 12 of 16 is the 75% shown.
		assertTrue(App.waitFor(() -> useless.getText().toString().equals("不好用\n4"), 5000));
		assertEquals("好用\n12", useful.getText().toString());
		assertEquals(12, bar.getProgress());
		assertEquals("好用\n75%", text(d, R.id.experience_details_switch_tv));
		JSONObject kept = info("601", "3");
		assertEquals(12, kept.getIntValue("useful"));
		assertEquals(4, kept.getIntValue("useless"));
		// The server holds the same counts and marks uid 3's vote as useless.
		assertEquals(1, kept.getIntValue("is_useless"));

		// Collect: the count, the page's count and the server.
		d.findViewById(R.id.experience_details_useful_layout).performClick();
		// The collection count goes to 6 and is pushed into the page through a javascript: URL.
		assertTrue(App.waitFor(() -> text(d, R.id.experience_details_private_txt).equals("(6)"), 5000));
		assertEquals("收藏成功", toast());
		assertEquals("javascript:changeCollectedNum('6')", shadowOf(page).getLastLoadedUrl());
		assertTrue(info("601", "3").getBooleanValue("is_collected"));

		d.findViewById(R.id.view_header_share_image).performClick();
		// Sharing starts a chooser wrapping a send intent whose text has the title and the link
		// with so_id 601.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		String sent = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent.contains(T601) && sent.contains("wap/info?so_id=601"));

		// Back in the channel the row shows the new votes; another tag lists its own experiences.
		d.finish();
		// The list row reads the new counts after the details screen closes: 75% as traced above.
		assertEquals("好用 75%", text(row(living, 0), R.id.experience_item_useful));
		tabs.getChildAt(2).performClick();
		assertEquals("厨房台面只留三样东西", text(row(list(c, 2), 0), R.id.experience_item_title));
	}

	@Test
	public void commentReplyAndDeleteOwnComment() throws Exception {
		Activity d = details(list(channel(OWNER, OWNER_PW), 0), 0);
		d.findViewById(R.id.experience_details_comment_layotu).performClick();
		Activity comments = App.next(5000);
		AbsListView l = (AbsListView) comments.findViewById(R.id.experience_list_lv);
		// The three rows are a header plus two comments, matching the header's total of 2.
		assertTrue(count(l, 3));
		TextView total = (TextView) ((ViewGroup) row(l, 0)).getChildAt(1);
		assertEquals("全部评论（2）", total.getText().toString());
		assertEquals("回复 @Nordhaus 东城店：洞洞板用什么挂钩？想买同款。", quoted(row(l, 1)));

		// The bar's button writes a new comment; it lands at row 1, just under the header.
		write(comments, comments.findViewById(R.id.tv_write_comment_layout), "我家也装了，挂钩选金属的。");
		assertTrue(count(l, 4));
		assertEquals("全部评论（3）", total.getText().toString());
		assertEquals("我家也装了，挂钩选金属的。", text(row(l, 1), R.id.tv_text));
		// The delete button appears only on rows written by the signed-in user.
		assertEquals("one's own comment can be deleted", View.VISIBLE, row(l, 1).findViewById(R.id.comment_item_del_tv).getVisibility());

		// A reply to another user's comment quotes it.
		write(comments, row(l, 3).findViewById(R.id.comment_item_comment_tv), "金属的，网上搜洞洞板配件。");
		assertTrue(count(l, 5));
		assertEquals("回复 @Nordhaus 东城店：洞洞板用什么挂钩？想买同款。", quoted(row(l, 1)));
		// The stored reply points at the answered comment through its parent id.
		assertEquals("9001", last("comments").get("parent"));

		// After the reply, row 2 is the user's own comment written above.
		row(l, 2).findViewById(R.id.comment_item_del_tv).performClick();
		assertTrue(count(l, 4));
		assertEquals("删除成功！", toast());
		assertEquals("全部评论（3）", total.getText().toString());
		// The details screen's comment count follows the delete.
		assertEquals("(3)", text(d, R.id.experience_details_comment_txt));
		// The store starts with three comment rows, as the length test finds, so index 3 is the
		// comment written above; it is flagged, not removed.
		assertEquals(true, Experience.rows("comments").get(3).get("deleted"));
		assertEquals("the session goes over TLS", Boolean.TRUE + " " + Boolean.TRUE, server.Server.overTls("m.exp.solvonex.com/comment/add")
				+ " " + server.Server.overTls("m.exp.shop.example/comment/del"));
		// The server's count for 601 agrees with the list: the two first comments plus the reply.
		assertEquals(3, info("601", null).getIntValue("comment"));
	}

	@Test
	public void postWithPhotosFindInMyExperiencesAndEdit() throws Exception {
		devicePhoto("IMG_0001.jpg", Color.rgb(200, 120, 60));
		devicePhoto("IMG_0002.jpg", Color.rgb(60, 120, 200));
		Activity c = channel(OWNER, OWNER_PW);
		c.findViewById(R.id.experinence_upload_image).performClick();
		Activity up = App.next(5000);
		AbsListView space = (AbsListView) up.findViewById(R.id.experience_upload_space_gridview);
		// Four space tag cells mark the form as loaded.
		assertTrue(count(space, 4));
		((EditText) up.findViewById(R.id.experience_upload_specific_description_txt)).setText("阳台洗衣柜：洗衣机上面别浪费");
		// Picks the newest device photo first, since the album lists photos newest first.
		pick(up, 0);
		App.advance(1000);
		pick(up, 1);
		AbsListView pics = (AbsListView) up.findViewById(R.id.experience_upload_picture_gridview);
		// Two photos plus the trailing "+" cell make three.
		assertEquals("two photos and the add cell", 3, pics.getCount());
		row(pics, 1).findViewById(R.id.experience_lable_item_image).performClick();
		Activity viewer = App.next(5000);
		// Tapping the second photo opens the viewer at 2 of 2.
		assertEquals("2/2", text(viewer, R.id.view_header_title_txt));
		viewer.finish();

		row(space, 0).findViewById(R.id.experience_lable_item_txt).performClick();
		AbsListView func = (AbsListView) up.findViewById(R.id.experience_upload_function_gridview);
		row(func, 0).findViewById(R.id.experience_lable_item_txt).performClick();
		row((AbsListView) up.findViewById(R.id.experience_upload_custom_gridview), 0).findViewById(R.id.experience_lable_item_txt).performClick();
		// Tapping the first custom tag cell opens a dialog for the tag's text.
		AlertDialog tag = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) tag.findViewById(R.id.experience_dialog_edit)).setText("原木");
		// The negative-button slot is the one that keeps the typed tag, as the stored `tag_custom`
		// shows.
		tag.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		((EditText) up.findViewById(R.id.experience_upload_recommended_reason_edit)).setText("洗衣机上方做吊柜放洗衣液和衣架，台面清爽。");
		up.findViewById(R.id.view_header_release_txt).performClick();
		assertTrue(finishes(up));
		assertEquals("发布成功！", toast());

		// New experiences are stored at index 0.
		Map<String, Object> e = Experience.rows("experiences").get(0);
		assertEquals("阳台洗衣柜：洗衣机上面别浪费", e.get("title"));
		assertEquals("3", e.get("uid"));
		// The first cell of each tag grid maps to these server ids.
		assertEquals("51", e.get("tag_space"));
		assertEquals("61", e.get("tag_func"));
		assertEquals("原木", e.get("tag_custom"));
		List<String> photos = new ArrayList<>();
		for (Object p : JSON.parseArray((String) e.get("photo"))) {
			photos.add(((JSONObject) p).getString("big_img"));
		}
		assertEquals(2, photos.size());
		assertEquals(2, Server.get().store().uploads.size());
		byte[] served = fetch(photos.get(0));
		// `%032x` pads the hex of the digest to 32 digits, so a digest with leading zero bytes
		// still matches the file name.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(served)));
		// The stored URL contains the MD5 of the very bytes it serves.
		assertTrue("the uploaded photo is served back under its md5", photos.get(0).contains(md5));

		// In the "my" tab's "上传的经验", then edited with a third photo from the camera.
		Activity mine = myList(R.id.new_per_center_list_btn);
		AbsListView ml = (AbsListView) mine.findViewById(R.id.my_experience_sharing_listView);
		// The owner's list holds the new experience plus the one the delete test starts from.
		assertTrue(count(ml, 2));
		assertEquals("阳台洗衣柜：洗衣机上面别浪费", text(row(ml, 0), R.id.experience_item_title));
		// In this list the menu's first button edits.
		swipe(ml, 0).getChildAt(0).performClick();
		Activity edit = App.next(5000);
		EditText title = (EditText) edit.findViewById(R.id.experience_upload_specific_description_txt);
		// The edit form fills its fields from the server; the title is set only after it has
		// loaded.
		assertTrue(App.waitFor(() -> title.length() > 0, 10000));
		title.setText("阳台洗衣柜：洗衣机上方做吊柜");
		AbsListView editPics = (AbsListView) edit.findViewById(R.id.experience_upload_picture_gridview);
		// With two photos loaded, cell 2 is the "+" cell.
		row(editPics, 2).findViewById(R.id.experience_lable_item_image).performClick();
		// Item 0 of the photo dialog takes a picture; item 1, used by `pick`, opens the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output URI points into the fake media store; its DATA column gives the path
		// the camera should write.
		try (Cursor shot = edit.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(shot.moveToFirst());
			// Writing the picture there stands in for the camera app before `RESULT_OK` is
			// delivered.
			photo(new File(shot.getString(0)), Color.rgb(90, 200, 90));
		}
		// The intent is replayed with a null result data, so the screen must take the photo from
		// the output URI.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		edit.findViewById(R.id.view_header_release_txt).performClick();
		assertTrue(finishes(edit));
		e = Experience.rows("experiences").get(0);
		assertEquals("阳台洗衣柜：洗衣机上方做吊柜", e.get("title"));
		assertEquals(3, JSON.parseArray((String) e.get("photo")).size());
		// Editing changes the row in place: seven rows, the six the length test finds at the start
		// plus the one posted here.
		assertEquals(7, Experience.rows("experiences").size());
		// The "my" list reloads after the edit and shows the new title on the same two rows.
		assertTrue(App.waitFor(() -> ml.getCount() == 2 && text(row(ml, 0), R.id.experience_item_title).equals("阳台洗衣柜：洗衣机上方做吊柜"), 10000));
	}

	/** Adds a photo from the album: "+", "从相册选择", the folder, the photo at index, "完成". */
	private static void pick(Activity up, int index) throws Exception {
		AbsListView pics = (AbsListView) up.findViewById(R.id.experience_upload_picture_gridview);
		// The last cell is always the "+" cell, however many photos are already in the grid.
		row(pics, pics.getCount() - 1).findViewById(R.id.experience_lable_item_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity album = App.next(5000);
		AbsListView folders = (AbsListView) album.findViewById(R.id.listView1);
		assertEquals("Camera", text(row(folders, 0), R.id.filename_textview));
		folders.performItemClick(row(folders, 0), 0, 0);
		AbsListView photos = (AbsListView) album.findViewById(R.id.gridView1);
		// `index` counts within the folder's grid, newest first.
		photos.performItemClick(row(photos, index), index, index);
		// The top-right title text confirms the choice, and `back` brings the result to the form.
		album.findViewById(R.id.title_right_tv).performClick();
		back(album, up);
	}

	/** Opens a list of the "my" tab by its button ("上传的经验" list_btn, "收藏的经验" sharing_btn). */
	private static Activity myList(int button) throws Exception {
		// The fifth tab is the "my" tab; `bridge` must already be set by `channel` or by the test.
		App.tab(bridge, 4).findViewById(button).performClick();
		return App.next(5000);
	}

	@Test
	public void deleteMyExperienceAndUncollectOne() throws Exception {
		// No channel is opened here, so the bridge is set and signed in directly.
		bridge = App.bridge();
		App.signIn(OWNER, OWNER_PW);
		Activity mine = myList(R.id.new_per_center_list_btn);
		AbsListView ml = (AbsListView) mine.findViewById(R.id.my_experience_sharing_listView);
		// The owner starts with one uploaded experience, so 606.
		assertTrue(count(ml, 1));
		// In this list the menu's second button deletes.
		swipe(ml, 0).getChildAt(1).performClick();
		assertTrue(count(ml, 0));
		assertEquals("经验删除成功！", toast());
		// The empty-list view shows once the last row is gone.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.new_comment_list_no).getVisibility());
		assertEquals(null, info("606", null));

		Activity colls = myList(R.id.new_per_center_experience_sharing_btn);
		AbsListView cl = (AbsListView) colls.findViewById(R.id.new_commodity_management_listview);
		assertTrue(count(cl, 2));
		assertEquals("厨房台面只留三样东西", text(row(cl, 0), R.id.experience_item_title));
		// In the collections list the first menu button removes the collection.
		swipe(cl, 0).getChildAt(0).performClick();
		assertTrue(count(cl, 1));
		assertEquals("删除成功！", toast());
		assertEquals("卧室床底抽屉：换季被子的好去处", text(row(cl, 0), R.id.experience_item_title));
		assertFalse(info("605", "3").getBooleanValue("is_collected"));
		// The collection count for 605 is 6 after uid 3's collection is removed.
		assertEquals(6, info("605", "3").getIntValue("collection_count"));
	}

	@Test
	public void complaintAndReplyOnTheBoard() throws Exception {
		Activity c = channel(OWNER, OWNER_PW);
		c.findViewById(R.id.view_header_collection_image).performClick();
		Activity board = App.next(5000);
		assertEquals("大家来吐槽", text(board, R.id.view_header_title_txt));
		AbsListView l = (AbsListView) board.findViewById(R.id.experience_list_lv);
		// The header plus two complaints; the header row is a single `TextView`.
		assertTrue(count(l, 3));
		TextView total = (TextView) row(l, 0);
		assertEquals("当前共有2条吐槽", total.getText().toString());

		write(board, board.findViewById(R.id.tv_write_comment_layout), "水电改造报价一变再变。");
		assertTrue(count(l, 4));
		assertEquals("当前共有3条吐槽", total.getText().toString());
		assertEquals("水电改造报价一变再变。", text(row(l, 1), R.id.tv_text));
		// Row 2 is the older complaint that came before the new one, and the reply quotes it.
		write(board, row(l, 2).findViewById(R.id.comment_item_comment_tv), "我家也是，插座位置装错了。");
		assertTrue(count(l, 5));
		assertEquals("回复 @Nordhaus 东城店：开关面板装歪了，返工了两次。", quoted(row(l, 1)));
		// The reply's parent is the answered complaint, stored under uid 3.
		assertEquals("9102", last("complaints").get("parent"));
		assertEquals("3", last("complaints").get("uid"));
	}

	@Test
	public void writingNeedsALoginThroughTheGate() throws Exception {
		// Opens the channel without signing in, so every write goes through the login gate.
		Activity c = channel(null, null);
		// A comment: the gate opens with the writing screen; declining closes both.
		Activity d = details(list(c, 0), 0);
		d.findViewById(R.id.experience_details_comment_layotu).performClick();
		Activity comments = App.next(5000);
		comments.findViewById(R.id.tv_write_comment_layout).performClick();
		// The writing screen opens and at once starts the gate on top of itself.
		Activity w = App.next(5000);
		Activity gate = App.next(5000);
		assertTrue(gate instanceof LoginDialogActivity);
		gate.findViewById(R.id.tv_dialog_cancel).performClick();
		// Cancelling hands the gate's result to the writing screen, which shows the login-needed
		// toast and closes.
		back(gate, w);
		assertEquals("登录后才能评论哦！", toast());
		assertTrue(w.isFinishing());

		// An experience: the gate, the login screen, then the form.
		c.findViewById(R.id.experinence_upload_image).performClick();
		gate = App.next(5000);
		assertTrue(gate instanceof LoginDialogActivity);
		gate.findViewById(R.id.tv_dialog_login).performClick();
		Activity login = App.next(5000);
		((TextView) login.findViewById(R.id.et_account_phone)).setText(OWNER);
		((TextView) login.findViewById(R.id.et_account_pass)).setText(OWNER_PW);
		login.findViewById(R.id.tv_account_login).performClick();
		assertTrue(finishes(login));
		// Login's result goes to the gate, which closes; the gate's result then makes the channel
		// open the upload form.
		back(login, gate);
		assertTrue(gate.isFinishing());
		back(gate, c);
		assertTrue(App.next(5000) instanceof ExperienceUploadActivity);
	}

	@Test
	public void commentTextMustBeGivenAndAtMost300Characters() throws Exception {
		Activity d = details(list(channel(OWNER, OWNER_PW), 0), 0);
		d.findViewById(R.id.experience_details_comment_layotu).performClick();
		App.next(5000).findViewById(R.id.tv_write_comment_layout).performClick();
		Activity w = App.next(5000);
		// Publishing with no text shows an error, and the screen stays open.
		w.findViewById(R.id.view_header_release_txt).performClick();
		assertEquals("请输入评论内容", toast());
		assertFalse(w.isFinishing());

		// Typing beyond 300 characters keeps the first 300.
		EditText say = (EditText) w.findViewById(R.id.edit_say);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			s.append('好');
		}
		say.setText(s);
		say.setSelection(300);
		// A character typed after 300 is dropped, so the text stays at 300, with 0 left on the
		// counter.
		say.getText().append('多');
		assertEquals(s.toString(), say.getText().toString());
		assertEquals("还可以输入0字", text(w, R.id.edit_say_txt));
		// The store still holds its three comment rows, so nothing was sent.
		assertEquals(3, Experience.rows("comments").size());
	}

	@Test
	public void anExperienceNeedsATitleOfAtMost30CharactersAndAPhoto() throws Exception {
		Activity c = channel(OWNER, OWNER_PW);
		c.findViewById(R.id.experinence_upload_image).performClick();
		Activity up = App.next(5000);
		assertTrue(count((AbsListView) up.findViewById(R.id.experience_upload_space_gridview), 4));
		View publish = up.findViewById(R.id.view_header_release_txt);
		publish.performClick();
		assertEquals("标题名称不可为空！", toast());
		EditText title = (EditText) up.findViewById(R.id.experience_upload_specific_description_txt);
		// Thirty-one characters: over the 30 limit.
		title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		publish.performClick();
		assertEquals("标题名称长度不可超过30个汉字！", toast());
		// Exactly 30 characters passes the title check, so the next error is the missing photo.
		title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		publish.performClick();
		assertEquals("请至少添加一张图片", toast());
		assertFalse(up.isFinishing());
		// The six experience rows the store holds at the start are unchanged.
		assertEquals(6, Experience.rows("experiences").size());
	}
}
