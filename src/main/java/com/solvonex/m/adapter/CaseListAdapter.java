/*
 * Binds CaseInfo objects to recycled rows that show a title, a description and a cover thumbnail.
 * Tapping a row opens CaseViewActivity with a CaseInfo extra. getView reuses convertView through
 * the ViewHolder stored as its tag, so every bind must reset each field. The inner BitmapCache
 * exposes the LruCache passed to the constructor as a volley ImageLoader.ImageCache keyed by URL.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.CaseViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.CaseInfo;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

/**
 * case列表
 */
public class CaseListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	Context mContext;
	List<CaseInfo> mDate;
	private LruCache<String, Bitmap> mMemoryCache;
	
	public CaseListAdapter(Context c, List<CaseInfo> caseInfoList, LruCache<String, Bitmap> memoryCache) {
		mContext = c;
		mDate = caseInfoList;
		mMemoryCache = memoryCache;
		inflater = LayoutInflater.from(mContext);
	}
	
	public int getCount() {
		return mDate.size();
	}

	public Object getItem(int position) {
		return mDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder
	{
		TextView exTitle;
		SimpleDraweeView exRecommendImgIV;
		TextView exRecommendDescribeTV;
	}
	
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		View view = null;
		ViewHolder holder = null;
		
		// A row is inflated only when the list has none to recycle. A recycled row carries its
		// ViewHolder in the tag, which spares the findViewById lookups.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.exp_recommend_item, null);
			holder = new ViewHolder();
			holder.exTitle = (TextView) view.findViewById(R.id.exp_recommend_title_tv);
			holder.exRecommendImgIV = (SimpleDraweeView) view.findViewById(R.id.exp_recommend_img_iv);
			holder.exRecommendDescribeTV = (TextView) view.findViewById(R.id.exp_recommend_describe_tv);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		final CaseInfo ci = mDate.get(position);
		holder.exTitle.setText(ci.name);
		holder.exRecommendDescribeTV.setText(ci.description);
		
		String url = NetImageUtil.createThb2Url(ci.cover_md5, ci.cover_ext, NetImageUtil.HOME_EX_THUMB_MEASURE);
		holder.exRecommendImgIV.setImageURI(Uri.parse(url));
		// The listener is replaced on every bind, so a recycled row opens the case it now shows
		// rather than the one it held before.
		view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,CaseViewActivity.class);
					// The five fields the list holds are copied into a new CaseInfo and sent under
					// the key case_info; CaseRelatedListAdapter sends the same shape.
					CaseInfo caseInfo = new CaseInfo();
					caseInfo.id = ci.id;
					caseInfo.name = ci.name;
					caseInfo.description = ci.description;
					caseInfo.cover_md5 = ci.cover_md5;
					caseInfo.cover_ext = ci.cover_ext;
					intent.putExtra("case_info", caseInfo);
					mContext.startActivity(intent);
				}
			}
		);
		
		return view;
	}
	
	/**
	 * ImageCache内部类
	 */
	public class BitmapCache implements ImageLoader.ImageCache {

		public Bitmap getBitmap(String url) {
			return mMemoryCache.get(url);
		}

		public void putBitmap(String url, Bitmap bitmap) {
			mMemoryCache.put(url, bitmap);
		}
		
	}

}
