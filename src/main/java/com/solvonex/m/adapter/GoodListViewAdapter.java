/*
 * Shows GoodViewInfo rows with a price, a title and a picture, and gives each row two actions.
 * Tapping the row hands taobaoke_url to whichever app handles ACTION_VIEW for it. Tapping the
 * collect area reads the stored user info and, when it is present, posts a collect request through
 * a Volley queue created on first use. Any parsed response shows a toast and broadcasts a reload
 * of the personal-center tab.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.R;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.GoodViewInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodListViewAdapter extends BaseAdapter {
	Context context;
	List<GoodViewInfo> mDate;
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	/**
	 * Reassigned from the stored JSON on each collect tap, so it reflects the login state at tap
	 * time, not at construction.
	 */
	private UserInfoEntity userInfoEntity = null;
	private RequestQueue mQueue;
	public GoodListViewAdapter(Context c, List<GoodViewInfo> collectList,
			ImageLoader imageLoader) {
		context = c;
		mDate = collectList;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDate.size();
	}

	@Override
	public Object getItem(int position) {
		return mDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Rows are recycled through convertView; their text and listeners are bound on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final GoodViewInfo cdei = mDate.get(position);
		View	view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.glist_view_item, null);
			ViewHolder holder = new ViewHolder();
			holder.exCollectLL = (LinearLayout) view
					.findViewById(R.id.exp_content_item_collect_ll);
			holder.exImage = (ImageView) view
					.findViewById(R.id.exp_content_item_image_iv);
			holder.exprice = (TextView) view
					.findViewById(R.id.exp_content_item_price);
			holder.extitle = (TextView) view
					.findViewById(R.id.exp_content_item_tv);
			view.setTag(holder);
			// Runs once per inflated row and not on rebinds, so each ImageView is registered with
			// MyActivityManager a single time.
			MyActivityManager.getInstance().addView(context, holder.exImage);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
			holder.exprice.setText(cdei.price);
			holder.extitle.setText(cdei.title);
			NetImageUtil.fitViewForDisplay(holder.exImage, 1, 1);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.exImage,
					R.drawable.def_bg, R.drawable.def_bg);
			// The same def_bg covers loading and failure; 300 and 300 are passed as the width and
			// height arguments of this get overload.
			mImageLoader.get(cdei.pic_url, listener, 300, 300);
			// Both listeners are replaced on every bind, so a recycled row acts on its current
			// cdei and not on the item it first showed.
			holder.exCollectLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Parsing a missing user-info string yields null, and the tap then only shows
					// a login prompt. Otherwise data.z_key and data.z_ticket are sent along with
					// the item's num_iid.
					userInfoEntity = JSON.parseObject(
							LocalizationUtils.getUserInfo(context), UserInfoEntity.class);
					if (userInfoEntity != null) {
						privateForImage(userInfoEntity.data.z_key, userInfoEntity.data.z_ticket, cdei.num_iid);
					}else {
						ToastUtil.show(context, "请您登录后再收藏！");
					}
				}
			});
			/*
			 * 整个item的（条目）点击事件
			 */
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//直接呼起淘宝
					
					Uri uri = Uri.parse(cdei.taobaoke_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		return view;
	}

	private class ViewHolder {
		LinearLayout exCollectLL;
		ImageView exImage;
		TextView exprice;
		TextView extitle;
	}

	/**
	 * Synchronized on the adapter, and the Volley queue is created on first use and reused. The key, ticket and
	 * item id go through the headers map.
	 */
	private synchronized void privateForImage(String z_key, String z_ticket,
			String num_iid) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("z_key", z_key);
		headers.put("z_ticket", z_ticket);
		headers.put("num_iid", num_iid);
		
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST,
				"https://api.app.example/api/add_item_collect",
				BaseEntity.class,
				headers,
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity baseEntity) {
						// Status 0 shows the collected toast. A nonzero status whose msg is
						// "collected" shows the same toast, and any other nonzero status shows the
						// failure toast.
						if (baseEntity.status != 0) {
							if (baseEntity.msg.equals("collected")) {
								ToastUtil.show(context, "已收藏！");
							} else {
								ToastUtil.show(context, "收藏失败！");
							}
						} else {
							ToastUtil.show(context, "已收藏！");
						}
						// Runs for every parsed response, success or failure, so the
						// personal-center tab reloads even after a failure toast.
						mReloadPerCenterTab(2);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network and parse failures only print a stack trace; there is no toast
						// and no broadcast.
						arg0.printStackTrace();
					}
				});
		// A queue from Volley.newRequestQueue delivers both callbacks on the main thread, so the
		// toasts and the broadcast run there.
		mQueue.add(fastJson);
	}
	/**
	 * Broadcasts "com.solvonex.m.mReloadPerCenterTab" with the extra reloadPerCenter set to which.
	 * The collect flow passes 2.
	 */
	protected void mReloadPerCenterTab(int which) {
		Intent intent = new Intent("com.solvonex.m.mReloadPerCenterTab");
		intent.putExtra("reloadPerCenter", which);
		context.sendBroadcast(intent);
	}
}
