/*
 * Fills a list with article rows built from ArticleListInfo objects and loads each row's shop
 * photo through the volley ImageLoader passed in. Tapping a row opens CopyreaderRecommendActivity
 * with the article id under the key _id. The list given to the constructor is read directly, so
 * changes appear only after the caller notifies the adapter. Each getView call inflates a new row
 * and ignores convertView.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.CopyreaderRecommendActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.ArticleListInfo;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

/**
 * 文章列表adapter
 */
public class ArticleListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	Context mContext;
	/**
	 * Held by reference, not copied; getCount, getItem and getView all index straight into it.
	 */
	List<ArticleListInfo> mDate;
	private ImageLoader mImageLoader;	
	public ArticleListAdapter(Context c, List<ArticleListInfo> articleList, ImageLoader imageLoader) {
		mContext = c;
		mDate = articleList;
		mImageLoader = imageLoader;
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
		TextView recom_home_list_title_tv;
		TextView recom_home_list_storename_tv;
		TextView recom_home_list_reason_tv;
		
		TextView looknum_tv;
		
		ImageView recom_home_store_iv;
	}
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		// A new row is inflated on every call. The ViewHolder is only a local bundle of lookups
		// and is never stored as the view's tag.
		View view = inflater.inflate(R.layout.recom_home_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.recom_home_list_title_tv = (TextView) view.findViewById(R.id.recom_home_list_title_tv);
		holder.recom_home_list_storename_tv = (TextView) view.findViewById(R.id.recom_home_list_storename_tv);
		holder.recom_home_list_reason_tv = (TextView) view.findViewById(R.id.recom_home_list_reason_tv);
		holder.looknum_tv = (TextView) view.findViewById(R.id.looknum_tv);
		holder.recom_home_store_iv = (ImageView) view.findViewById(R.id.recom_home_store_iv);
		
		final ArticleListInfo cdci = mDate.get(position);
		
		
		//根据屏幕尺寸适配图片
		NetImageUtil.fitViewForDisplay(holder.recom_home_store_iv, 600, 320);
		// def_bg is both the default and the error image, so a row shows def_bg until the photo
		// arrives and keeps it if the request fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.recom_home_store_iv,R.drawable.def_bg, R.drawable.def_bg);
		// Loads the first URL of shop_data.photo. A shop with no photos shows def_bg.
		if (cdci.shop_data.photo.length > 0) {
			String url = cdci.shop_data.photo[0];
			mImageLoader.get(url, listener);
		} else {
			holder.recom_home_store_iv.setImageResource(R.drawable.def_bg);
		}
		
		holder.recom_home_list_title_tv.setText(cdci.title);
		holder.recom_home_list_storename_tv.setText(cdci.shop_data.name);
		String reason = "推荐理由："+cdci.reason;
		holder.recom_home_list_reason_tv.setText(getReasonTxtStyle(reason));
		holder.looknum_tv.setText("浏览数  "+cdci.view_count);
	    // cdci is captured as final, so a tap sends the id of the article this row was built for.
	    view.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,CopyreaderRecommendActivity.class);
				intent.putExtra("_id", cdci.id);
				mContext.startActivity(intent);
			}
		}
	);
		return view;
	}

	/**
	 * Colors and bolds characters 0 to 5, which is the label that getView adds in front of the
	 * reason, and gives a second color to everything from index 6 to the end. Example: the label
	 * plus a four-character reason has length 9, so the second span covers indexes 6 to 9. When
	 * only the label is present the length is 5, the check fails, and no second span is set.
	 */
	private SpannableString getReasonTxtStyle(String reason) {
		SpannableString spannableString = new SpannableString(reason);
		spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_reason_color)), 0,
				5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (reason.length() > 5) {
			spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.store_details_address_txt_color)), 6,
					reason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
