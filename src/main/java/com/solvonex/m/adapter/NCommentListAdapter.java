/*
 * Shows comments as rows with time, author, text and avatar; a reply also shows the quoted
 * original in a collapsible view. The comment's owner sees a delete button, which posts the
 * comment id and on success drops the row and broadcasts the updated ExperienceInfo. Everyone else
 * sees a reply button that opens a writer screen for a result. A flag set through setActivityFlag
 * switches both actions between the complaint endpoints and screens and the comment ones. Avatars
 * load through an ImageLoader backed by the caller's LruCache.
 */
package com.solvonex.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.NWriteCommentActivity;
import com.solvonex.m.R;
import com.solvonex.m.WriteMakeComplaintsActivity;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.CollapsibleTextView;

import java.util.HashMap;
import java.util.List;

public class NCommentListAdapter extends BaseAdapter {
	Context mContext;
	private List<NCommentListInfo> mList;
	private RequestQueue mQueue;
	private static RequestQueue sQueue;
	private ExperienceInfo mExperienceInfo;
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	/**
	 * False by default, which selects comment mode. It is read when a button is tapped, so
	 * changing it later also affects rows already bound.
	 */
	private boolean actvityFlag = false;

	private LruCache<String, Bitmap> mMemoryCache;

	public NCommentListAdapter(Context c, List<NCommentListInfo> list,
			LruCache<String, Bitmap> memoryCache, ExperienceInfo experienceInfo) {
		this.mContext = c;
		this.mList = list;
		this.mMemoryCache = memoryCache;
		// All adapters share one request queue. Its ImageLoader reads and writes the
		// LruCache passed in.
		if (sQueue == null)
			sQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		mQueue = sQueue;
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		inflater = LayoutInflater.from(mContext);
		this.mExperienceInfo = experienceInfo;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// The item is captured for the reply handler. The delete handler instead re-reads the list
		// at the bound position.
		final NCommentListInfo info = (NCommentListInfo) mList.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_new_comment_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_text = (TextView) convertView
					.findViewById(R.id.tv_text);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);

			viewHolder.tv_delte = (TextView) convertView
					.findViewById(R.id.comment_item_del_tv);
			viewHolder.tv_reply = (TextView) convertView
					.findViewById(R.id.comment_item_comment_tv);
			viewHolder.tv_say = (CollapsibleTextView) convertView
					.findViewById(R.id.tv_text2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_time.setText(info.in_time);

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				viewHolder.iv_icon, R.drawable.def_bg, R.drawable.def_bg);

		// A missing target nick or avatar marks a top-level comment, and the quote view is hidden.
		// If the author fields are missing too, only a toast with the position is shown, and the
		// name and text keep whatever this recycled row showed before. to_user must be non-null.
		if (info.to_user.nick == null || info.to_user.avatar == null) {
			if (info.from_user.nick != null && info.from_user.avatar != null) {
				viewHolder.tv_say.setVisibility(View.GONE);

				viewHolder.tv_text.setText(info.content);
				viewHolder.tv_name.setText(info.from_user.nick);
			} else {
				ToastUtil.show(mContext, "数据出错 " + position);
			}

		} else {
			viewHolder.tv_text.setText(info.content);
			// A to_content_is_del of 0 means the quoted comment still exists. It is then shown as
			// a bold reply to the target nick followed by its text. Any other value shows a
			// deletion notice on a different background.
			if (info.to_content_is_del == 0) {
				viewHolder.tv_say.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));

