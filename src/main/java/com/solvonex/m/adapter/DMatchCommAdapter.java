/*
 * Binds comment rows for one item and handles deleting a comment. Each row takes one of three
 * paths: a reply that quotes the original comment when to_user has both nick and avatar, a plain
 * comment when from_user has both, or otherwise an error toast. A single static request queue,
 * built once from the application context, is shared by all instances. A delete posts the comment
 * _id to a URL built from mainstr. The success callback then changes the same list the adapter
 * shows.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.CollapsibleTextView;

import java.util.HashMap;
import java.util.List;

/**
 * Comment list for one item. Delete is offered only on the user's own comments, and a successful
 * delete is broadcast.
 */
public class DMatchCommAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private Context mContext;
	private List<NCommentListInfo> mList;
	private RequestQueue mQueue;
	/**
	 * Created lazily by the first constructor from the application context and reused by all later
	 * instances, so the queue does not hold a reference to any one activity.
	 */
	private static RequestQueue sQueue;
	private String mainstr;

	private LayoutInflater inflater;
	public DMatchCommAdapter(Context c, String mstr,List<NCommentListInfo> list, ImageLoader mImageLoader) {
		mContext=c;
		mList=list;
		mainstr=mstr;
		this.mImageLoader = mImageLoader;
		if (sQueue == null)
			sQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		mQueue = sQueue;
		inflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		 ViewHolder holder;
		 // to_user and from_user must both be non-null objects, since their fields are read below
		 // without checks.
		 final NCommentListInfo info = mList.get(position);
		 
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.activity_new_comment_item, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_delte = (TextView) convertView.findViewById(R.id.comment_item_del_tv);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.comment_item_comment_tv);
			holder.tv_say = (CollapsibleTextView) convertView.findViewById(R.id.tv_text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_time.setText(info.in_time);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_icon,
				R.drawable.def_bg, R.drawable.def_bg);
		// A reply is recognised only when the target user has both nick and avatar; it takes
		// priority over the plain-comment test.
		if (info.to_user.nick != null&&info.to_user.avatar != null){//回复别人的评论
			holder.tv_text.setText(info.content);

			// 0 means the quoted comment still exists; any other value shows the deleted notice on
			// a different background.
			if (info.to_content_is_del == 0) {
				//原评论未删除
				holder.tv_say.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));
				// Builds "回复 @nick：" in bold dark grey, followed by the original text.
				holder.tv_say.setDesc(
						Html.fromHtml("回复 <font color='#333333'><b>@" + info.to_user.nick
								+ "：</b></font>" + info.to_content),
								TextView.BufferType.NORMAL);
			} else {
				holder.tv_say.setBackgroundColor(mContext.getResources()
						.getColor(R.color.ncomment_bg_color));
				holder.tv_say.setDesc("   抱歉，原评论已被删除！",
						TextView.BufferType.NORMAL);
			}
			holder.tv_say.setVisibility(View.VISIBLE);
			holder.tv_say.reInitView();
			holder.tv_name.setText(info.from_user.nick);
		}else if (info.from_user.nick != null&&info.from_user.avatar != null){
			// Hidden explicitly because a recycled row may have been showing a reply box.
			holder.tv_say.setVisibility(View.GONE);
			holder.tv_text.setText(info.content);
			holder.tv_name.setText(info.from_user.nick);
		}else{
			// No text is set on this path, so a recycled row keeps whatever it showed before,
			// apart from the avatar set below.
			ToastUtil.show(mContext, "数据出错 "+position);
		}
		// The avatar always comes from from_user, on every path, including the error one.
		mImageLoader.get(info.from_user.avatar, listener);
		if (JApplication.userDataInfo == null){
			holder.tv_delte.setVisibility(View.GONE);
			holder.tv_reply.setVisibility(View.VISIBLE);
		}else{
			// Both sides are turned into strings before comparing, so a numeric 42 and the text
			// "42" count as the same user.
			if (String.valueOf(JApplication.userDataInfo.cuid).equals(String.valueOf(info.fuid))) {
				//从评论里取到的fuid和登陆账号一致（即自己发的评论）
				holder.tv_delte.setVisibility(View.VISIBLE);
				holder.tv_reply.setVisibility(View.GONE);
			}else{
				holder.tv_delte.setVisibility(View.GONE);
				holder.tv_reply.setVisibility(View.VISIBLE);
			}
		}
		// Listeners are set again on every bind so a recycled row acts on its current position.
		holder.tv_delte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = "https://g.shop.example/"+mainstr+"/comment/del";
				request(url, mList.get(position)._id, position);
			}
		});
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	
	/**
	 * Only errno 0 changes anything. The row at position is removed, the list refreshes and the
	 * delete is broadcast (commnum is the rows left, not the total). Network errors are only printed.
	 */
	private void request(String url, String _id, final int position){
		// Captured now because the list can change between the tap and the response, which would
		// make position point at a different row.
		final NCommentListInfo item = mList.get(position);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("_id", _id);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Method.POST, url, NBaseEntity.class, params,
				new Response.Listener<NBaseEntity>() {
					@Override
					public void onResponse(NBaseEntity response) {
						if (response.errno == 0) {
							ToastUtil.show(mContext, "删除成功！");
							// Removes the row the delete was asked for.
							mList.remove(item);
							notifyDataSetChanged();
							// Receivers must register for this exact action string to hear of the
							// new count.
							Intent intent = new Intent("RECEIVER_COMMENT_NUM");
							intent.putExtra("commnum",mList.size());
							mContext
									.sendBroadcast(intent);
						}else{
							ToastUtil.show(mContext, "删除失败！");
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		// Goes onto the shared static queue, so the request continues even if this adapter is
		// dropped.
		mQueue.add(fastJson);
	}
	
	private class ViewHolder{
		TextView tv_time,tv_name,tv_text,tv_delte,tv_reply;
		CollapsibleTextView tv_say;
		ImageView iv_icon;
	}
}
