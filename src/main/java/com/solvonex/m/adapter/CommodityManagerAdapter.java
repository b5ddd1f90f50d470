/*
 * A list adapter for commodity-management rows over a caller-supplied list of strings. getView
 * inflates the item layout only when no recycled row is passed in, and keeps the looked-up child
 * views in a ViewHolder stored as the row's tag. A Volley request queue is created per adapter
 * instance, and deleteActive posts through it. BitmapCache is an ImageLoader cache whose limit is
 * counted in bitmap bytes rather than in entries.
 */
package com.solvonex.m.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.NPrivateListActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.utils.ImageDownloader;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品管理Adapter
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
@Deprecated
public class CommodityManagerAdapter extends BaseAdapter {
	
	private static final String TAG = CommodityManagerAdapter.class.getSimpleName();
	private Context mContext;
	// Holds the caller's list reference itself, so removeItem changes the caller's list too.
	private List<String> mCommoditys ;
	private NPrivateListActivity mActivity;
	private final ImageDownloader imageDownloader;
	private static final int DELETE_SUC = 1000;
	private static final int CANCEL_ACTIVE_SUC = 2000;
	private RequestQueue mQueue;
	private LayoutInflater mInflater;
	
	public CommodityManagerAdapter(Context ctx, List<String> list , NPrivateListActivity activity) { 
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		mCommoditys = list;
		imageDownloader = ImageDownloader.getInstance(ctx);
		mActivity = activity;
		// Each adapter gets its own request queue, and deleteActive's requests go onto it.
		mQueue =  Volley.newRequestQueue(ctx);
		ImageLoader image = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return mCommoditys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommoditys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// Removes from the shared list first and then notifies, so the ListView re-reads getCount with
	// the shorter list; an index outside 0..size-1 throws from List.remove.
	public void removeItem(int position) {
		mCommoditys.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoder = null;
		// Inflation and the five findViewById lookups happen only for a new row; a recycled row
		// gets its holder back from the tag set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_commodity_management_item, null);
			
			viewHoder = new ViewHolder();
			
			viewHoder.mSelectIv = (ImageView) convertView
					.findViewById(R.id.new_commodity_management_item_selected);
			viewHoder.mTitleTv = (TextView) convertView
					.findViewById(R.id.new_commodity_management_name_txt);
			viewHoder.mShowIv = (ImageView) convertView
					.findViewById(R.id.new_commodity_management_image);
			viewHoder.mDescTv = (TextView) convertView
					.findViewById(R.id.new_commodity_management_Introduction_txt);
			viewHoder.mPriceTv = (TextView) convertView
					.findViewById(R.id.new_commodity_management_Introduction_price_txt);
			
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}

	// Posts an empty parameter map; a success response is ignored and a Volley error is only
	// printed.
	private void deleteActive(int position) {
		Map<String, String> map = new HashMap<String, String>();

		FastJsonRequest<BaseEntity> request = new FastJsonRequest<BaseEntity>(
				Method.POST, "http://m.exp.shop.example/",
				BaseEntity.class, map,
				new Response.Listener<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity response) {
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});

		mQueue.add(request);
	}
	
	// Runs the given callback at once on the calling thread.
	private void updateActive(Upate upate) {
		upate.update();
	}
	
	public interface Upate {
		public void update();
	}
	
	private class ViewHolder {
		TextView mTitleTv;
		TextView mDescTv;
		ImageView mShowIv;
		ImageView mSelectIv;
		TextView mPriceTv;
	}
	
	
	// Volley's ImageLoader reads this cache before sending a network request and writes the
	// decoded bitmap into it after a load.
	public class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// 最大空间内存大小
			int cacheSize = 10 * 1024 * 1024;
			// The 10 MiB limit (10485760) is compared against sizeOf totals, so it is a byte
			// budget; a bitmap with 400 row bytes and 300 rows costs 120000, so about 87 such
			// bitmaps fit before the least recently used are evicted.
			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			// Returns null on a miss, which makes ImageLoader fetch the url.
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
}
