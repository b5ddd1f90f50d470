/*
 * Binds match entries to rows that show a thumbnail, the author's avatar and name, the title and
 * three counts, and opens MatchDetails with the entry id when a row is tapped. Like toggles need
 * no login: the liked state is kept in SharedPreferences under the entry id, and that store also
 * decides the heart icon. Collect toggles need a logged-in user and flip the entry's iscoll flag.
 * Both toggles change the counts in the DSetInfo object and the icon first, then post to the
 * server. A failed call only shows a toast or prints, and the local change stays.
 */
package com.solvonex.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.LoginDialogActivity;
import com.solvonex.m.MatchDetails;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.DSetInfo;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DMatchListAdapter extends BaseAdapter {
	Context mContext;
	List<DSetInfo> mDate;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	
	public DMatchListAdapter(Context c, List<DSetInfo> list,
			ImageLoader imgLoader) {
		mContext = c;
		mDate = list;
		mImageLoader = imgLoader;
		// This constructor creates its own request queue; the other one reuses the caller's.
		mQueue = Volley.newRequestQueue(c);
	}

	/**
	 * Does not set anything beyond the four fields, and shares the queue passed in.
	 */
	public DMatchListAdapter(Context context, List<DSetInfo> list,
			ImageLoader imgLoader, RequestQueue queue) {
		this.mImageLoader = imgLoader;
		this.mContext = context;
		mQueue = queue;
		mDate = list;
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

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.match_list_item, null);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_love = (TextView) view.findViewById(R.id.tv_love);
			holder.tv_pri = (TextView) view.findViewById(R.id.tv_pri);
			holder.tv_comm = (TextView) view.findViewById(R.id.tv_comm);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Counts are read from the same DSetInfo objects the click handlers change, so re-binding
		// shows the updated values.
		final DSetInfo info = mDate.get(position);
		NetImageUtil.fitViewForDisplay(holder.img, 300, 300);
		ImageLoader.ImageListener imglistener = ImageLoader.getImageListener(holder.img,
				R.drawable.def_bg, R.drawable.def_bg, R.color.white);
		mImageLoader.get(info.thumb_url, imglistener);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_icon,
				R.drawable.def_bg, R.drawable.def_bg, R.color.white);
		mImageLoader.get(info.user_info.avatar, listener);
		holder.tv_title.setText(info.title);
		holder.tv_comm.setText(" " + info.comment_count);
		holder.tv_love.setText(" " + info.like_count);
		holder.tv_pri.setText(" " + info.collect_count);
		holder.tv_name.setText(info.user_info.nick);

		// Called on every bind so a recycled row's icons match this entry rather than the previous
		// one.
		initLove(info, holder.tv_love);
		initCollet(info.iscoll, holder.tv_pri);
		// A final copy lets the anonymous listeners reach the holder, since holder itself is
		// assigned in two branches.
		final ViewHolder holder1 = holder;
		holder.tv_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable drawableLeft;
				String url;
				// A null stored value means "not liked": liking stores the id as its own value,
				// and unliking stores null. For example, like_count 3 becomes 4 on the first tap
				// and goes back to 3 on the second.
				if (SharedPrefenceUtil.getString(mContext, info.id) == null) {
					info.like_count++;
					drawableLeft = mContext.getResources().getDrawable(
							R.drawable.match_love_check);
					url = "http://g.shop.example/poly/like/incrUnLoginLikecount";
					SharedPrefenceUtil.insertString(mContext, info.id, info.id);
				} else {
					// Keeps the count from going below zero if the server count was already 0.
					if (info.like_count > 0){
						info.like_count--;
					}
					drawableLeft = mContext.getResources().getDrawable(
							R.drawable.match_love_def);
					url = "http://g.shop.example/poly/like/decrUnLoginLikeCount";
					SharedPrefenceUtil
							.insertString(mContext, info.id, null);
				}
				holder1.tv_love.setText(" " + info.like_count);
				// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawableLeft, null, null, null);

				// Sent after the UI change; the local count and icon are not reverted if the call
				// fails.
				request(url, info.id);
			}
		});
		holder.tv_pri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				// Not logged in: the login dialog is opened for result with request code 1, which
				// requires mContext to be an Activity.
				if (JApplication.userDataInfo == null) {
					Intent in = new Intent(mContext,
							LoginDialogActivity.class);
					((Activity) mContext).startActivityForResult(in, 1);
				} else {
					// The count moves in the direction of the current flag, and then the flag is
					// flipped; for example, iscoll true with collect_count 5 becomes false with 4
					// and posts to uncoll.
					if (info.iscoll) {
						if (info.collect_count > 0){
							info.collect_count--;
						}
						url = "http://g.shop.example/poly/coll/uncoll";
					} else {
						info.collect_count++;
						url = "http://g.shop.example/poly/coll/doColl";
					}
					// 取反
					info.iscoll = !info.iscoll;
					holder1.tv_pri.setText(" " + info.collect_count);
					initCollet(info.iscoll, v);

					request(url, info.id);
				}
			}
		});
		holder.tv_comm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The whole row opens the details screen, passing the entry id under "_id".
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MatchDetails.class);
				intent.putExtra("_id", info.id);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * The icon depends only on the given flag; v must be a TextView, because the drawable is set
	 * as its left compound drawable.
	 */
	private void initCollet(boolean is_coll, View v) {
		Drawable drawableLeft;
		if (is_coll) {
			drawableLeft = mContext.getResources().getDrawable(
					R.drawable.match_collect_check);
		} else {
			drawableLeft = mContext.getResources().getDrawable(
					R.drawable.match_collect_def);
		}
		//这一步必须要做,否则不会显示.
		((TextView) v)
				.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
						null, null);
	}

	/**
	 * Uses the same SharedPreferences test as the like click handler, so the icon after re-binding
	 * matches the last toggle.
	 */
	private void initLove(DSetInfo info, View v) {
		Drawable drawableLeft;
		if (SharedPrefenceUtil.getString(mContext, info.id) == null) {
			drawableLeft = mContext.getResources().getDrawable(
					R.drawable.match_love_def);
		} else {
			drawableLeft = mContext.getResources().getDrawable(
					R.drawable.match_love_check);
		}
		((TextView) v)
				.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
						null, null);
	}

	/**
	 * Sends the entry id as "oid"; a non-zero errno only shows a toast, and a network error is
	 * only printed.
	 */
	private void request(String url, String _id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oid", _id);

		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Method.POST, url, NBaseEntity.class, params,
				new Response.Listener<NBaseEntity>() {
					@Override
					public void onResponse(NBaseEntity response) {
						if (response.errno != 0) {
							ToastUtil.show(mContext, "操作失败！");
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}
	
	private class ViewHolder {
		ImageView img,iv_icon;
		TextView tv_name, tv_title, tv_love, tv_pri, tv_comm;
	}
}
