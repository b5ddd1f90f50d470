/*
 * Shows one chat conversation and sends messages to its partner through Volley POST requests whose
 * replies are protobuf messages. Startup runs initView, then initData. The intent's MessageEntity
 * picks the partner, the stored log in JApplication.msgLogMap seeds the shared listData, and
 * JApplication.messageQueen supplies received messages. A delayed handler message then decides
 * whether to show an unread banner or scroll to the end. A broadcast receiver, registered in
 * initData and removed in onDestroy, rings and pulls in newly queued messages while the screen is
 * open, and each send outcome becomes a MessageEntity row.
 */
package com.solvonex.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvonex.im.adapter.SendAdapter;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.notification.Notice;
import com.solvonex.m.BaseActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.ImageDownloader;
import com.solvonex.m.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendActivity extends BaseActivity{

	private Button backBtn;

	private TextView mTitleTv;

	private Handler mHandler;

	private ListView sendListview;

	private EditText contentEditText;
	
	private String contentStr = null;

	private SendAdapter sendAdapter = null;
	
	private RequestQueue mQueue;
	/**
	 * Rows shown by sendAdapter. Each method that changes this list then calls
	 * notifyDataSetChanged and usually scrolls to the last index.
	 */
	private LinkedList<MessageEntity> listData = null;
	
	/**
	 * Conversation partner taken from the intent. Its id keys the log map and the queue match, and
	 * its etype, eid, name and info fields are copied into every outgoing row.
	 */
	private MessageEntity sendEntity;
	
	/**
	 * True only until the first getData call finishes; that first call removes matching queue
	 * entries without appending them to listData.
	 */
	private boolean addFlag=true;
	
	/**
	 * Each broadcast with the action registered in initData plays the notification sound, then
	 * pulls matching queued messages into the list.
	 */
	public BroadcastReceiver msgBroad = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ring();
			getData();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

	};
	private Context mContext;
	private ImageDownloader imageDownloader;
	private LinearLayout imageViewLayout;
	
	@Override
	public void initView() {
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		
		backBtn = (Button) findViewById(R.id.back_btn);
		unreadHead = (TextView) findViewById(R.id.send_unread_head);
		
		contentEditText = (EditText) findViewById(R.id.send_content_edit);
		
		sendListview = (ListView) findViewById(R.id.send_listview);
		
	    // The adapter gets this same list instance, so later add and clear calls on listData
	    // appear after notifyDataSetChanged.
	    listData = new LinkedList<MessageEntity>();
		sendAdapter = new SendAdapter(this, listData);
		sendListview.setAdapter(sendAdapter);
		
		
	}
	
	/**
	 * Unread count from the intent extra "num", defaulting to 0; handler uses it to size the
	 * banner and pick the jump target.
	 */
	private int num;
	
	// 未读消息较多时显示提示条，否则滚动到最后一条记录
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Number of visible rows minus one, e.g. first visible 3 and last visible 10 give 6.
			int readNum = sendListview.getLastVisiblePosition()- sendListview.getFirstVisiblePosition()-1;
			// With num 8, readNum 6 and more than five rows, the banner reads "8条新消息"; otherwise
			// the banner is hidden and the list jumps to the last row.
			if (num > readNum && listData.size() > 5) {
				unreadHead.setVisibility(View.VISIBLE);
				String str = num+"条新消息";
				unreadHead.setText(str);
				
				unreadHead.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Jumps to the first unread row: with 20 rows and num 8 this selects index
						// 11.
						sendListview.setSelection(listData.size()-num-1);
						unreadHead.setVisibility(View.GONE);
						unreadHead.setOnClickListener(null);
					}
				});
				
			}else{
				unreadHead.setVisibility(View.GONE);
				unreadHead.setOnClickListener(null);
				if (sendListview != null) {
					sendListview.setSelection(listData.size()-1);
				}
			}
		};
	};
	
	/**
	 * Posted with a 500 ms delay from initData and onRestart; it only forwards message 0 to
	 * handler, which reads the ListView's visible positions.
	 */
	Runnable task2 = new Runnable() {
		 
		 @Override
		 public void run() {
			 handler.sendEmptyMessage(0);
		 }
	};
	
	
	@SuppressLint("NewApi")
	protected void initData() {
		// Both request methods add to this single queue, built on the application context.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		registerReceiver(msgBroad, new IntentFilter("com.solvonex.im.receverMsg"));
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing sendEntity leads to the toast and finish below, before any list loading.
			sendEntity = (MessageEntity) intent.getSerializableExtra("sendEntity");
			num = intent.getIntExtra("num", 0);
		}
		if(sendEntity != null){
			// Account info arrives asynchronously and fills sendEntity.userInfo; rows built before
			// the reply carry whatever userInfo held then.
			requestAccountInfo(sendEntity.id);
			mTitleTv.setText(sendEntity.name);
		}else{
			Toast.makeText(getApplicationContext(), "消息不存在!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// History goes first because getHistoryData clears listData. Since addFlag starts true,
		// the getData call after it removes this partner's queued entries but does not append
		// them.
		getHistoryData(sendEntity.id); // 将属于当前人发的消息加入 相应的集合
		getData(); //匹配当前人收到的消息并加入相应的集合forward
		handler.postDelayed(task2, 500);
	}

	public void sendBtnOnClick(View v) {
		if(!TextUtils.isEmpty(contentEditText.getText())){
			contentStr = contentEditText.getText().toString();
			// The field, not the edit box, supplies the text. The reply handlers read the msg
			// their request sent, not contentStr.
			contentEditText.setText("");
			execute();
		}else{
			Toast.makeText(getApplicationContext(), "发送消息不可为空！", 1000).show();
		}
	}


	public void execute() {
		// flag true appends the resulting row; position 0 means no existing row gets marked as
		// sent.
		requestSend(sendEntity.id, contentStr,sendEntity.etype,sendEntity.eid,true,0);
	}

	/**
	 * 请求对方的账号信息
	 * @param guid
	 *            对方用户Id
	 */
	void requestAccountInfo(final String guid) {
		// Volley Request subclass whose POST body comes from getParams and whose reply body is
		// parsed as an Output.accountInfo protobuf.
		Request<Output.accountInfo> request= new Request<Output.accountInfo>(Request.Method.POST, "https://im.example/gordo/accountinfo", new Response.ErrorListener()
		{
		    @Override
		    public void onErrorResponse(VolleyError e)
		    {//错误监听接口
		        // error
		        e.printStackTrace();
		    }
		    
		} 
		    	)
		{
		    
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError
		    {
		    	Map<String, String> mParams = new HashMap<String, String>();  
		    	mParams.put("z_key", JApplication.Z_KEY);
		    	mParams.put("z_ticket",JApplication.Z_TICKET);
		    	mParams.put("uid", guid);
			    if (mParams != null) {
			     // A copy without z_key and z_ticket is logged, so those values stay out of the
			     // debug log while the request still sends them.
			     Map<String, String> logParams = new HashMap<String, String>(mParams);
			     logParams.remove("z_key");
			     logParams.remove("z_ticket");
			     Logger.d("FastJsonRequest", logParams.toString());
			    }
			    return mParams;
		    }
		    
		    @SuppressWarnings("unchecked")
		    @Override
		    protected Response<Output.accountInfo> parseNetworkResponse(NetworkResponse response)
		    {// 数据解析
		    	byte[] data = response.data;
		    	Response result;
		    	try
		    	{
		    		// On a parse failure Response.error with a ParseError is returned, which
		    		// Volley hands to the error listener above, so it is only printed.
		    		Output.accountInfo sendMsg = Output.accountInfo.parseFrom(data);
		    		result = Response.success(sendMsg, HttpHeaderParser.parseCacheHeaders(response));
		    	}
		    	catch (InvalidProtocolBufferException e)
		    	{
		    		e.printStackTrace();
		    		result=Response.error(new ParseError(e));
		    	}
		    	return result;
		    }
		    
		    @Override
		    protected void deliverResponse(Output.accountInfo response)
		    {// 数据传给要请求的接口
		        
		    	int error = response.getErrorno();
		    	
		    	// Only errorno 0 stores the first user entry; any other code leaves userInfo
		    	// unchanged.
		    	if(error==0){
		    		sendEntity.userInfo = response.getUser(0);
		    	}
		    }
		};
		
		//写入请求队列
		mQueue.add(request);
	}
	
	/**
	 * 
	 * @param tid 发送目标Id
	 * @param msg 发送内容
	 * @param etype 类型 
	 * @param eid	产品或店铺Id
	 * @param flag  是否将消息加入列表显示
	 * @param position  发送成功后标记为已发送的列表位置，0 表示不标记
	 */
	public void requestSend(final String tid,final String msg,final String etype,final String eid,final boolean flag,final int position) {
		// Same request pattern with an Output.sendMsg reply; each completed send reaches one of
		// the two listeners, and either one builds one row.
		Request<Output.sendMsg> request= new Request<Output.sendMsg>(Request.Method.POST, "https://im.example/gordo/send", new Response.ErrorListener()
		{
		    @Override
		    public void onErrorResponse(VolleyError e)
		    {//错误监听接口
		        // error
		    	
		    	MessageEntity se = new MessageEntity();
				// Network or parse failure: the row is built locally with the current time in
				// seconds, sendFlag -1 and the logged-in user's avatar.
				se.etype = sendEntity.etype;
				se.eid = sendEntity.eid;
				se.id = sendEntity.id;
				se.guid = JApplication.imLoginEntity.getUser(0).getUid();
				se.name = sendEntity.name;
				se.msg = msg;
				se.avator = JApplication.imLoginEntity.getUser(0).getAvator();
				se.timespan = System.currentTimeMillis()/1000;
				se.sendFlag = -1;
				se.userInfo = sendEntity.userInfo;
				se.commodityInfo = sendEntity.commodityInfo;
				se.storeInfo = sendEntity.storeInfo;
				
				
				// Appended to the list and the app log only when flag is true; otherwise the list
				// is just refreshed and scrolled.
				if(flag){
					listData.add(se);
					JApplication.setMsgLog(sendEntity.id, se);
				}

				sendAdapter.notifyDataSetChanged();
				sendListview.setSelection(listData.size() - 1); // 显示到最下一条记录
		    	
		    	e.printStackTrace();
		    }
		    
		} 
		    	)
		{
		    
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError
		    {
		    	Map<String, String> mParams = new HashMap<String, String>();  
		    	mParams.put("z_key", JApplication.Z_KEY);
		    	mParams.put("z_ticket",JApplication.Z_TICKET);
		    	mParams.put("msg", msg);
		    	mParams.put("tid",tid);
		    	mParams.put("etype",etype);
		    	mParams.put("eid",eid);
			    if (mParams != null) {
			     Map<String, String> logParams = new HashMap<String, String>(mParams);
			     logParams.remove("z_key");
			     logParams.remove("z_ticket");
			     Logger.d("FastJsonRequest", logParams.toString());
			    }
			    return mParams;
		    }
		    
		    @SuppressWarnings("unchecked")
		    @Override
		    protected Response<Output.sendMsg> parseNetworkResponse(NetworkResponse response)
		    {// 数据解析
		    	byte[] data = response.data;
		    	Response result;
		    	try
		    	{
		    		Output.sendMsg sendMsg = Output.sendMsg.parseFrom(data);
		    		result = Response.success(sendMsg, HttpHeaderParser.parseCacheHeaders(response));
		    	}
		    	catch (InvalidProtocolBufferException e)
		    	{
		    		e.printStackTrace();
		    		result=Response.error(new ParseError(e));
		    	}
		    	return result;
		    }
		    
		    @Override
		    protected void deliverResponse(Output.sendMsg response)
		    {// 数据传给要请求的接口
		        
		    	int error = response.getErrorno();
		    	
		    	
		    	MessageEntity se = new MessageEntity();
				se.etype = sendEntity.etype;
				se.eid = sendEntity.eid;
				se.id = sendEntity.id;
				se.guid = JApplication.imLoginEntity.getUser(0).getUid();
				se.name = sendEntity.name;
				// The success path takes the server's mid and its timespan string, parsed as a
				// long.
				se.mid = response.getMid();
				se.msg = msg;
				se.avator = sendEntity.avator;
				se.userInfo = sendEntity.userInfo;
				se.commodityInfo = sendEntity.commodityInfo;
				se.storeInfo = sendEntity.storeInfo;
				se.timespan =Long.parseLong(response.getTimespan());
			
				
				
		    	// sendFlag becomes 0 for a success with flag true, 1 with flag false, and -1 for
		    	// any nonzero errorno; on success a nonzero position also sets that existing row's
		    	// sendFlag to 1.
		    	if(error==0){
		    		if(flag){
		    			se.sendFlag =0;
		    		}else{
		    			se.sendFlag =1;
		    		}
		    		if(position!=0){
		    			listData.get(position).sendFlag =1;
		    		}
					
		    	}else{
					se.sendFlag =-1;
		    	}
		    	if(flag){
					listData.add(se);
					JApplication.setMsgLog(sendEntity.id, se);
				}

				sendAdapter.notifyDataSetChanged();
				sendListview.setSelection(listData.size() - 1); // 显示到最下一条记录
				
		    
		    	
		    }
		};
		
		//写入请求队列
		mQueue.add(request);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initData, so the receiver is detached once the activity
		// is destroyed.
		unregisterReceiver(msgBroad);
		super.onDestroy();
	}
	
	private TextView unreadHead;
	
	/**
	 * 从消息队列中获取发送给自己的消息
	 */
	public void getData() {
		// Shared app-level queue. Matching entries are removed from it below, so each received
		// message is taken out once.
		LinkedList<MessageEntity> msgList = JApplication.messageQueen;
		
		int count = msgList.size();
		List<MessageEntity> guidList = new ArrayList<MessageEntity>();
		for (int i = 0; i < count; i++) {
			// A queued message belongs here when its guid equals the partner's id.
			if (msgList.get(i).guid.equals(sendEntity.id)) {
				
				if(addFlag){
					guidList.add(msgList.get(i));
				}else{
					listData.add(msgList.get(i));
					guidList.add(msgList.get(i));
				}
			}
		}
		addFlag = false;// 为false，为当前页进来时拉去
		boolean addDatafalg = false;
		// For each collected entry, the first queue entry with the same guid is removed. All
		// collected entries share sendEntity.id, so as many matching entries go as were collected:
		// for queue [A, B, A] and partner A, both A entries are removed and B stays.
		for (MessageEntity me : guidList) {
			for (int j = 0; j < msgList.size(); j++) {
				if (me.guid.equals(msgList.get(j).guid)) {
					addDatafalg = true;
					msgList.remove(msgList.get(j));
					break;
				}
			}
		}
		// Refresh and scroll only if something was taken from the queue.
		if (addDatafalg) {
			sendAdapter.notifyDataSetChanged();
			sendListview.setSelection(listData.size() - 1); // 显示到最下一条记录
		}
		//取消通知栏
		Notice.getInstance().cancel(87654321);
	}
	
	/**
	 * 从历史数据中获取相应的消息 (以备返回后显示)
	 * @param geidkey
	 */
	public void getHistoryData(String geidkey) {
		HashMap<String, ArrayList<MessageEntity>> msgLogMap =JApplication.msgLogMap;

		boolean addDatafalg = false;
		if(msgLogMap != null){
			// The list is cleared only when the map exists.
			listData.clear();
			Set<String> set =msgLogMap.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Linear key scan that stops at the first equal key and copies that key's whole
				// list.
				if(key.equals(geidkey)){
					addDatafalg = true;
					listData.addAll(msgLogMap.get(key));
					break;
				}
			}
		}
		// When msgLogMap is non-null the list was cleared, so this branch runs whether or not a
		// log was found. sendEntity itself is then appended as the last row with addFlag false.
		if (addDatafalg || listData == null || listData.size()==0) { //新的发送对象
			sendEntity.addFlag = false;
			listData.add(sendEntity);
			sendAdapter.notifyDataSetChanged();
			sendListview.setSelection(listData.size() -1); // 显示到最下一条记录
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-runs the banner-or-scroll check when the screen comes back.
		handler.postDelayed(task2, 500);
	}
	
	/**
	 * 点击输入框时滚动到最后一条记录
	 * @param v
	 */
	 public void onCLickSendEdit(View v) {
		 sendListview.setSelection(listData.size() - 1);
	}	
	
	public void ring() {

		// Stays null until construction, so the catch block releases only a player that exists.
		MediaPlayer player = null;
		try {
			Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			player = new MediaPlayer();
			player.setDataSource(this, alert);
			
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// At zero notification volume the player is released without playing.
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				player
						.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setLooping(false);
				// The player is kept in no field, so it releases itself when playback completes.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				// prepare runs synchronously before start; an exception here or in setDataSource
				// lands in the catch, which releases the player.
				player.prepare();
				player.start();
			} else {
				player.release();
			}
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (player != null) {
				player.release();
			}
		}
	}

	@Override
	public int contentViewID() {
		return R.layout.send;
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSelect();
			}

		});
		
	}

	@Override
	public void onCreateBody() {
		// initView must run first because initData writes mTitleTv and fills the listData that the
		// adapter was given.
		initView();
		initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens the showSelect dialog instead of reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showSelect(); // 系统退出框
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * BACK键
	 */
	public void showSelect(){

		

		final String items[] = { "返回店铺详情页面", "返回消息列表页面" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择要跳转的页面");
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Item 1 opens HomeActivity, and item 0 falls to default and starts nothing.
				// Either choice then finishes this screen, while the cancel button only closes the
				// dialog.
				switch (item) {
				case 1:
					startActivity(new Intent(getApplicationContext(),HomeActivity.class));
					break;

				default:
					break;
				}
				finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	
	}

}
