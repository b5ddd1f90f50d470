package com.solvonex.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.solvonex.im.adapter.CustomerAdapter;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.notification.Notice;
import com.solvonex.im.view.swipemenulistview.SwipeMenu;
import com.solvonex.im.view.swipemenulistview.SwipeMenuCreator;
import com.solvonex.im.view.swipemenulistview.SwipeMenuItem;
import com.solvonex.im.view.swipemenulistview.SwipeMenuListView;
import com.solvonex.im.view.swipemenulistview.SwipeMenuView;
import com.solvonex.m.BaseActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HomeActivity extends BaseActivity {

	private Context mContext;
	private CustomerAdapter contactAdapter = null;
	private List<MessageEntity> contactListData = null;
	private SwipeMenuListView swipeMenuListView;
	private TextView mTitleTv;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgBroad);
		JApplication.inLocalMsgLog();
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getListData();
		getMessage();

	}

	@Override
	public void initView() {
		swipeMenuListView = (SwipeMenuListView) findViewById(R.id.home_contact_list);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("消息列表");
		backBtn = (Button) findViewById(R.id.back_btn);
		contactListData = new LinkedList<MessageEntity>();
		contactAdapter = new CustomerAdapter(getApplicationContext(),
				contactListData);
		swipeMenuListView.setAdapter(contactAdapter);

		// 创建一个SwipeMenuCreator 对象，用来初始化一个item的操作区域，一个item由多个区域组成
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 创建一个右侧可滑出的menu，可以创建多个
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				openItem.setWidth(dp2px(90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				// 将右侧可滑出的menu显示在listview上
				menu.addMenuItem(openItem);

			}
		};
		// 设置ListView的Item的Menu管理对象
		swipeMenuListView.setMenuCreator(creator);

		// 设置滑动事件监听
		swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		// 设置Item的Menu项点击事件监听，即点击滑动出来的Menu可以执行的操作，如删除或者打开
		swipeMenuListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(SwipeMenuView view,
							int position, SwipeMenu menu, int index) {

						deleteListData(position);
						return false;
					}
				});

		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MessageEntity sendEntity = contactListData.get(position);
				Intent intent = new Intent(HomeActivity.this,
						SendActivity.class);
				intent.putExtra("sendEntity", sendEntity);
				intent.putExtra("num", sendEntity.num);
				sendEntity.num = 0;
				startActivity(intent);
				finish();
			}
		});
	}

	public void initData() {
		registerReceiver(msgBroad, new IntentFilter(
				"com.solvonex.im.receverMsg"));
		getListData();
		getMessage();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 获取全局消息集合
	 */
	public void getMessage() {

		LinkedList<MessageEntity> msgList = JApplication.messageQueen;
		int count = msgList.size();

		if (contactListData != null) {
			for (Iterator iterator = contactListData.iterator(); iterator
					.hasNext();) {
				MessageEntity sendEntity = (MessageEntity) iterator.next();
				sendEntity.num = 0;
			}
		}

		if (msgList != null && count > 0) {
			for (int i = 0; i < count; i++) {
				boolean falg = true;
				for (MessageEntity sendEntity : contactListData) {
					if (msgList.get(i).guid.equals(sendEntity.id)) {
						falg = false;
						sendEntity.num++;
						sendEntity.msg = msgList.get(i).msg;
						break;
					}
				}

				if (falg) {
					MessageEntity sendEntity = new MessageEntity();
					sendEntity = msgList.get(i).clone();
					sendEntity.num = 1;
					contactListData.add(sendEntity);
				}
			}
		}
		contactAdapter.notifyDataSetChanged();
	}

	private void getListData() {

		HashMap<String, ArrayList<MessageEntity>> msgLogMap = JApplication.msgLogMap;
		if (msgLogMap != null) {
			if (contactListData != null) {
				contactListData.clear();
			}

			Set<String> set = msgLogMap.keySet();
			String key;
			for (Iterator it = set.iterator(); it.hasNext();) {
				ArrayList<MessageEntity> meList;
				key = (String) it.next();
				meList = msgLogMap.get(key);
				contactListData.add(msgLogMap.get(key).get(meList.size() - 1).clone());
			}
		}
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除对话
	 * 
	 * @param position
	 */
	private void deleteListData(int position) {
		String id = contactListData.get(position).id;

		HashMap<String, ArrayList<MessageEntity>> msgLogMap = JApplication.msgLogMap;
		if (msgLogMap != null) {
			Set<String> set = msgLogMap.keySet();
			String key;
			for (Iterator it = set.iterator(); it.hasNext();) {
				key = (String) it.next();
				if (key.equals(id)) {
					msgLogMap.remove(key);
					break;
				}
			}
		}

		LinkedList<MessageEntity> removeList = new LinkedList<MessageEntity>();
		LinkedList<MessageEntity> msgList = JApplication.messageQueen;
		if (msgList != null) {
			for (MessageEntity me : msgList) {
				if (me.guid.equals(id)) {
					removeList.add(me);
				}
			}
		}
		if (removeList != null) {
			for (MessageEntity me : removeList) {
				msgList.remove(me);
			}
		}
		Notice.getInstance().cancel(87654321);
		contactListData.remove(position);
		contactAdapter.notifyDataSetChanged();
	}

	// 接收消息广播
	public BroadcastReceiver msgBroad = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getMessage();
		}
	};

	@Override
	public int contentViewID() {
		return R.layout.home;
	}

	@Override
	public void initListener() {

		backBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onCreateBody() {
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
