package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.im.HomeActivity;
import com.solvonex.im.NoIMPushService;
import com.solvonex.im.Output;
import com.solvonex.im.PushService;
import com.solvonex.im.SendActivity;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.notification.Notice;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.NewStoreInfoEntity;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import server.Chat;
import server.Server;

/** Chat with a store's staff and push notifications, over the server's HTTP API and its MQTT broker. */
@RunWith(AppRunner.class)
public class ChatTest {
	private static final String IMEI = "865000000000001";
	private static final int CHAT_NOTICE = 87654321;

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	// Each test is a new process: the app's process-wide state starts empty.
	@Before
	public void newProcess() throws Exception {
		Field f = Notice.class.getDeclaredField("notificationManager");
		f.setAccessible(true);
		f.set(Notice.getInstance(), null);
		f = Notice.class.getDeclaredField("notificationMap");
		f.setAccessible(true);
		((Map<?, ?>) f.get(Notice.getInstance())).clear();
		// The phone has a notification sound (SendActivity plays it for a message in the open chat).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	// The process ends: its services close their broker connections.
	@After
	public void endProcess() {
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
	}

	@Test
	public void j30ChatWithStoreStaff() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		startServices(PushService.class);

		// The store page's "在线咨询" opens the chat with the shop's staff member.
		final SendActivity chat = openStoreChat();
		assertEquals("Nordhaus 东城店", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
		final ListView list = (ListView) chat.findViewById(R.id.send_listview);
		assertEquals("店铺：Nordhaus 东城店", text(row(list, 0), R.id.send_commodity_txt));
		assertTrue(App.answered(chat)); // the user reads a moment; the app has the staff member's account

		((EditText) chat.findViewById(R.id.send_content_edit)).setText("你好，布艺沙发有现货吗？");
		byText(chat.getWindow().getDecorView(), "发送").performClick();
		assertTrue(App.waitFor(() -> list.getCount() == 2, 10000));
		assertEquals("你好，布艺沙发有现货吗？", text(row(list, 1), R.id.send_item_content_txt));
		assertEquals("", ((EditText) chat.findViewById(R.id.send_content_edit)).getText().toString());
		Map<String, Object> sent = Chat.messages().get(0);
		assertEquals("3", sent.get("from"));
		assertEquals("2", sent.get("to"));
		assertEquals("401", sent.get("eid"));

		// The staff member answers while the chat is open: a left bubble.
		Chat.reply("2", "3", "有现货，欢迎到店体验");
		assertTrue(App.waitFor(() -> list.getCount() == 3, 10000));
		View answer = row(list, 2);
		assertEquals("有现货，欢迎到店体验", text(answer, R.id.send_item_content_txt1));
		assertNull(text(answer, R.id.send_item_content_txt));
		assertTrue(App.waitFor(() -> Boolean.TRUE.equals(Chat.messages().get(1).get("received")), 5000));

		// Back, "返回消息列表页面": the conversation list.
		HomeActivity home = backToList(chat);
		final ListView contacts = (ListView) home.findViewById(R.id.home_contact_list);
		assertEquals(1, contacts.getCount());
		assertEquals("有现货，欢迎到店体验", text(row(contacts, 0), R.id.customer_item_msg_txt));

		// With the chat closed, the next answer is a notification and an unread count.
		Chat.reply("2", "3", "周末店里有活动");
		assertTrue(App.waitFor(() -> notices().getNotification(CHAT_NOTICE) != null, 10000));
		View notice = notices().getNotification(CHAT_NOTICE).contentView.apply(app, null);
		assertEquals("Nordhaus 东城店", text(notice, R.id.notification_text_tiele));
		assertEquals("周末店里有活动", text(notice, R.id.notification_text_content));
		assertTrue(App.waitFor(() -> "1".equals(text(row(contacts, 0), R.id.customer_item_prompt_txt)), 5000));
		assertEquals("周末店里有活动", text(row(contacts, 0), R.id.customer_item_msg_txt));

		// Tapping the notification opens the chat with the whole conversation.
		notices().getNotification(CHAT_NOTICE).contentIntent.send();
		SendActivity again = show(shadowOf(app).getNextStartedActivity());
		ListView history = (ListView) again.findViewById(R.id.send_listview);
		assertEquals("有现货，欢迎到店体验", text(row(history, history.getCount() - 3), R.id.send_item_content_txt1));
		assertEquals("周末店里有活动", text(row(history, history.getCount() - 2), R.id.send_item_content_txt1));
		assertEquals("店铺：Nordhaus 东城店", text(row(history, history.getCount() - 1), R.id.send_commodity_txt));
		assertNull(notices().getNotification(CHAT_NOTICE));

		// The list keeps the conversation when the app starts again (JApplication reads the saved history).
		home = backToList(again);
		home.finish();
		destroyFinished();
		JApplication.msgLogMap.clear();
		JApplication.outLocalMsgLog();
		home = show(new Intent(app, HomeActivity.class));
		ListView rows = (ListView) home.findViewById(R.id.home_contact_list);
		assertEquals("周末店里有活动", text(row(rows, 0), R.id.customer_item_msg_txt));

		// Swiped left, "删除" deletes the conversation; it stays deleted.
		swipeLeft(rows, row(rows, 0));
		byText(rows, "删除").performClick();
		assertEquals(0, rows.getCount());
		home = show(new Intent(app, HomeActivity.class));
		assertEquals(0, ((ListView) home.findViewById(R.id.home_contact_list)).getCount());
	}

	@Test
	public void incomingMessagesAndTheConnection() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		// An answer sent before the app is connected arrives after it subscribes (offlines).
		Chat.reply("2", "3", "您好，在吗？");
		startServices(PushService.class);
		HomeActivity home = show(new Intent(app, HomeActivity.class));
		final ListView contacts = (ListView) home.findViewById(R.id.home_contact_list);
		assertTrue(App.waitFor(() -> "1".equals(unread(contacts)), 10000));
		assertTrue(App.waitFor(() -> Boolean.TRUE.equals(Chat.messages().get(0).get("received")), 5000));

		// The topic carries the message: receiver/id/sender/mid/seconds/etype + two-digit length + eid
		// (characters after the eid are ignored). A short topic is dropped, and so is a message
		// about a shop the server does not know.
		Server.get().publish("gordo/3/2/2/m900/1700000000/2041001xyz", "这款餐桌还有货".getBytes("UTF-8"));
		Server.get().publish("gordo/3/2/2/m901", "?".getBytes("UTF-8"));
		Server.get().publish("gordo/3/2/2/m902/1700000000/103999", "?".getBytes("UTF-8"));
		assertTrue(App.waitFor(() -> "2".equals(unread(contacts)) && "店铺不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		App.waitFor(() -> false, 500);
		View row = row(contacts, 0);
		assertEquals("2", text(row, R.id.customer_item_prompt_txt));
		assertEquals("这款餐桌还有货", text(row, R.id.customer_item_msg_txt));
		assertEquals("the history keeps the first message", "您好，在吗？", JApplication.messageQueen.getFirst().msg);
		MessageEntity item = JApplication.messageQueen.getLast();
		assertEquals("m900", item.mid);
		assertEquals(1700000000L, item.timespan);
		assertEquals("1001", item.eid);
		assertEquals("橡木餐桌", item.commodityInfo.name);
		assertEquals("Nordhaus 东城店", item.name);

		// Stopped, the chat connection is closed; started again, it gets what it missed.
		PushService.actionStop(app);
		startServices(PushService.class);
		App.waitFor(() -> false, 1000);
		Chat.reply("2", "3", "本店周末营业");
		App.waitFor(() -> false, 1000);
		assertEquals("2", unread(contacts));
		PushService.actionStart(app);
		startServices(PushService.class);
		assertTrue(App.waitFor(() -> "3".equals(unread(contacts)), 10000));
		assertEquals("本店周末营业", text(row(contacts, 0), R.id.customer_item_msg_txt));
	}

	@Test
	public void emptyFailedAndResentMessages() throws Exception {
		App.bridge();
		App.signIn("13800000003", "home2015");
		startServices(PushService.class);
		SendActivity chat = openStoreChat();
		ListView list = (ListView) chat.findViewById(R.id.send_listview);
		View send = byText(chat.getWindow().getDecorView(), "发送");

		// Nothing typed: nothing is sent.
		send.performClick();
		assertEquals("发送消息不可为空！", ShadowToast.getTextOfLatestToast());
		App.waitFor(() -> false, 500);
		assertEquals(1, list.getCount());
		assertTrue(Chat.messages().isEmpty());

		// The server refuses the send: the bubble gets the resend icon; a tap sends it again.
		Chat.busy(1);
		((EditText) chat.findViewById(R.id.send_content_edit)).setText("请问几点关门？");
		send.performClick();
		assertTrue(App.waitFor(() -> list.getCount() == 2, 10000));
		final ImageView icon = (ImageView) row(list, 1).findViewById(R.id.send_item_to_re_send);
		assertEquals(R.drawable.goh, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(Chat.messages().isEmpty());
		icon.performClick();
		assertEquals(R.drawable.gpf, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(App.waitFor(() -> !Chat.messages().isEmpty(), 10000));
		assertTrue(App.waitFor(() -> R.drawable.gqa == shadowOf(((ImageView) row(list, 1).findViewById(R.id.send_item_to_re_send)).getDrawable()).getCreatedFromResId(), 5000));
		assertEquals(2, list.getCount());
		assertEquals("请问几点关门？", Chat.messages().get(0).get("msg"));

		// Two quick sends, the second before the first is answered: each bubble shows its own text.
		((EditText) chat.findViewById(R.id.send_content_edit)).setText("好的，我周五来");
		send.performClick();
		((EditText) chat.findViewById(R.id.send_content_edit)).setText("请帮我留一套");
		send.performClick();
		assertTrue(App.waitFor(() -> list.getCount() == 4, 10000));
		assertEquals(new HashSet<>(Arrays.asList("好的，我周五来", "请帮我留一套")),
				new HashSet<>(Arrays.asList(text(row(list, 2), R.id.send_item_content_txt), text(row(list, 3), R.id.send_item_content_txt))));
	}

	@Test
	public void j31PushOpensItsTarget() throws Exception {
		// A push sent while the phone is offline arrives once it connects.
		Map<String, Object> product = push("新品上架", "橡木餐桌到店", 1, 2, "product_detail", "1001", "");
		String first = Chat.push(IMEI, product);
		TabActivity bridge = App.bridge();
		startServices(NoIMPushService.class);
		assertTrue(App.waitFor(() -> notices().getNotification(R.string.app_name) != null, 10000));
		Notification n = notices().getNotification(R.string.app_name);
		assertEquals("新品上架", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("橡木餐桌到店", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(App.waitFor(() -> Boolean.TRUE.equals(Chat.pushes().get(0).get("received")), 5000));
		assertEquals(first, Chat.pushes().get(0).get("mid"));
		assertEquals("the device goes over TLS", Boolean.TRUE, server.Server.overTls("msg.example/push/received"));

		// The app is running: the tap opens the product.
		n.contentIntent.send();
		App.idle();
		Intent target = shadowOf(app).getNextStartedActivity();
		assertEquals(MallGoodDetailsActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("1001", target.getStringExtra("product_id"));
		// (Robolectric also hands the explicit broadcast to the home tab's receiver of the action.)
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		// A push to a tab switches the tab bar to it.
		Chat.push(IMEI, push("品牌上新", "逛逛品牌馆", 1, 1, "brand", "", ""));
		assertTrue(App.waitFor(() -> "品牌上新".equals(notices().getNotification(R.string.app_name).extras.getString(Notification.EXTRA_TITLE)), 10000));
		notices().getNotification(R.string.app_name).contentIntent.send();
		App.idle();
		assertEquals(1, bridge.getTabHost().getCurrentTab());
		assertTrue(App.answered(bridge.getCurrentActivity()));

		// A web page push tapped after the app's process has ended (a new process has a new
		// JApplication): the app starts with it and opens the page.
		Chat.push(IMEI, push("周末活动", "满减优惠", 2, 0, "", "", "http://g.shop.example/discount/demo/index"));
		assertTrue(App.waitFor(() -> "周末活动".equals(notices().getNotification(R.string.app_name).extras.getString(Notification.EXTRA_TITLE)), 10000));
		bridge.getLocalActivityManager().dispatchDestroy(true);
		bridge.finish();
		((JApplication) app).app_is_active = false;
		notices().getNotification(R.string.app_name).contentIntent.send();
		App.idle();
		Activity a = App.next(5000);
		assertEquals(LogoActivity.class, a.getClass());
		while (!(a instanceof TabActivity)) {
			a = App.next(10000);
		}
		target = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("http://g.shop.example/discount/demo/index", target.getStringExtra("page_url"));
	}

	/** The store page's "在线咨询" opens the chat with the shop's staff member. */
	private SendActivity openStoreChat() throws Exception {
		final StoreDetailsActivity store = show(new Intent(app, StoreDetailsActivity.class).putExtra("_id", "401"));
		assertTrue(App.waitFor(() -> "Nordhaus 东城店".equals(((TextView) store.findViewById(R.id.store_details_name_txt)).getText().toString()), 10000));
		store.findViewById(R.id.store_details_online_consultation_btn).performClick();
		assertTrue(App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		return show(shadowOf(app).getNextStartedActivity());
	}

	/** Back on a chat, "返回消息列表页面": the chat closes and the conversation list opens. */
	private HomeActivity backToList(SendActivity chat) throws Exception {
		chat.findViewById(R.id.back_btn).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("返回消息列表页面", choice.getListView().getAdapter().getItem(1));
		choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
		assertTrue(chat.isFinishing());
		destroyFinished();
		return show(shadowOf(app).getNextStartedActivity());
	}

	/** Creates and shows the activity an intent names, as Android does (the intent crosses the system as a parcel). */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T show(Intent sent) throws Exception {
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		screens.add(c);
		App.idle();
		return c.get();
	}

	/** Android destroys the screens that have finished. */
	private void destroyFinished() {
		for (java.util.Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext();) {
			ActivityController<? extends Activity> c = i.next();
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				i.remove();
			}
		}
	}

	/** Starts the services the app asked for, as Android does (one instance each), until the named one runs. */
	private void startServices(final Class<? extends Service> until) throws Exception {
		assertTrue(App.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				String name = i.getComponent().getClassName();
				ServiceController<? extends Service> s = services.get(name);
				if (s == null) {
					s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
					services.put(name, s);
				}
				s.withIntent(i).startCommand(0, services.size());
			}
			return services.containsKey(until.getName());
		}, 10000));
	}

	private static Map<String, Object> push(String title, String content, int viewType, int type, String page, String id, String url) {
		Map<String, Object> action = new LinkedHashMap<>();
		action.put("id", id);
		action.put("type", type);
		action.put("page", page);
		action.put("url", url);
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("icon", "http://images.example/static/images/pic/push.png");
		p.put("view_type", viewType);
		p.put("title", title);
		p.put("content", content);
		p.put("action", action);
		return p;
	}

	private org.robolectric.shadows.ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The row a list shows at a position (laid out as on screen). */
	private static View row(ListView list, int position) {
		App.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The unread count on the first row of the conversation list. */
	private static String unread(ListView contacts) {
		return contacts.getCount() == 0 ? null : text(row(contacts, 0), R.id.customer_item_prompt_txt);
	}

	private static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/** The visible view that shows the text. */
	private static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger moving a list row to the left. */
	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int x = 380; x >= 100; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
		App.idle();
	}

	private static byte[] post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
		}
		return out.toByteArray();
	}
}
