/*
 * Feeds a list of goods to list cells, reusing inflated cells through a ViewHolder kept in the
 * view's tag. Each bind sets the title and the yuan-prefixed price and starts a scaled image
 * request through the shared ImageLoader. It also replaces the click listener, so a tap opens the
 * URL of the item now in the cell. The caller's list is held, not copied.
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
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.entity.GoodViewInfo;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

/**
 * A user's collected goods: picture, title and price per cell. Tapping a cell opens the item's
 * taobaoke_url, as GoodListViewAdapter does.
 */
public class UserGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private List<GoodViewInfo> mData;
	private ImageLoader mImageLoader;

	public UserGoodsAdapter(Context context, List<GoodViewInfo> goods, ImageLoader imageLoader) {
		this.mContext = context;
		this.mData = goods;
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
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell keeps its holder in the tag, sparing the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_good_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.user_goods_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.user_goods_item_name_tv);
			holder.price = (TextView) convertView.findViewById(R.id.user_goods_item_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodViewInfo info = mData.get(position);
		holder.name.setText(info.title);
		// The price is appended as it is after the "￥" sign, so a price of 19.9 shows as "￥19.9".
		holder.price.setText("￥" + info.price);
		// def_bg is passed for both images, so a picture that is still loading and one that failed
		// look the same.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
				R.drawable.def_bg, R.drawable.def_bg);
		// Requests the picture scaled to at most 300 by 300, as GoodListViewAdapter does.
		mImageLoader.get(info.pic_url, listener, 300, 300);
		// Rebinding the listener on each call keeps a recycled cell from opening the previous
		// item's URL.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the item URL to whatever app on the device handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.taobaoke_url));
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
