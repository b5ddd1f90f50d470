/*
 * Lists entries with a nickname, an avatar and a time string with 收藏 appended, reusing rows
 * through a tagged ViewHolder. Unlike an adapter that receives a loader, it builds its own
 * ImageLoader. That loader is backed by one process-wide Volley queue and by a BitmapCache that
 * reads and writes the LruCache handed in by the caller.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.R;
import com.solvonex.m.entity.ShopPrivateInfo;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class PrivateListAdapter extends BaseAdapter {
	Context mContext;
	
    private LruCache<String, Bitmap> mMemoryCache;
    
	/**
	 * Same object as sQueue; this adapter's ImageLoader is built on it.
	 */
	private RequestQueue mQueue;

	private static RequestQueue sQueue;
	
	private ImageLoader mImageLoader;

	protected List<ShopPrivateInfo> privateList;
	
	private LayoutInflater inflater;
	/**
	 * The LruCache comes from the caller and backs BitmapCache, so decoded avatars are shared with
	 * anyone holding that cache. All adapter instances share one Volley request queue.
	 */
	public PrivateListAdapter(Context c, List<ShopPrivateInfo> gList,LruCache<String, Bitmap> memoryCache) {
		this.mContext = c;
		this.privateList = gList;
		this.mMemoryCache=memoryCache;
		this.mQueue = sharedQueue(mContext);
		this.mImageLoader =new ImageLoader(mQueue,new BitmapCache());
		inflater=LayoutInflater.from(mContext);
	}

	/**
	 * Synchronized so two adapters built at the same time cannot create two queues. The
	 * application context is used so the queue, which outlives any one adapter, does not keep an
	 * activity alive.
	 */
	private static synchronized RequestQueue sharedQueue(Context c) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(c.getApplicationContext());
		}
		return sQueue;
	}

	@Override
	public int getCount() {
		return privateList.size();
	}

	@Override
	public Object getItem(int position) {
		return privateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The item is fetched before the row is bound, so position must be within privateList.
		final ShopPrivateInfo pri = privateList.get(position);
		
		if (convertView == null) {
			convertView =inflater.inflate(R.layout.activity_private_item, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_time.setText(pri.time_str+"收藏");
		holder.tv_name.setText(pri.nick);

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_icon, R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(pri.avator, listener);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_time;
		TextView tv_name;
		
		ImageView iv_icon;
	}
	
	
    /**
     * This class is not static because it reads the outer adapter's mMemoryCache. Keys are
     * whatever URL strings the ImageLoader passes, and entries are evicted by the LruCache's own
     * size rules.
     */
    public class BitmapCache implements ImageLoader.ImageCache {

        @Override
        public Bitmap getBitmap(String url) {
            return mMemoryCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
        	mMemoryCache.put(url, bitmap);
        }
    }
	
}
