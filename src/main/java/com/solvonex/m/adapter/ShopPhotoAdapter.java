/*
 * Shows an array of PhotoData as a grid of pictures, each loaded from its url through the caller's
 * ImageLoader with 300 and 300 passed as the size arguments. Every call inflates a fresh
 * map_gv_item view and ignores convertView, so no cell is recycled.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvonex.m.R;
import com.solvonex.m.entity.PhotoData;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

public class ShopPhotoAdapter extends BaseAdapter {
	private Context context;
	private PhotoData[] urls;
	private ImageLoader mImageLoader;
	
	
	/**
	 * Sets no fields. getCount reads urls.length, so only the other constructor yields a usable
	 * adapter.
	 */
	public ShopPhotoAdapter() {
		super();
	}

	public ShopPhotoAdapter(Context context, PhotoData[] urls, ImageLoader mImageLoader) {
		this.context = context;
		this.urls = urls;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view=LayoutInflater.from(context).inflate(R.layout.map_gv_item, null);
		holder.image = (ImageView)view.findViewById(R.id.map_gv_iv);
		
		String url = urls[position].url;
		NetImageUtil.fitViewForDisplayPart(holder.image, 225, 160, 2);
		// Gives each cell a 5 px inset on all sides.
		view.setPadding(5, 5, 5, 5);
		NetImageUtil.fitViewForDisplayPart(holder.image, 600, 390, 2);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image, R.drawable.def_bg, R.drawable.def_bg);
		this.mImageLoader.get(url, listener,300,300);
		return view;
	}
	
	class ViewHolder{
		private ImageView image;
	}

}
