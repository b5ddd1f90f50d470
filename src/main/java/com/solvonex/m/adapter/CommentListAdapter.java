/*
 * Shows comments with an avatar, name, time and text, and passes delete and reply taps back to the
 * owning screen as Handler messages instead of acting on them. The message's what selects the
 * action, 1 for delete and 0 for reply, and arg1 carries the row position. The handler must
 * therefore index the same list given to the constructor. Each getView call inflates a new row,
 * loads the avatar through the volley ImageLoader, and registers the avatar view with
 * MyActivityManager.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.CommentInfo;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

/**
 * 评论列表adapter
 */
public class CommentListAdapter extends BaseAdapter{
	private LayoutInflater inflater;

	Context mContext;
	List<CommentInfo> mDate;
	private ImageLoader mImageLoader;
	private Handler mHandler;

	public CommentListAdapter(Context c, List<CommentInfo> commentList,
			ImageLoader imageLoader, Handler handler) {
		mContext = c;
		mDate = commentList;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(mContext);
		mHandler = handler;
	}

	public int getCount() {
		return mDate.size();
	}

	public Object getItem(int position) {
		return mDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView usernameTv;
		TextView timeTv;
		TextView commentTv;
		TextView delTv;
		TextView comComtentTv;
		ImageView avatarIv;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.comment_item, null);
		ViewHolder holder = new ViewHolder();
		holder.usernameTv = (TextView) view
				.findViewById(R.id.comment_item_username_tv);
		holder.timeTv = (TextView) view.findViewById(R.id.comment_item_time_tv);
		holder.commentTv = (TextView) view
				.findViewById(R.id.comment_item_comment_tv);
		holder.delTv = (TextView) view.findViewById(R.id.comment_item_del_tv);
		holder.comComtentTv = (TextView) view
				.findViewById(R.id.comment_item_cmt_val_tv);
		holder.avatarIv = (ImageView) view
				.findViewById(R.id.comment_item_avatar_iv);
		view.setTag(holder);
		CommentInfo ci = mDate.get(position);
		holder.usernameTv.setText(ci.userName);
		holder.timeTv.setText(ci.time);
		
		//评论内容
		String content = "";
		// A parent_uid other than "0" marks a reply, and the parent's name is wrapped in a font
		// tag for Html.fromHtml. For example, parentName A and content B give 回复:<font
		// color='#13bb9b'>A</font>:B.
		if(!ci.parent_uid.equals("0")){//回复
			content += "回复:";
			content += "<font color='#13bb9b'>"+ci.parentName+"</font>";
			content += ":";
			content += ci.content;
		}else{
			content = ci.content;
		}
		// A top-level comment with null content ends up here and is shown as an empty string.
		if(content == null){
			content = "";
		}
		holder.comComtentTv.setText(Html.fromHtml(content));
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatarIv,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(ci.userAvatar, listener);
		// The delete link is shown only on comments whose uid matches the signed-in user's. With
		// no user data, its visibility stays as the layout sets it.
		if (JApplication.userDataInfo!=null ) {
			if(ci.uid.equals(JApplication.userDataInfo.user_info.uid)){
				holder.delTv.setVisibility(View.VISIBLE);
			}else{
				holder.delTv.setVisibility(View.GONE);
			}		
		 }
		//删除评论
		holder.delTv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// position is the final parameter captured at bind time, so arg1 is the index this
				// row was built for.
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 1;
				mHandler.sendMessage(msg);
				
			}
		});
		//回复评论
		holder.commentTv.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 0;
				mHandler.sendMessage(msg);
				
			}
		});

		MyActivityManager.getInstance().addView(mContext, holder.avatarIv);
		return view;
	}

}
