/*
 * Process-wide registry, reached through getInstance, that tracks open activities so exit can
 * finish them all. It also groups ImageViews by context so exitView can recycle them through
 * PicUtil and then request garbage collection.
 */
package com.solvonex.m.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;

import com.solvonex.m.utils.PicUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序的退出
 * 
 */
public class MyActivityManager extends Application{

	private static MyActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private HashMap<String, List<ImageView>> viewListMap = new HashMap<String, List<ImageView>>();

	private MyActivityManager(){}
	
	public static MyActivityManager getInstance(){
		if(null == instance){
			instance = new MyActivityManager();
		}
		return instance;
	}
	
	 public NotificationManager mNotificationManager = null;
	/**
	 * 添加Activity到容器中 
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		if (activityList != null) {
			// Removing index i and then stepping i back always takes element 0, so the loop
			// finishes each activity in order and leaves the list empty.
			for (int i = 0; i < activityList.size(); i++) {
				Activity activity = activityList.get(i);
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
				activityList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Views are keyed by String.valueOf(c), so exitView finds them only with a context whose
	 * string form matches.
	 */
	public void addView(Context c, ImageView view) {
		if (viewListMap.get(String.valueOf(c)) == null) {
			List<ImageView> viewList = new LinkedList<ImageView>();
			viewListMap.put(String.valueOf(c), viewList);
		}

		viewListMap.get(String.valueOf(c)).add(view);

	}

	public void exitView(Context c) {
		List<ImageView> viewList = viewListMap.get(String.valueOf(c));
		// The emptied list stays in the map and is reused by the next addView for that context.
		if (viewList != null) {
			for (int i = 0; i < viewList.size(); i++) {
				ImageView view = viewList.get(i);
				PicUtil.recycleView(view);
				viewList.remove(i);
				i--;
			}
			System.gc();
		}
	}
}
