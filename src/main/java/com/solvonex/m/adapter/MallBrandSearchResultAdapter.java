/*
 * Lays out brand results two to a row, and each half shows a thumbnail and opens
 * BrandDetailActivity with that brand's id. Row position p covers mData indexes 2p and 2p + 1. The
 * second half of the last row is hidden when the count is odd.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvonex.m.BrandDetailActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class MallBrandSearchResultAdapter extends BaseAdapter {
	private List<ProductInfo> mData;
	private Context mContext;
	private ImageLoader mImageLoader;

	/**
	 * Leaves every field null; getCount and getView need the data and loader from the other
	 * constructor.
	 */
	public MallBrandSearchResultAdapter() {
	}

	public MallBrandSearchResultAdapter (Context context,
			List<ProductInfo> data,
			ImageLoader imageLoader) {
		this.mData=data;
		this.mContext=context;
		this.mImageLoader = imageLoader;

	}

	@Override
	public int getCount() {
		// The row count is the product count halved and rounded up: 5 products give 5 / 2 + 1 = 3
		// rows, and 4 give 2.
		return  mData.size() % 2 == 0 ? mData.size() / 2 : mData.size() / 2 + 1;
	}

	@Override
	public ProductInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call without using convertView.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.match_list_grid_img, null);
		holder.rela_1 = (RelativeLayout) view.findViewById(R.id.rela_1);
		holder.iv1 = (ImageView) view.findViewById(R.id.hori_view_item_iv1);
		holder.rela_2 = (RelativeLayout) view.findViewById(R.id.rela_2);
		holder.iv2 = (ImageView) view.findViewById(R.id.hori_view_item_iv2);
		view.setTag(holder);


		ProductInfo info1 = mData.get(position * 2);
		NetImageUtil.fitViewForDisplayPart(holder.iv1,1,1,2);
		ImageLoader.ImageListener iv1_listener = ImageLoader.getImageListener(
				holder.iv1,R.drawable.def_bg,R.drawable.def_bg);
		mImageLoader.get(info1.thumb_url,iv1_listener);
		// The ProductInfo is stored in the clickable area's tag, and the listener reads it back
		// from the view it is handed instead of capturing a variable.
		holder.rela_1.setTag(info1);
		holder.rela_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductInfo info = (ProductInfo) v.getTag();
				Intent intent = new Intent(mContext,BrandDetailActivity.class);
				intent.putExtra("brand_id", info.id);
				mContext.startActivity(intent);
			}
		});

		// Index of the second product: with 5 products, row 2 gives 5, which fails the bound
		// check.
		int second = position * 2 + 1;
		if (second < mData.size()) {
			holder.rela_2.setVisibility(View.VISIBLE);
			ProductInfo info2 = mData.get(second);
			NetImageUtil.fitViewForDisplayPart(holder.iv2,1,1,2);
			ImageLoader.ImageListener iv2_listener = ImageLoader.getImageListener(
					holder.iv2,R.drawable.def_bg,R.drawable.def_bg);
			mImageLoader.get(info2.thumb_url,iv2_listener);
			holder.rela_2.setTag(info2);
			holder.rela_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductInfo info = (ProductInfo) v.getTag();
					Intent intent = new Intent(mContext,BrandDetailActivity.class);
					intent.putExtra("brand_id", info.id);
					mContext.startActivity(intent);
				}
			});

		} else {
			// INVISIBLE still takes up layout space, unlike GONE, and in this case rela_2 gets no
			// tag and no listener.
			holder.iv2.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		private ImageView iv1, iv2;
		private RelativeLayout rela_1, rela_2;
	}
}
