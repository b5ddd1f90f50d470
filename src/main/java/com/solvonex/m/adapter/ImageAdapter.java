/*
 * Feeds an endless banner of ad images: each ADInfo becomes a thumbnail URL when the adapter is
 * constructed, and row positions wrap around that URL array. A bitmap comes from the shared
 * LruCache when present; otherwise a Volley ImageRequest fetches it, caches it and then shows it.
 * Tapping a banner routes on the ad's type to one of two activities or to a view intent.
 */
package com.solvonex.m.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.ExperienceViewActivity;
import com.solvonex.m.GoodListViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.ADInfo;
import com.solvonex.m.utils.NetImageUtil;

import java.util.List;

@Deprecated
@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel to mData: ids[i] is the thumbnail URL built from the imgmd5 and imgext of the ad at
	 * index i.
	 */
	private String[] ids;

	private LayoutInflater mInflater;
	private RequestQueue mQueue;
	private LruCache<String, Bitmap> mMemoryCache;
	List<ADInfo> mData;

	public ImageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mQueue = Volley.newRequestQueue(context);

	}

	/**
	 * Keeps the first bitmap stored for a key, so a later call with the same URL leaves the cached
	 * bitmap in place.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public ImageAdapter(Context context, List<ADInfo> adlist,
			LruCache<String, Bitmap> memoryCache, RequestQueue queue) {
		this.mContext = context;
		if (adlist != null) {
			mData = adlist;
			ids = new String[adlist.size()];
			for (int i = 0; i < adlist.size(); i++) {
				ADInfo ai = adlist.get(i);
				ids[i] = NetImageUtil.createThb2Url(ai.imgmd5, ai.imgext,NetImageUtil.HOME_AD_MEASURE);
			}

		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mQueue = queue;
		mMemoryCache = memoryCache;
	}

	@Override
	public int getCount() {
		// Exactly one ad gives a single row. Any other count, including null data, reports
		// Integer.MAX_VALUE so the banner can scroll without end, and getView maps positions back
		// with a modulo.
		return  mData == null || mData.size() != 1 ? Integer.MAX_VALUE : 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		if (ids != null && ids.length > 0) {
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imgView);
			// Wraps the position onto the ad list: with three ads, position 7 uses 7 % 3 = 1,
			// which is the second URL.
			final String url = ids[position % ids.length];

			Bitmap bitmap =getBitmapFromMemCache(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// A width and height of 0 make Volley decode the image at full size; on error the
				// view shows def_bg.
				ImageRequest request = new ImageRequest(url,
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								addBitmapToMemoryCache(url, response);
								imageView.setImageBitmap(response);
							}
						}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError error) {
								imageView.setImageResource(R.drawable.def_bg);
							}
						});
				mQueue.add(request);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Uses the same modulo as the URL lookup, so a tap opens the ad whose image is
					// shown.
					ADInfo adinfo = mData.get(position % ids.length);
					int type = adinfo.type;
					// Both activity cases put their payload under the same "collect_info" key, but
					// the payloads differ. Any type other than 1 to 3 ignores the tap.
					switch (type) {
					case 1:
						Intent intent1 = new Intent(mContext,ExperienceViewActivity.class);
						intent1.putExtra("collect_info",adinfo.folder_info);
						mContext.startActivity(intent1);
						break;
					case 2:
						Intent intent2 = new Intent(mContext,GoodListViewActivity.class);
						intent2.putExtra("collect_info",adinfo.item_folder_info);
						mContext.startActivity(intent2);
						break;
					case 3:
						Uri uri = Uri.parse(adinfo.url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(intent);
						break;

					default:
						break;
					}
				}
			});
		}
		return convertView;
	}

}
