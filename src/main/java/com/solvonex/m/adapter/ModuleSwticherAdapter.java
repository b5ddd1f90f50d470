/*
 * Feeds a looping banner carousel. It reports a practically endless row count and maps each
 * position back onto the banner list, so scrolling keeps cycling through the same banners. Each
 * row shows the banner image by URI and runs the banner's action through ModuleUIIntance when
 * tapped.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.R;
import com.solvonex.m.entity.module.BannerInfo;
import com.solvonex.m.entity.module.HomeItemInfo;
import com.solvonex.m.entity.module.StyleInfo;
import com.solvonex.m.widget.ModuleUIIntance;

import java.util.List;

public class ModuleSwticherAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BannerInfo> mDatas;
	private StyleInfo mStyle;
	
	public ModuleSwticherAdapter(Context c, HomeItemInfo hii) {
		this.mContext = c;
		this.mDatas = hii.banner_data;
		this.mStyle = hii.style;
		mInflater = LayoutInflater.from(mContext);
	}
	public int getCount() {
		// Only a non-null empty list yields 0 rows. A null list still reports Integer.MAX_VALUE,
		// and getView then returns the inflated row with no image or click handler.
		if (mDatas != null && mDatas.isEmpty()) {
			return 0;
		}
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Returns the position itself, not a banner.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		if (mDatas != null) {
			
			final SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.imgView);
			// Wraps the position onto the banners. For example, position 7 with 3 banners shows
			// banner 1. A non-null empty list reports no rows, so it is not bound here.
			final BannerInfo data = mDatas.get(position % mDatas.size());
			imageView.setImageURI(Uri.parse(data.img));
			// The listener is replaced on every bind, so a recycled row acts on the banner it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModuleUIIntance.action(mContext, data.action);
				}
			});
		}
		return convertView;
	}
}
