/*
 * Posts status-bar notifications through one shared singleton. `show` either builds a
 * custom-layout notification for an incoming chat message under one fixed id, or raises the count
 * on the one it already posted. `cancel` removes a notification from both the system and the local
 * map. `cancel` does nothing until `show` has built a notification, because the
 * NotificationManager is fetched lazily in `initializeNotification`, using the context that `show`
 * stores just before. `createPushNotification` is a separate static path for push payloads that
 * sends taps to a broadcast receiver instead of an activity.
 */
package com.solvonex.im.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.solvonex.im.SendActivity;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.entity.PushEntity;
import com.solvonex.m.R;
import com.solvonex.m.receiver.NotificationReceiver;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;

public class Notice {
	/**
	 * Created eagerly, so every caller shares the same map, manager and stored message.
	 */
	private static final Notice notice = new Notice();
	private NotificationManager  notificationManager;
	/**
	 * Holds notifications by id so `show` can tell whether to build a new one or bump an existing
	 * one; entries leave only through `cancel`.
	 */
	private HashMap<Integer, Notification> notificationMap = null;
	private Context context;
	private MessageEntity sendEntity;

	private Notice() {
		if (notificationMap == null) {
			notificationMap = new HashMap<Integer, Notification>();
		}
	}

	public static Notice getInstance() {
		return notice;
	}
	
	public void show(Context context,MessageEntity sendEntity){
		Set<Integer> set = notificationMap.keySet();
		// Every message uses this one id, so at most one chat notification is shown at a time.
		int notificationId = 87654321;
		if (set.contains(notificationId)) {
			// 在通知栏上加上N를 표시하다
			notificationMap.get(notificationId).number++;
			// Re-posting under the same id replaces the shown notification but keeps its original
			// view and intent. After three messages the number reads 3 while the text and the tap
			// target still belong to the first message.
			notificationManager.notify(notificationId,notificationMap.get(notificationId));
		} else {
			// Both fields must be set before `initializeNotification` and `showNotification` run,
			// since those read them instead of taking parameters.
			this.context=context;
			this.sendEntity = sendEntity;
			Notification notification=initializeNotification(context.getResources().getString(R.string.app_name), R.drawable.avator);
			notification.contentView=initializeNotificationView(sendEntity);
			showNotification(notificationId, notification);
		}
	}

	
	/**
	 * If `show` never built a notification, `notificationManager` is still null and this call does
	 * nothing at all.
	 */
	public void cancel(int notificationId){
		if(notificationManager!=null){
			notificationManager.cancel(notificationId);
			if (notificationMap!=null) {
				Set<Integer> set = notificationMap.keySet();
				if (set.contains(notificationId)) {
					notificationMap.remove(notificationId);
				}
			}
		}
	}
	
	private Notification initializeNotification(String tickertext,int statusBarImage){
		// Fetched once, using the context that `show` stored on the line before this is reached.
		if(notificationManager==null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification notification = new Notification(statusBarImage, tickertext, System.currentTimeMillis());
		return notification;
	}
	
	/**
	 * 通知のビューを定義する
	 * @param messageEntity
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private RemoteViews initializeNotificationView(MessageEntity messageEntity){
		RemoteViews contentView=new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setTextViewText(R.id.notification_text_tiele, messageEntity.name);
		contentView.setTextViewText(R.id.notification_text_content, messageEntity.msg);
		// `timespan` is treated as seconds and widened with `1000L` so the product is a long. For
		// example, 1700000000 seconds becomes 1700000000000 ms, which would overflow an int. The
		// pattern drops the year.
		contentView.setTextViewText(R.id.notification_text_time, new SimpleDateFormat("MM-dd HH:mm:ss").format(messageEntity.timespan*1000L));
		return contentView;
	}
	
	/**
	 * 通知で色々な配置情報を設定する
	 * @param notificationId
	 * @param notification
	 */
    private void showNotification(int notificationId,Notification notification) {
		// Starts the counter that `show` increments on later messages.
		notification.number = 1;
		// Assignment replaces any other flags; with auto-cancel the system removes the
		// notification when tapped, but the map entry remains until `cancel` runs.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		//通知到来時の振動と音を配置する
		notification.defaults = Notification.DEFAULT_VIBRATE; 
		// Sound is set explicitly because `defaults` here only requests vibration.
		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
		
		//設定した情報をIntentに伝達する
		Intent intent = new Intent(context, SendActivity.class);
		intent.putExtra("sendEntity",sendEntity);
		intent.putExtra("num",1);
		intent.putExtra("notificationId", notificationId);
		// A fresh action per post makes the intent differ from earlier ones, so it does not
		// resolve to a previously created PendingIntent.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notificationManager.notify(notificationId, notification);
		// Recorded only after posting, so the next `show` finds it and takes the increment branch.
		notificationMap.put(notificationId, notification);
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
	public static void createPushNotification(Context context,PushEntity entity) {
    	// Copies `view_type` onto the action before the entity is serialized into the intent, so
    	// the receiver can read it from the action.
    	entity.action.view_type = entity.view_type;

        // Build notification
        Notification.Builder mBuilder =
                new Notification.Builder(context)
        		.setContentTitle(entity.title)
                .setContentText(entity.content)
                .setSmallIcon(R.drawable.ic_launcher)
        		.setTicker(entity.title+":"+entity.content)
        		.setWhen(System.currentTimeMillis());
        Intent resultIntent = new Intent(context,NotificationReceiver.class);
        resultIntent.putExtra("push_entity", entity);
        resultIntent.setAction("com.solvonex.m.Notice");
        
        // The request code and the notification id are both `R.string.app_name`. Each new push
        // therefore overwrites the previous pending intent's extras (`FLAG_UPDATE_CURRENT`) and
        // replaces the posted notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,R.string.app_name,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nt = mBuilder.build();
        // Overwrites the builder's flags with auto-cancel only, and `DEFAULT_ALL` then requests
        // default sound, vibration and lights.
        nt.flags = Notification.FLAG_AUTO_CANCEL;
        nt.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(R.string.app_name, nt);
    }
}
