/*
 * Binds experience entries to recycled rows. Each row shows a 112 by 112 thumbnail of the first
 * photo, the title, the first content block, a usefulness percentage and the comment count.
 * Selection state is stored on each entry: tapping the check icon flips is_selected and refreshes
 * the list, while is_show decides whether the icon appears. setMySharingFlag shows or hides a
 * placeholder view on every row from the next bind onward.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class ExperienceChannelAdapter extends BaseAdapter {
	private List<ExperienceInfo> mlist;
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Both loader fields hold the same instance passed to the constructor; only mImageLoader is
	 * used for requests.
	 */
	private ImageLoader imageDownloader;
	private ImageLoader mImageLoader;
	/**
	 * Read on each bind, so rows pick up a change only when they are next bound.
	 */
	private boolean mySharingFlag=false;
	
	public ExperienceChannelAdapter(Context context, List<ExperienceInfo> list, ImageLoader imageLoader) {
		mlist = list;
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		imageDownloader = imageLoader;
		mImageLoader=imageLoader;
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 设置是否为我的分享
	 * @param mySharingFlag
	 * 为true 则占位视图可见
	 * 为false 则占位视图不可见
	 */
	public void setMySharingFlag(boolean mySharingFlag) {
		this.mySharingFlag = mySharingFlag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.experience_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_occupying = (TextView) convertView.findViewById(R.id.item_occupying);
			viewHolder.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.experience_item_image);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.experience_item_title);
			viewHolder.itemContent = (TextView) convertView.findViewById(R.id.experience_item_content);
			viewHolder.itemCseful = (TextView) convertView.findViewById(R.id.experience_item_useful);
			viewHolder.itemUseless = (TextView) convertView.findViewById(R.id.experience_item_useless);
			viewHolder.itemCommentNum = (TextView) convertView.findViewById(R.id.experience_item_comment_num);
			viewHolder.itemCommentImage = (ImageView) convertView.findViewById(R.id.experience_item_comment_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ExperienceInfo info = mlist.get(position);
		
		
		/**
		 * 获取图片函数
		 */
		NetImageUtil.fitViewFordip2px(viewHolder.itemImage, mContext, 112, 112);
		ImageLoader.ImageListener
		listener = ImageLoader.getImageListener(viewHolder.itemImage, R.drawable.def_bg, R.drawable.def_bg);
		        // Only the first photo's thumbnail is requested, and only when the entry has at
		        // least one photo.
		        if(info.photo.size() > 0){
				   mImageLoader.get(info.photo.get(0).thumb_img, listener);

				}
		
		viewHolder.itemTitle.setText(info.title);
		
		// Only the first content block's data is shown. With no blocks, the text view is not set
		// on this bind.
		if (info.content.size() > 0) {
			viewHolder.itemContent.setText(info.content.get(0).data);
		}
		initSwitchTextView(info, viewHolder.itemCseful);
		
		if(mySharingFlag){
			viewHolder.item_occupying.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.item_occupying.setVisibility(View.GONE);
		}
		// Concatenating with "" turns the count into a String before it is displayed.
		viewHolder.itemCommentNum.setText(info.comment + "");
		
		viewHolder.item_selected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mutates the entry itself, so the change stays in the caller's list, then redraws
				// so the icon below picks up the new state.
				info.is_selected = !info.is_selected;
				notifyDataSetChanged();
			}
		});
		
		if(!info.is_show){
			viewHolder.item_selected.setVisibility(View.GONE);
		}
		else{
			viewHolder.item_selected.setVisibility(View.VISIBLE);
		}
		
		if(!info.is_selected){
			viewHolder.item_selected.setImageResource(R.drawable.experience_item_unchecked);
		}
		else{
			viewHolder.item_selected.setImageResource(R.drawable.experience_item_checked);
		}
		
		return convertView;
	}

	/**
	 * Fills the usefulness label as useful*100/(useful+useless), truncated to an int; e.g. useful
	 * 2 and useless 1 give 66 and the label 好用 66%. With no votes at all it shows 100%, and with
	 * only useless votes it shows 0%.
	 */
	private void initSwitchTextView(ExperienceInfo mInfo, TextView tv) {
		ExperienceInfo info = mInfo;
		double percentage;
		if (info.useful != 0) {
			percentage = info.useful * 100 / (info.useless + info.useful);
		} else if (info.useless == 0) {
			percentage = 100;
		} else {
			percentage = 0;
		}
		tv.setText("好用 " + (int) percentage + "%");
	}

	class ViewHolder {
		ImageView itemImage;
		TextView itemTitle;
		TextView itemContent;
		TextView itemCseful;
		TextView itemUseless;
		TextView itemCommentNum;
		ImageView itemCommentImage;
		ImageView item_selected;
		TextView item_occupying;
	}
}
