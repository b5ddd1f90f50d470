/*
 * Handles the notification-tap broadcast. When the action matches and the app is flagged active,
 * it reads the serialized push entity and passes its action to ModuleUIIntance; otherwise it sends
 * the same intent on to LogoActivity.
 */
package com.solvonex.m.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvonex.im.entity.PushEntity;
import com.solvonex.m.LogoActivity;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.widget.ModuleUIIntance;

/**
 * @ClassName: NotificationReceiver 
 * @Description: 通知跳转 接收者
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.solvonex.m.Notice".equals(intent.getAction())) {
			JApplication app = (JApplication)context.getApplicationContext();
			
			if (app.app_is_active) {
				PushEntity pushEntity = (PushEntity)intent.getSerializableExtra("push_entity");
				ModuleUIIntance.action(context, pushEntity.action);
				
			} else {
				// Reusing the received intent keeps the push_entity extra for LogoActivity;
				// NEW_TASK is required because a receiver context has no activity task to start
				// into.
				intent.setClass(context, LogoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}

		}
	}

}
