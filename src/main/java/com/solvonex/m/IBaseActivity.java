/*
 * Hooks a screen implements: layout id, view setup, listeners, body work and activity
 * registration.
 */
package com.solvonex.m;

import android.app.Activity;

public interface IBaseActivity {
	int contentViewID();
	void initView();		
	void initListener();
	void onCreateBody();
	void addActivity(Activity activity);
}
