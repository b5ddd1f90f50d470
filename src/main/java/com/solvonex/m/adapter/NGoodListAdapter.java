/*
 * Feeds a list with one row per store item, showing the first photo's thumbnail, the name and a
 * price prefixed with ￥. Rows are reused through a ViewHolder kept in the view tag. Images go
 * through the ImageLoader the caller passes in, so its cache and queue are shared with whoever
 * created it. Tapping a row's picture collects the first thumbnail URL of every item, in list
 * order, and opens the image browser at the tapped row's position.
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
import com.solvonex.m.entity.NewStoreDetaiItemList;
import com.solvonex.m.utils.BrowsingImageUtils;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NGoodListAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The list is held by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private List<NewStoreDetaiItemList> mData;
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;

	public NGoodListAdapter(Context c, List<NewStoreDetaiItemList> data,ImageLoader mImageLoader) {
		this.mContext = c;
		this.mData = data;
		this.mImageLoader = mImageLoader;
		inflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three views are looked up once. Recycled rows get them
		// back from the tag, so the tag must always hold this ViewHolder.
		if (convertView == null) {
			convertView =inflater.inflate(R.layout.n_user_good_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.user_goods_item_name_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.user_goods_item_iv);
			holder.pirce = (TextView) convertView.findViewById(R.id.user_goods_item_price_tv);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NetImageUtil.fitViewForDisplayPart(holder.image, 600, 350, 2);
		NewStoreDetaiItemList gi = mData.get(position);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image, R.drawable.def_bg, R.drawable.def_bg);
		// Only the first photo is loaded, so every item needs a non-empty photo_data array.
		mImageLoader.get(gi.photo_data[0].thumb_url, listener);
		// This is final so the click handler can use it. urlList below is built in the same order
		// as mData, so this index points the browser at the tapped item's picture; for example,
		// position 2 opens the third URL.
		final int index=position;
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String > urlList=new ArrayList<String>();
				if (mData !=null) {
					for (NewStoreDetaiItemList nsdi : mData) {
						urlList.add(nsdi.photo_data[0].thumb_url);
					}
				}
				if (urlList!=null && urlList.size()!=0) {
					BrowsingImageUtils.showImage(mContext, index, urlList);
				}
			}
		});
		
		holder.name.setText(gi.name);
		holder.pirce.setText("￥"+gi.price);
		holder.pirce.setTextColor(mContext.getResources().getColor(R.color.store_details_green_color));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	private class ViewHolder {
		TextView name;
		TextView pirce;
		ImageView image;
	}
	
}
