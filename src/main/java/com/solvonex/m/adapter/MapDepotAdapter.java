/*
 * Shows a grid of images whose stored entries are path fragments. Each cell joins its fragment
 * onto a fixed base address with a 225x225 size segment and hands the resulting URI to an
 * ImageView. Views are recycled through a ViewHolder, and a URL tag on each image decides whether
 * a recycled cell's old picture is cleared first. One Volley request queue is created lazily and
 * shared by every instance through a static field.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.R;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;

public class MapDepotAdapter extends BaseAdapter {
	private Context context;
	private RequestQueue mQueue;
	/**
	 * Created once, from the application context so that it holds no Activity, and reused by every
	 * later instance.
	 */
	private static RequestQueue sQueue;
	private ArrayList<String> urls;
	private ImageLoader mImageLoader;
	private int mPosition = -1;

	public MapDepotAdapter(Context c, ArrayList<String> urls,
			ImageLoader imageLoader) {
		this.context = c;
		this.urls = urls;
		if (sQueue == null)
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		mQueue = sQueue;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// The fragment goes after the size segment, so a fragment a.jpg ends the URL as
		// 225x225/a.jpg.
		final String url = "http://mp4.shop.example/static/images/thb2/"+225+"x"+225+"/" + urls.get(position);
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.map_gv_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.map_gv_iv);
			NetImageUtil.fitViewForDisplayPart(viewHolder.image, 225, 225, 2);
			convertView.setPadding(5, 5, 5, 5);
			// tag_img_url is written only here, when the cell is created, so it keeps the first
			// URL this view showed. tag_nimg_url is refreshed on every bind.
			viewHolder.image.setTag(R.id.tag_img_url, url);
			viewHolder.image.setTag(R.id.tag_nimg_url, url);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.image.setTag(R.id.tag_nimg_url, url);
			// When the recycled cell was created for a different URL, its bitmap is cleared so the
			// old picture doesn't show while the new URI is set.
			String str = (String) viewHolder.image.getTag(R.id.tag_img_url);
			if (!str.equals(url)) {
				viewHolder.image.setImageBitmap(null);
			}
		}
		viewHolder.image.setImageURI(Uri.parse(url));
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		private ImageView image;
	}
}
