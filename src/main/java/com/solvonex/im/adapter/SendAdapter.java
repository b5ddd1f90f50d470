/*
 * Renders a chat conversation held in a LinkedList of MessageEntity, choosing per item between a
 * text-bubble layout and a store or commodity card. Text rows whose guid matches the first user in
 * JApplication.imLoginEntity go on the right with the user's avatar and a send-state icon; all
 * others go on the left with the sender's avatar. sendState drives that icon from sendFlag and,
 * for a failed send, passes a retry with the row position to the hosting SendActivity.
 */
package com.solvonex.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonex.im.SendActivity;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.view.CircleImageView;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.ImageDownloader;
import com.solvonex.m.utils.NetConnectionUtil;

import java.util.LinkedList;

public class SendAdapter extends BaseAdapter {
	
	private ImageDownloader imageDownloader;
	private LayoutInflater layoutInflater;
	/**
	 * Kept to check the network state and to reach the hosting SendActivity for retries.
	 */
	private Context context;
	
	private LinkedList<MessageEntity> listData = null;
	
	public SendAdapter(Context context, LinkedList<MessageEntity> list){
		this.context = context;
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
		return position;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if(view == null){
			view = layoutInflater.inflate(R.layout.send_item, null);
			holder = new ViewHolder();
			holder.send_item_layout	= 			(RelativeLayout) 	view.findViewById(R.id.send_item_layout);
			holder.avator_from_image = 			(CircleImageView) 	view.findViewById(R.id.send_item_from_avator_image);
			holder.avator_to_image = 			(CircleImageView) 	view.findViewById(R.id.send_item_to_avator_image);
			holder.content_txt = 				(TextView) 			view.findViewById(R.id.send_item_content_txt);
			holder.send_item_to_re_send = 		(ImageView) 		view.findViewById(R.id.send_item_to_re_send);
			holder.send_item_content_txt1 = 	(TextView) 			view.findViewById(R.id.send_item_content_txt1);
			holder.send_commodity_layout	= 	(RelativeLayout) 	view.findViewById(R.id.send_commodity_layout);
			holder.send_commodity_image = 		(ImageView) 		view.findViewById(R.id.send_commodity_image);
			holder.send_commodity_txt = 		(TextView) 			view.findViewById(R.id.send_commodity_txt);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		final MessageEntity entity = getItem(position);
		// Reset first, because a recycled row may have been hidden by the null-message rule below.
		view.setVisibility(View.VISIBLE);
		// addFlag true means a text message and false a card; each branch hides the other layout
		// because row views are recycled.
		if (entity.addFlag) {
			holder.send_item_layout.setVisibility(View.VISIBLE);
			holder.send_commodity_layout.setVisibility(View.GONE);
			String uid = JApplication.imLoginEntity.getUser(0).getUid();
			// The user's own messages are those whose guid equals the logged-in uid; a null guid
			// falls to the left-hand branch because equals then returns false.
			if(uid.equals(entity.guid)){
				holder.avator_to_image.setVisibility(View.VISIBLE);
				holder.content_txt.setVisibility(View.VISIBLE);
				holder.avator_from_image.setVisibility(View.GONE);
				holder.send_item_content_txt1.setVisibility(View.GONE);
				holder.content_txt.setBackgroundResource(R.drawable.bubble_right);
				holder.content_txt.setText(entity.msg);
				// Offline, no download starts and the avatar keeps whatever image the recycled
				// view last showed.
				if(NetConnectionUtil.isNetConnection(context)){
					imageDownloader.download(JApplication.userDataInfo.user_info.avatar, holder.avator_to_image);
				}
				sendState(holder, entity, position);
			} else {
				holder.avator_from_image.setVisibility(View.VISIBLE);
				holder.send_item_content_txt1.setVisibility(View.VISIBLE);
				holder.avator_to_image.setVisibility(View.GONE);
				holder.content_txt.setVisibility(View.GONE);
				// The resend icon is hidden explicitly here because sendState runs only for the
				// user's own messages.
				holder.send_item_to_re_send.setVisibility(View.GONE);
				holder.send_item_content_txt1.setBackgroundResource(R.drawable.bubble_left);
				holder.send_item_content_txt1.setText(entity.msg);
				if(NetConnectionUtil.isNetConnection(context) && (entity.avator != null)){
					imageDownloader.download(entity.avator, holder.avator_from_image);
				}
			}
			// A message with no text keeps its place in the list, but its row is hidden.
			if(entity.msg == null){
				view.setVisibility(View.GONE);
			}
        }else{
        	holder.send_item_layout.setVisibility(View.GONE);
			holder.send_commodity_layout.setVisibility(View.VISIBLE);
			// etype "1" selects the store card; any other value, null included, goes to the
			// commodity card, and "1".equals keeps null from throwing.
			if("1".equals(entity.etype)){
				if(entity.storeInfo != null && entity.storeInfo.getPhoto() != null){
					holder.send_commodity_txt.setText("店铺：" + entity.storeInfo.getName());
					// Only the first store photo is shown, with the list element cast to the
					// String the downloader takes.
					if(entity.storeInfo.getPhoto().get(0) != null && NetConnectionUtil.isNetConnection(context)){
						imageDownloader.download((String) entity.storeInfo.getPhoto().get(0), holder.send_commodity_image);
					}
				}
			}else{
				if(entity.userInfo != null && entity.userInfo.getBrand() != null){
					holder.send_commodity_txt.setText("商品：" + entity.commodityInfo.name);
					if(entity.commodityInfo.discount_price != null && NetConnectionUtil.isNetConnection(context)){
						// The commodity card shows the big_url of the first entry in photo_data.
						imageDownloader.download(entity.commodityInfo.photo_data.get(0).big_url, holder.send_commodity_image);
					}
				}
			}
        }
        return view;
	}
	
	/**
	 * Maps sendFlag to the resend icon: -1 shows a clickable retry icon, 1 shows a different icon
	 * with no action, and any other value, such as the default 0, hides it.
	 */
	private void sendState(final ViewHolder holder, final MessageEntity entity, final int position) {
		switch (entity.sendFlag) {
		case -1://发送失败
			holder.send_item_to_re_send.setVisibility(View.VISIBLE);
			holder.send_item_to_re_send.setImageResource(R.drawable.goh);
			// The listener captures this row's entity and position. A retry is sent only when the
			// host is a SendActivity, passing false to requestSend, and the icon is swapped at
			// once without waiting for the outcome.
			holder.send_item_to_re_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(context instanceof SendActivity){
						SendActivity sendActivity = (SendActivity) context;
						sendActivity.requestSend(entity.id, entity.msg, entity.etype, entity.eid, false, position);
						holder.send_item_to_re_send.setImageResource(R.drawable.gpf);
					}
				}
			});
			break;
		case 1:
			holder.send_item_to_re_send.setVisibility(View.VISIBLE);
			holder.send_item_to_re_send.setImageResource(R.drawable.gqa);
			// The listener is cleared because a recycled row may still carry the retry listener of
			// an earlier failed message.
			holder.send_item_to_re_send.setOnClickListener(null);
			break;
		default:
			holder.send_item_to_re_send.setVisibility(View.GONE);
			break;
		}
	}

	class ViewHolder {
		RelativeLayout	send_item_layout;
		CircleImageView avator_from_image, avator_to_image;
		TextView content_txt;
		ImageView send_item_to_re_send;
		TextView send_item_content_txt1;
		RelativeLayout	send_commodity_layout;
		ImageView send_commodity_image;
		TextView send_commodity_txt;
	}
	
}
