/*
 * Binds a list of MessageEntity items to rows of the customer_item layout, one row per element in
 * list order. The adapter keeps the caller's list itself rather than a copy, so list changes
 * appear once the host asks the view to refresh. Avatars load through the shared ImageDownloader.
 */
package com.solvonex.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.view.CircleImageView;
import com.solvonex.m.R;
import com.solvonex.m.utils.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {
	
	private ImageDownloader imageDownloader;
	private LayoutInflater layoutInflater;
	
	private List<MessageEntity> listData = null;
	
	public CustomerAdapter(Context context, List<MessageEntity> list){
		layoutInflater = LayoutInflater.from(context);
		listData = list;
		imageDownloader = ImageDownloader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}
	
	@Override
	public MessageEntity getItem(int position) {
		return listData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; a recycled row reuses the
		// ViewHolder stored in its tag and skips the findViewById lookups.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.customer_item, null);
			holder = new ViewHolder();
			holder.avator_image = (CircleImageView) 	view.findViewById(R.id.customer_item_avator_image);
			holder.name_txt = 	(TextView) 				view.findViewById(R.id.customer_item_name_txt);
			holder.num_txt = 	(TextView) 				view.findViewById(R.id.customer_item_prompt_txt);
			holder.time_txt = 	(TextView) 				view.findViewById(R.id.customer_item_time_txt);
			holder.msg_txt = 	(TextView) 				view.findViewById(R.id.customer_item_msg_txt);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		MessageEntity item = getItem(position);
		if(item != null){
			if(item.avator != null){
				imageDownloader.download(item.avator, holder.avator_image);
			}
			holder.name_txt.setText(item.name);
		}
		// The count badge shows only for a positive num; zero or a negative value hides it, so a
		// recycled row never keeps an earlier count.
		if(item.num > 0){
			holder.num_txt.setVisibility(View.VISIBLE);
			holder.num_txt.setText(String.valueOf(item.num));
		}else{
			holder.num_txt.setVisibility(View.GONE);
		}
		holder.msg_txt.setText(item.msg);
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM-dd HH:mm:ss");
		// timespan is in seconds and is scaled to milliseconds before formatting, e.g. 1700
		// becomes 1700000 ms, shown in the device's default time zone.
		holder.time_txt.setText(sdf3.format(item.timespan * 1000));
		return view;
	}
	
	class ViewHolder {
		CircleImageView avator_image;
		TextView name_txt;
		TextView num_txt;
		TextView time_txt;
		TextView msg_txt;
	}
	
}
