/*
 * Lists special items as single pictures and opens SpecialDetails with the item's id when a row is
 * tapped. Each row shows the item's first picture URL through the caller's ImageLoader, with
 * def_bg as both the placeholder and the error image.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvonex.m.R;
import com.solvonex.m.SpecialDetails;
import com.solvonex.m.entity.NPrivateSpecialItem;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class NPrivateSpecialAdapter extends BaseAdapter {
	Context mContext;

	List<NPrivateSpecialItem> mDate;

	private ImageLoader mImageLoader;

	public NPrivateSpecialAdapter(Context c,
			List<NPrivateSpecialItem> recommendList, ImageLoader mImageLoader) {
		super();
		this.mContext = c;
		this.mDate = recommendList;
		this.mImageLoader = mImageLoader;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.private_special_item, null);
			holder = new ViewHolder();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image view is looked up on every call, for new and recycled rows alike, and the
		// holder is tagged again, so a recycled row's tag is refreshed each time.
		holder.exRecommendImgIV = (ImageView) convertView
				.findViewById(R.id.special_iv);
		convertView.setTag(holder);

		// This is final so the click listener can read its id. A new listener replaces the old one
		// each time the row is bound, so a recycled row opens the item it now shows.
		final NPrivateSpecialItem info = mDate.get(position);

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				holder.exRecommendImgIV, R.drawable.def_bg, R.drawable.def_bg);
		// Needs at least one entry in pic.
		this.mImageLoader.get(info.pic.get(0).url, listener);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SpecialDetails.class);
				intent.putExtra("_id", info.id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder {
		ImageView exRecommendImgIV;
	}
}
