/*
 * Lists liked goods, one row per NPrivateGoodInfo, reusing rows through a ViewHolder kept in each
 * row's tag. Each bind sets the name and price and asks the shared ImageLoader for the first
 * photo's thumbnail, with def_bg shown while loading and on error. It also installs a click
 * listener that opens SingleItemDetails with the item's id.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.SingleItemDetails;
import com.solvonex.m.entity.NPrivateGoodInfo;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

/**
 * Liked items: first photo, name and price per row. Tapping a row opens SingleItemDetails for
 * that item.
 */
public class NPrivateGoodAdapter extends BaseAdapter {
	private Context mContext;
	private List<NPrivateGoodInfo> mData;
	private ImageLoader mImageLoader;

	public NPrivateGoodAdapter(Context context, List<NPrivateGoodInfo> list, ImageLoader imageLoader) {
		this.mContext = context;
		this.mData = list;
		this.mImageLoader = imageLoader;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.private_good_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.detail_iv);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.price = (TextView) convertView.findViewById(R.id.price_tv);
			// The holder spares the findViewById calls when a row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener captures the item bound to this row on this call.
		final NPrivateGoodInfo info = mData.get(position);
		holder.name.setText(info.name);
		// The price value is shown as is after a yuan sign, e.g. 99 shows ￥99.
		holder.price.setText("￥" + info.price);
		// Only the first photo is shown, so photo must hold at least one entry.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(info.photo.get(0).thumb_url, listener);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SingleItemDetails.class);
				// The "id" key must match the one SingleItemDetails reads.
				intent.putExtra("id", info.id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
	}
}
