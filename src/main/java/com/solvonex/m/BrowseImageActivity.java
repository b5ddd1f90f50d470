/*
 * Full-screen pager over one of two inherited image lists, chosen by the "comeFrom" extra:
 * pic_list when it is "MapDepotActivity", collectDetailElementList when it is
 * "ExperienceViewActivity". The pager, the "n/total" indicator and the heart icon all follow the
 * shared position field. The like, private-album and share actions act on the item at that
 * position. For the MapDepotActivity source it broadcasts a load-more request near the end of the
 * list. A receiver registered in onCreateBody appends pages when the matching "done" broadcast
 * arrives, and onDestroy unregisters it.
 */
package com.solvonex.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.VPAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectDetailElementInfo;
import com.solvonex.m.entity.FilterMapInfo;
import com.solvonex.m.utils.LoveImageUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;

public class BrowseImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private LinearLayout lin_back,lin_private,lin_love;
	private ViewPager bi_vpager;
	private TextView br_curr_page;
	private VPAdapter vPAdapter;
	private ArrayList<View> lists = new ArrayList<View>();
	private int position ;
	private String totalCount ;
	private String comeFrom;
	/**
	 * Holds the current item's canLike value from before the toggle in onClick, and decides
	 * whether add_like or cancel_like is called.
	 */
	private boolean	canLike = false;
	/**
	 * Passed unchanged to LoveImageUtil as the like type.
	 */
	private String otype = "1";
	private ImageView vblove_iv;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private LoadNextDoneBroadcastReceiver receiver;
	private IntentFilter mFilter;
	/**
	 * Set only for the MapDepotActivity source. It turns off the first/last page toasts and turns
	 * on the near-end load-more broadcast.
	 */
	private  Boolean shouldLoadMore = false;//是否需要加载更多图片
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public int contentViewID() {
		return R.layout.activity_broim;
	}

	@Override
	public void initView() {
		getWindow().setSoftInputMode(4194304);
//		初始化ViewPager指示器
		br_curr_page = (TextView) findViewById(R.id.br_curr_page);
//		初始化ViewPager
		bi_vpager = (ViewPager) findViewById(R.id.bi_vpager);
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		//私有空间btn
		lin_private = (LinearLayout) findViewById(R.id.lin_private);
		//喜爱按钮
		lin_love =(LinearLayout)findViewById(R.id.lin_love);
		
		vblove_iv = (ImageView) findViewById(R.id.vblove_iv);
	}

	@Override
	public void initListener() {
		bi_vpager.setOnPageChangeListener(this);
		lin_back.setOnClickListener(this);
		lin_private.setOnClickListener(this);
		lin_love.setOnClickListener(this);
		// 左右翻页
		findViewById(R.id.vp_iv_left).setOnClickListener(this);
		findViewById(R.id.vp_iv_right).setOnClickListener(this);
	}
	class ViewHolder {
		ImageView vp;
	}

	@Override
	public void onCreateBody() {
		// Registered before any page can be selected, so a "done" reply to an early load-more
		// request still reaches this screen.
		receiver = new LoadNextDoneBroadcastReceiver();
		mFilter = new IntentFilter("com.solvonex.m.loadNextPageMapDepot.done");
		registerReceiver(receiver, mFilter);
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// 接收点击条目的位置和总数，起初设定
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("position") && intent.hasExtra("totalCount")) {
				position = intent.getIntExtra("position",0);
				totalCount = intent.getStringExtra("totalCount");
				// Shown as one-based, e.g. position 0 with totalCount "12" reads "1/12".
				// totalCount is kept as the caller's string and is not checked against the list
				// size.
				br_curr_page.setText(position+1 + "/" + totalCount);
			}
			//接受谁跳过来 的值
			if (intent.hasExtra("comeFrom")) {
				comeFrom = intent.getStringExtra("comeFrom");
			}
		}
		if (comeFrom.equals("MapDepotActivity")) {
			// Builds one page view per item in list order, so the pager index equals the pic_list
			// index used by onPageSelected and onClick.
			for (int i = 0; i < pic_list.size(); i++) {
				String url = NetImageUtil.createThb3Url(pic_list.get(i));
				lists.add(getView(url));
			}
			br_curr_page.setText(position+1 + "/" + totalCount);
			//判断是否已喜欢--->红色
			FilterMapInfo item = pic_list.get(0);
			// A canLike string ending in "ue" (such as "true") means the item can still be liked.
			// Any other value, e.g. "false", shows the filled heart.
			if (!item.canLike.endsWith("ue")) {
				vblove_iv.setImageResource(R.drawable.view_header_love_image_selected);
			}
			//来自MapDepotActivity时滑动加载更多
			shouldLoadMore = true;
			
		} else if (comeFrom.equals("ExperienceViewActivity")) {
			for (int i = 0; i < collectDetailElementList.size(); i++) {
				CollectDetailElementInfo item = collectDetailElementList.get(i);
				String url = NetImageUtil.createThb3Url(item.img_md5, item.ext, NetImageUtil.EX_DETAIL_ITEM_MEASURE);
				lists.add(getView(url));
			}
			br_curr_page.setText(position+1 + "/" + totalCount);
		
			//判断是否已喜欢--->红色
			CollectDetailElementInfo item = collectDetailElementList.get(0);
			if (!item.canLike.endsWith("ue")) {
				vblove_iv.setImageResource(R.drawable.view_header_love_image_selected);
			}
		}
		// Any comeFrom other than the two names leaves lists empty, so the pager shows no pages.
		vPAdapter = new VPAdapter(lists, comeFrom);
		bi_vpager.setAdapter(vPAdapter);
		// Opens on the tapped item rather than page 0.
		bi_vpager.setCurrentItem(position);
	}
	private View getView( String url) {
		View view = getLayoutInflater().inflate(R.layout.broim_item, null);
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		// Stores the new page so the arrow buttons, like, private and share actions all use it.
		position = page;
		br_curr_page.setText(position+1 + "/" + totalCount);
		
		if (!shouldLoadMore) {	
		//当切换到显示一页停止切换--Toast--最后一张
		if (collectDetailElementList.size() == position+1) {
			ToastUtil.show(context, "已经是最后一页！");
		}
//		当切换到显示一页停止切换--Toast--第一张
		if (position==0) {
			ToastUtil.show(context, "当前是第一页！");
		}
		}
//		判断是否已喜欢--->红色
		if (comeFrom.equals("MapDepotActivity")) {
			FilterMapInfo item = pic_list.get(position);
			if (item.canLike.endsWith("ue")) {
				vblove_iv.setImageResource(R.drawable.view_header_love_image_unselected);
			}else{
				vblove_iv.setImageResource(R.drawable.view_header_love_image_selected);
			}
		}else{
			CollectDetailElementInfo item = collectDetailElementList.get(position);
			if (item.canLike.endsWith("ue")) {
				vblove_iv.setImageResource(R.drawable.view_header_love_image_unselected);
			}else{
				vblove_iv.setImageResource(R.drawable.view_header_love_image_selected);
			}
		}
		if (shouldLoadMore) {
			// Fires when fewer than five items remain after the current one. For example, size 20
			// at page 16 gives 4 < 5. It fires again on each later selection inside that window
			// until the list grows.
			if((pic_list.size() - position) < 5){
				Intent i = new Intent("com.solvonex.m.loadNextPageMapDepot");
				sendBroadcast(i);
			}
			FilterMapInfo item = pic_list.get(page);
			if (!item.canLike.endsWith("ue")) {
				vblove_iv.setImageResource(R.drawable.view_header_love_image_selected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//			ViewPager左移动
		case R.id.vp_iv_left:
			// ViewPager clamps the index, so pressing left on page 0 or right on the last page
			// leaves the page unchanged.
			bi_vpager.setCurrentItem(position-1);
			break;
//			ViewPager右移
		case R.id.vp_iv_right:
			bi_vpager.setCurrentItem(position+1);
			break;
		case R.id.lin_back:
			// Result code 1 lets the caller tell a back-button exit apart from other returns.
			setResult(1);
			finish();						
			break;
			
		case R.id.lin_private:
			
			// Without user data the login dialog opens for a result, and the current item is not
			// sent anywhere.
			if (JApplication.userDataInfo==null) {
				Intent intent = new Intent(context, LoginDialogActivity.class);
				startActivityForResult(intent, 1);
			}else {
				Intent intent = new Intent(context, PrivateToAblum.class);
				if (comeFrom.equals("MapDepotActivity")) {
					intent.putExtra("img_id", pic_list.get(position).id);
				}else if (comeFrom.equals("ExperienceViewActivity")) {
					intent.putExtra("img_id", collectDetailElementList.get(position).img_id);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
			
		case R.id.lin_love:
		//判断是否登陆-->若没登入--->询问后登入后点击
			if (JApplication.userDataInfo ==null) {
				Intent intent = new Intent(context, LoginDialogActivity.class);
				startActivityForResult(intent, 1);
			} else {	
				String id = null;
				if (comeFrom.equals("MapDepotActivity")) {
					// Boolean.parseBoolean gives true only for "true" in any case. The stored
					// string is flipped at once so that later redraws of the heart show the new
					// state. For example, "true" calls add_like and leaves "false".
					canLike =Boolean.parseBoolean(pic_list.get(position).canLike);
					id = pic_list.get(position).id;
					pic_list.get(position).canLike = String.valueOf(canLike ?false :true);
				}else if (comeFrom.equals("ExperienceViewActivity")) {
					canLike =Boolean.parseBoolean(collectDetailElementList.get(position).canLike);
					id = collectDetailElementList.get(position).img_id;
					collectDetailElementList.get(position).canLike =String.valueOf(canLike ?false :true);
				}
				String url = null;
				if (canLike) {
					vblove_iv.setImageResource(R.drawable.view_header_love_image_selected);
					url = "http://api.app.example/api/add_like";
				}else {
					vblove_iv.setImageResource(R.drawable.view_header_love_image_unselected);
					url = "http://api.app.example/api/cancel_like";
				}
				//喜欢or不喜欢---参数,context,队列，key,ticket，类型，img_id
				LoveImageUtil.loveForImage(context, mQueue, url, JApplication.userDataInfo.z_key, JApplication.userDataInfo.z_ticket, otype, id);	
			}				
			break;
	
	
		default:
			break;
		}
	
	

	}
	/**
	 * Rebuilds the same thumbnail URL the pager uses for the current item and passes it both as
	 * the image and as the link.
	 */
	public void onClickShare(View v) {
		String imgUrl = null;
		if (comeFrom.equals("MapDepotActivity")) {
			imgUrl = NetImageUtil.createThb3Url(pic_list.get(position));
		} else {
			CollectDetailElementInfo item = collectDetailElementList.get(position);
			imgUrl = NetImageUtil.createThb3Url(item.img_md5, item.ext, NetImageUtil.EX_DETAIL_ITEM_MEASURE);
		}
		ShareUtil.showShare(this, "示例家居", imgUrl, imgUrl);
	}
	public class LoadNextDoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Adds a page view for each pic_list item that has none yet. notifyDataSetChanged
			// then updates the pager count, and setCurrentItem keeps the user on the same page.
			if (pic_list != null) {
				// Starts at lists.size() so only items added since the last build get views. For
				// example, with 20 views and 40 items, indices 20 to 39 are added.
				for (int i =lists.size(); i < pic_list.size(); i++) {
					String url = NetImageUtil.createThb3Url(pic_list.get(i));
					lists.add(getView(url));
				}
			}
			vPAdapter.notifyDataSetChanged();
			bi_vpager.setCurrentItem(position);
		}
	}
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before onCreateBody has registered the
		// receiver.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