				viewHolder.tv_say
						.setDesc(
								Html.fromHtml("回复 <font color='#333333'><b>@"
										+ info.to_user.nick + "：</b></font>"
										+ info.to_content),
								TextView.BufferType.NORMAL);
			} else {
				viewHolder.tv_say.setBackgroundColor(mContext.getResources()
						.getColor(R.color.ncomment_bg_color));

				viewHolder.tv_say.setDesc("   抱歉，原评论已被删除！",
						TextView.BufferType.NORMAL);
			}

			viewHolder.tv_say.setVisibility(View.VISIBLE);
			viewHolder.tv_say.reInitView();
			viewHolder.tv_name.setText(info.from_user.nick);
		}
		// The avatar always comes from the author, whichever branch ran above.
		mImageLoader.get(info.from_user.avatar, listener);

		if (JApplication.userDataInfo != null) {
			// Both ids are turned into strings before comparing, so a numeric cuid of 42 matches
			// an fuid of 42 held as text. Only the author sees delete. Others see reply, and so
			// does everyone when no user is logged in.
			if (String.valueOf(JApplication.userDataInfo.cuid).equals(
					String.valueOf(info.fuid))) {
				viewHolder.tv_delte.setVisibility(View.VISIBLE);
				viewHolder.tv_reply.setVisibility(View.GONE);
			} else {
				viewHolder.tv_delte.setVisibility(View.GONE);
				viewHolder.tv_reply.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.tv_delte.setVisibility(View.GONE);
			viewHolder.tv_reply.setVisibility(View.VISIBLE);
		}

		viewHolder.tv_delte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";
				if (actvityFlag) {
					url = "https://m.exp.shop.example/complaint/del";
				} else {
					url = "https://m.exp.shop.example/comment/del";
				}
				// The id comes from the list entry at the position bound when this listener was
				// set.
				request(url, ((NCommentListInfo) mList.get(position))._id,
						position);

			}
		});

		viewHolder.tv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = null;
				if (actvityFlag) {
					MobclickAgent.onEvent(mContext, "shits_replay_click");
					in = new Intent(mContext, WriteMakeComplaintsActivity.class);
				} else {
					MobclickAgent.onEvent(mContext, "comment_replay_click");
					in = new Intent(mContext, NWriteCommentActivity.class);
				}
				// mContext must be an Activity because the writer is started for a result. The
				// request code is R.id.tv_write_comment, which the host Activity can match in
				// onActivityResult.
				in.putExtra("so_id", mExperienceInfo.so_id);
				in.putExtra("parent", info._id);
				Logger.e(mContext, "info.from_user.nick : " + info.from_user.nick);
				in.putExtra("nick", info.from_user.nick);
				((Activity) mContext).startActivityForResult(in,
						R.id.tv_write_comment);
			}

		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_time;
		TextView tv_name;
		TextView tv_text;
		ImageView iv_icon;

		TextView tv_delte;
		TextView tv_reply;

		CollapsibleTextView tv_say;
	}

	private void request(String url, String _id, final int position) {
		// The object is captured rather than the index because other rows may be deleted before
		// this response arrives. remove(item) still finds it after its position has shifted.
		final NCommentListInfo item = mList.get(position);
		HashMap<String, String> headers = new HashMap<String, String>();
		// The comment id travels in the map passed as the request's headers argument.
		headers.put("_id", _id);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Request.Method.POST, url, NBaseEntity.class, headers,
				new Response.Listener<NBaseEntity>() {

					@Override
					public void onResponse(NBaseEntity response) {
						// errno 0 means the delete succeeded. The row captured when the request was
						// sent is removed, the comment count drops by one, and the updated ExperienceInfo
						// is broadcast so other screens can refresh their count.
						if (response.errno == 0) {
							ToastUtil.show(mContext, "删除成功！");
							mList.remove(item);
							notifyDataSetChanged();

							mExperienceInfo.comment--;
							Intent intent = new Intent(
									"RECEIVER_EXPERIENCE_DETAILS");
							intent.putExtra("experienceInfo", mExperienceInfo);
							((Activity) mContext).sendBroadcast(intent);

						} else {
							ToastUtil.show(mContext, "删除失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse error, the list and count stay unchanged and no
						// message is shown.
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	public void setActivityFlag(boolean actvityFlag) {
		this.actvityFlag = actvityFlag;
	}

	/**
	 * An inner class, so it reads the adapter's mMemoryCache. The keys are the URL strings that
	 * ImageLoader passes in.
	 */
	public class BitmapCache implements ImageLoader.ImageCache {
		@Override
		public Bitmap getBitmap(String url) {
			return mMemoryCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mMemoryCache.put(url, bitmap);
		}

	}

}
