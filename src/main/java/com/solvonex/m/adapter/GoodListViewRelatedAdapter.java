/*
 * Lists related GoodInfo items, each with a title, a brief and the first star_items picture, which
 * a Fresco SimpleDraweeView loads from its URI. Rows are recycled through a ViewHolder kept in the
 * view's tag. Tapping a row opens GoodListViewActivity with that item as "collect_info".
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.GoodListViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.GoodInfo;

import java.util.List;

public class GoodListViewRelatedAdapter extends BaseAdapter {
	Context mContext;
	List<GoodInfo> mDate;
	private LayoutInflater inflater;
	public GoodListViewRelatedAdapter(Context c, List<GoodInfo> collectList) {
		mContext = c;
		mDate = collectList;
		inflater = LayoutInflater.from(mContext);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exp_recommend_item, null);

			holder = new ViewHolder();
			holder.exTitle = (TextView) convertView
					.findViewById(R.id.exp_recommend_title_tv);
			holder.exRecommendImgIV = (SimpleDraweeView) convertView
					.findViewById(R.id.exp_recommend_img_iv);
			holder.exRecommendDescribeTV = (TextView) convertView
					.findViewById(R.id.exp_recommend_describe_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GoodInfo ci = mDate.get(position);
		holder.exTitle.setText(ci.title);
		holder.exRecommendDescribeTV.setText(ci.brief);
		// star_items must be non-empty, because index 0 is read without a check; only that first
		// URL is shown.
		holder.exRecommendImgIV.setImageURI(Uri.parse(ci.star_items.get(0)));
		/*
		 * 整个item的（条目）点击事件 
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(mContext,GoodListViewActivity.class);
				intent.putExtra("collect_info", ci);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView exTitle;
		SimpleDraweeView exRecommendImgIV;
		TextView exRecommendDescribeTV;
	}
}
