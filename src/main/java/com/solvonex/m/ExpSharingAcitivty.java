/*
 * Hosts three tabs (gallery, collect and case) as fragments that share one container, and switches
 * between them by hiding every fragment and showing one in a single transaction. onCreateBody
 * first recovers any fragments the FragmentManager already holds under their tags. It then opens
 * the tab whose index is read from BridgeActivity.labelTabIndex. Button clicks and a broadcast on
 * this activity's own action string all go through the same setTabSelection. Each fragment is
 * created only when its tab is first chosen and is reused after that.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.solvonex.m.fragment.CaseTab;
import com.solvonex.m.fragment.CollectTab;
import com.solvonex.m.fragment.GalleryTab;
import com.solvonex.m.utils.ExitUtil;

/**
 * 经验分享界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExpSharingAcitivty extends BaseActivity implements View.OnClickListener{
	
	private Button galleryBtn;
	private Button mCollectBtn;
	private Button mCaseBtn;
	private FragmentManager fragmentManager;
	private CollectTab mCollectTab;
	private CaseTab mCaseTab;
	private GalleryTab galleryTab;
	
	/**
	 * Any broadcast received here switches to index 1, the collect tab. It is registered in
	 * onCreateBody and unregistered in onDestroy, so it only acts while the activity exists.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTabSelection(1);
		}
	};


	@Override
	public int contentViewID() {
		return R.layout.activity_sharing_main;
	}


	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		galleryBtn = (Button) findViewById(R.id.exp_sharing_decoration_gallery_btn);
		mCollectBtn = (Button) findViewById(R.id.exp_sharing_collect_btn);
		mCaseBtn = (Button) findViewById(R.id.exp_sharing_case_btn);
		//设置点击事件
		mCollectBtn.setOnClickListener(this);
		mCaseBtn.setOnClickListener(this);
		galleryBtn.setOnClickListener(this);
	}


    @Override
    public void initListener() {}


	@Override
	public void onCreateBody() {
		fragmentManager = getFragmentManager();
		// Looking fragments up by tag lets fragments that the manager restored after recreation be
		// reused instead of added again over them. These tags must match the ones passed to
		// transaction.add in setTabSelection.
		galleryTab = (GalleryTab) fragmentManager.findFragmentByTag("galleryTab");
		mCollectTab = (CollectTab) fragmentManager.findFragmentByTag("collectTab");
		mCaseTab = (CaseTab) fragmentManager.findFragmentByTag("caseTab");
		// This must come after fragmentManager is assigned, because setTabSelection opens a
		// transaction on it straight away.
		setTabSelection(BridgeActivity.labelTabIndex);
		addActivity(this);
		
		//注册广播，收到后切换到第二个TAB
		IntentFilter intentFilter = new IntentFilter("com.solvonex.m.ExpSharingAcitivty");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * 点击TAB事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.exp_sharing_decoration_gallery_btn:
			setTabSelection(0);
				break;
		case R.id.exp_sharing_collect_btn:
			setTabSelection(1);
				break;
		case R.id.exp_sharing_case_btn:
			setTabSelection(2);
				break;
		}

	}
	
	/**
	 * 设置选择的TAB
	 * @param index
	 */
	private void setTabSelection(int index) {
		// 恢复TAB按钮到原始状态
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有的Fragment，防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index outside 0 to 2 falls to default: all buttons stay reset and all fragments stay
		// hidden, yet the empty selection is still committed.
		switch (index) {
		case 0:
			galleryBtn.setBackgroundResource(R.drawable.gallery_left_fillet_white);
			galleryBtn.setTextColor(getResources().getColor(R.color.black));
			// A null reference means this tab was never chosen and was not found by tag, so it is
			// added under its tag. Otherwise it is only shown again.
			if (galleryTab == null) {
				galleryTab = new GalleryTab();
				transaction.add(R.id.id_content, galleryTab, "galleryTab");
			} else {
				transaction.show(galleryTab);
			}
			break;
		case 1:
			mCollectBtn.setBackgroundResource(R.drawable.gallery_middle_fillet_white);
			mCollectBtn.setTextColor(getResources().getColor(R.color.black));
			if (mCollectTab == null) {
				mCollectTab = new CollectTab();
				transaction.add(R.id.id_content, mCollectTab, "collectTab");
			} else {
				transaction.show(mCollectTab);
			}		
			break;
		case 2:
			mCaseBtn.setBackgroundResource(R.drawable.gallery_right_fillet_white);
			mCaseBtn.setTextColor(getResources().getColor(R.color.black));
			if (mCaseTab == null) {
				mCaseTab = new CaseTab();
				transaction.add(R.id.id_content, mCaseTab, "caseTab");
			} else {
				transaction.show(mCaseTab);
			}	
			break;
		default:
			break;
			
		}
		// The hides and the single show or add are committed together, so the content area never
		// shows two tabs at once.
		transaction.commit();
	}
	/**
	 * 重置tab button状态
	 */
	private void resetBtn() {
		// All three buttons are painted in the unselected style first, and setTabSelection then
		// overrides only the chosen one to white with black text.
		galleryBtn.setBackgroundResource(R.drawable.gallery_left_fillet_black);
		galleryBtn.setTextColor(getResources().getColor(R.color.white));
		mCollectBtn.setBackgroundResource(R.drawable.gallery_middle_fillet_black);
		mCollectBtn.setTextColor(getResources().getColor(R.color.white));
		mCaseBtn.setBackgroundResource(R.drawable.gallery_right_fillet_black);
		mCaseBtn.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * 隐藏所有的Fragment
	 * @param transaction
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Each check is needed because a fragment stays null until its tab is first selected.
		if(null != galleryTab) {
			transaction.hide(galleryTab);
		}
		
		if(null != mCollectTab) {
			transaction.hide(mCollectTab);
		}

		if(null != mCaseTab) {
			transaction.hide(mCaseTab);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handed to ExitUtil.ExitApp, so it never reaches the default
		// handling that would finish only this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			  ExitUtil.ExitApp(context);
			  return true;
		    }
		   return super.onKeyDown(keyCode, event);
		}

}
