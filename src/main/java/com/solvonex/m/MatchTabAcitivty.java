/*
 * Hosts two list fragments of the same type behind two text tabs and shows one at a time by hiding
 * the other within a single fragment transaction. On creation it first recovers any fragments
 * already attached under their tags, so a recreated activity reuses them instead of adding second
 * copies. It then selects the tab index held in BridgeActivity.labelTabIndex. The header share
 * image only shows a toast, and the back key exits the app through ExitUtil rather than finishing
 * this screen.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.fragment.DMatchListTab;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.ToastUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class MatchTabAcitivty extends BaseActivity implements View.OnClickListener{
	 /*头部栏*/
	private TextView tab1, tab2;
	private ImageView mattchCreat;
	/*接收Fragment*/
	private DMatchListTab matchListTab,mJingxuanTab;
	private FragmentManager fragmentManager;
	
	@Override public int contentViewID() {
		return R.layout.activity_match_tab;
	}

	@Override public void initView() {
		tab1 = (TextView) findViewById(R.id.tab_1);
		tab2 = (TextView) findViewById(R.id.tab_2);
		findViewById(R.id.view_header_back_image).setVisibility(View.INVISIBLE);
		mattchCreat = (ImageView)findViewById(R.id.view_header_share_image);
		mattchCreat.setVisibility(View.VISIBLE);
		mattchCreat.setOnClickListener(this);
	}

	@Override public void initListener() {
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
	}

	@Override public void onCreateBody() {
		fragmentManager = getFragmentManager();
		// A null result from either lookup makes setTabSelection create and add that fragment; a
		// non-null one is only shown.
		matchListTab = (DMatchListTab) fragmentManager.findFragmentByTag("matchListTab");
		mJingxuanTab = (DMatchListTab) fragmentManager.findFragmentByTag("jingxuanTab");
		// 选中指定的tab
		setTabSelection(BridgeActivity.labelTabIndex);
		addActivity(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			setTabSelection(0);
			break;
		case R.id.tab_2:
			setTabSelection(1);
			break;
		case R.id.view_header_share_image:
			ToastUtil.show(context, "创建搭配");
			break;
		}
	}
	
	/**
	 * The order is reset colors, hide every existing fragment, then add or show the chosen one,
	 * all in one commit, so only the chosen fragment stays visible. For example, index 1 with
	 * mJingxuanTab null hides matchListTab if it exists and adds a new fragment tagged
	 * "jingxuanTab". An index other than 0 or 1 leaves every fragment hidden and both tabs in the
	 * default color.
	 */
	private void setTabSelection(int index) {
		// 每次选中后，将所有的文字颜色重置成默认颜色
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 控制按钮为被选中状态
			tab1.setTextColor(getResources().getColor(R.color.collection_txt_selected));
			if (matchListTab == null) {
				matchListTab = new DMatchListTab();
				// This tag must match the one looked up in onCreateBody, or a recreated activity
				// would add a second fragment.
				transaction.add(R.id.id_content, matchListTab, "matchListTab");
			} else {
				transaction.show(matchListTab);
			}
			break;
		case 1:
			tab2.setTextColor(getResources().getColor(R.color.collection_txt_selected));
			if (mJingxuanTab == null) {
				mJingxuanTab = new DMatchListTab();
				transaction.add(R.id.id_content, mJingxuanTab, "jingxuanTab");
			} else {
				transaction.show(mJingxuanTab);
			}
			break;
		}
		transaction.commit();
	}

	private void resetBtn() {
		tab1.setTextColor(getResources().getColor(R.color.match_tab_def));
		tab2.setTextColor(getResources().getColor(R.color.match_tab_def));
	}

	@SuppressLint("NewApi") private void hideFragments(FragmentTransaction transaction) {
		if (matchListTab!= null) {
			transaction.hide(matchListTab);
		}
		if (mJingxuanTab!= null) {
			transaction.hide(mJingxuanTab);
		}
	}
	
	/**
	 * 重写返回按键事件- 退出应用，物理键使用
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling never finishes this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截返回键
			ExitUtil.ExitApp(context);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
