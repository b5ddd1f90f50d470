/*
 * Binds a list of GoodInfo items to rows that each show a title, a brief, three counters and up to
 * three images. Images load through the project's ImageLoader over a Volley queue shared by every
 * instance of this adapter. BitmapCache routes the loader's cache lookups and stores into the
 * LruCache the caller supplies. Tapping a row opens GoodListViewActivity with that row's GoodInfo
 * as the "collect_info" extra.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.solvonex.m.GoodListViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.GoodInfo;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class FeaturedAdapter extends BaseAdapter {
	Context mContext;
	protected List<GoodInfo> goodList;
	private RequestQueue mQueue;
	/**
	 * The field is static, so the first adapter constructed creates the queue and later ones reuse
	 * it. It is built from the application context, so it does not keep the first caller's
	 * Context.
	 */
	private static RequestQueue sQueue;
	private ImageLoader mImageLoader;
	/**
	 * Supplied by the caller and never created here; BitmapCache reads and writes it keyed by
	 * image URL.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private LayoutInflater inflater;
	public FeaturedAdapter(Context c, List<GoodInfo> gList,
			LruCache<String, Bitmap> memoryCache) {

		mContext = c;
		goodList = gList;
		mMemoryCache = memoryCache;
		// All adapter instances share one Volley queue. Decoded bitmaps go into the LruCache
		// passed in, so anyone sharing that cache sees them.
		if (sQueue == null)
			sQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		mQueue = sQueue;
		// Each adapter gets its own ImageLoader, but all of them share the queue and, through
		// BitmapCache, the caller's cache.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return goodList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and fills a new row on every call and ignores convertView, so the holder stays
	 * local and is never stored as a tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodInfo gi = goodList.get(position);

		View view;
		view = inflater.inflate(R.layout.home_commodity_item, null);

		ViewHolder holder = new ViewHolder();
		holder.comTitleTv = (TextView) view
				.findViewById(R.id.home_com_title_tv);
		holder.comContentTv = (TextView) view
				.findViewById(R.id.home_com_content_tv);
		holder.exCommentNumIV = (TextView) view
				.findViewById(R.id.home_com_comment_num_tv);
		holder.exLikeNumIV = (TextView) view
				.findViewById(R.id.home_com_like_num_tv);
		holder.exLookNumIV = (TextView) view.findViewById(R.id.home_com_look_num_tv);
		holder.iv1 = (ImageView) view.findViewById(R.id.home_com_picture1_iv);
		holder.iv2 = (ImageView) view.findViewById(R.id.home_com_picture2_iv);
		holder.iv3 = (ImageView) view.findViewById(R.id.home_com_picture3_iv);
		holder.comTitleTv.setText(gi.title);
		holder.comContentTv.setText(gi.brief);
		holder.exCommentNumIV.setText(gi.cmt_num);
		holder.exLikeNumIV.setText(gi.like_num);
		holder.exLookNumIV.setText(gi.viewCount);

		// def_bg is used both as the loading image and as the error image. star_items must hold at
		// least two URLs, because the first two are requested without a size check. A third image
		// loads only when the list has exactly three entries; otherwise the third ImageView is
		// left as inflated.
		ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(holder.iv1,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(gi.star_items.get(0), listener1);

		ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(holder.iv2,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(gi.star_items.get(1), listener2);

		ImageLoader.ImageListener listener3 = ImageLoader.getImageListener(holder.iv3,
				R.drawable.def_bg, R.drawable.def_bg);
		if (gi.star_items.size() == 3) {
			mImageLoader.get(gi.star_items.get(2), listener3);
		}
		/*
		 * 整个item的点击事件
		 */
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// gi is captured as final, so each row's listener opens the item that row was
				// built for.
				Intent intent = new Intent(mContext,GoodListViewActivity.class);
				intent.putExtra("collect_info", gi);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	private class ViewHolder {
		TextView comTitleTv, comContentTv,exCommentNumIV, exLikeNumIV,exLookNumIV;
		ImageView iv1,iv2,iv3;
	}

	/**
	 * The class is inner and non-static, so it uses the enclosing adapter's mMemoryCache and keys
	 * it by whatever URL string the loader passes.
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
