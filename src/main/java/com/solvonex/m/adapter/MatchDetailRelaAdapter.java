/*
 * Lays a flat list of DSetInfo entries out two per row: row r shows entry 2r on the left and, when
 * it exists, entry 2r+1 on the right. Each cell loads its thumbnail through the supplied
 * ImageLoader and shows like and collect counts. Tapping a cell opens the match details screen
 * with that entry's id. Rows are recycled through a ViewHolder, so every bind rewrites text,
 * images, tags and the right cell's visibility.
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
import android.widget.TextView;

import com.solvonex.m.MatchDetails;
import com.solvonex.m.R;
import com.solvonex.m.entity.DSetInfo;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class MatchDetailRelaAdapter extends BaseAdapter {
	private Context mContext;
	private List<DSetInfo> mData;
	private ImageLoader mImageLoader;

	public MatchDetailRelaAdapter(Context c, List<DSetInfo> dataList,
			ImageLoader imageLoader) {
		this.mData = dataList;
		this.mContext = c;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// The row count is the entry count divided by two, rounded up: 4 entries give 2 rows, 5
		// give 3, and 0 give 0.
		return mData.size() % 2 == 0 ? mData.size() / 2 : mData.size() / 2 + 1;
	}

	@Override
	public DSetInfo getItem(int position) {
		// Indexes the flat list by position, not by the pair shown at that row. For row 1 it
		// returns entry 1, while the row displays entries 2 and 3.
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
		 
		ViewHolder vi = null;
		DSetInfo info;
		ImageLoader.ImageListener listener;

		if (convertView == null) {
			vi = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.match_list_grid, null);

			vi.rela_1 = (RelativeLayout) convertView.findViewById(R.id.rela_1);
			vi.iv1 = (ImageView) convertView
					.findViewById(R.id.hori_view_item_iv1);
			vi.love1 = (TextView) convertView
					.findViewById(R.id.hori_view_item_love1);
			vi.pri1 = (TextView) convertView
					.findViewById(R.id.hori_view_item_comm1);

			vi.rela_2 = (RelativeLayout) convertView.findViewById(R.id.rela_2);
			vi.iv2 = (ImageView) convertView
					.findViewById(R.id.hori_view_item_iv2);
			vi.love2 = (TextView) convertView
					.findViewById(R.id.hori_view_item_love2);
			vi.pri2 = (TextView) convertView
					.findViewById(R.id.hori_view_item_comm2);

			convertView.setTag(vi);
		} else {
			vi = (ViewHolder) convertView.getTag();
		}

		// The left entry exists for every row below getCount: with 5 entries, rows run 0 to 2 and
		// 2r is at most 4, which is below 5.
		info = (DSetInfo) mData.get(position * 2);
		Logger.e(mContext, "position " + position + "   " + position * 2);

		NetImageUtil.fitViewForDisplayPart(vi.iv1, 1, 1, 2);
		listener = ImageLoader.getImageListener(vi.iv1, R.drawable.def_bg,
				R.drawable.def_bg);
		mImageLoader.get(info.thumb_url, listener);

		vi.love1.setText(" " + info.like_count);
		vi.pri1.setText(" " + info.collect_count);
		// The entry is stored on the cell and read back on click, so a recycled cell opens the
		// entry it currently shows, not one captured earlier.
		vi.rela_1.setTag(info);

		vi.rela_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DSetInfo info = (DSetInfo) v.getTag();
				Intent intent = new Intent(mContext, MatchDetails.class);
				intent.putExtra("_id", info.id);
				mContext.startActivity(intent);
			}
		});

		int next = position * 2 + 1;
		// Only an odd-sized list leaves the last row's right cell empty. With 5 entries, row 2 has
		// next = 5, which is not below 5.
		if (next < mData.size()) {
			// Visibility is set back to VISIBLE because this recycled row may have been hidden
			// while it last showed a final odd row.
			vi.rela_2.setVisibility(View.VISIBLE);
			Logger.e(mContext, "item位置 " + position + "子项    " + next);
			info = (DSetInfo) mData.get(next);

			NetImageUtil.fitViewForDisplayPart(vi.iv2, 1, 1, 2);
			listener = ImageLoader.getImageListener(vi.iv2, R.drawable.def_bg,
					R.drawable.def_bg);
			mImageLoader.get(info.thumb_url, listener);

			vi.love2.setText(" " + info.like_count);
			vi.pri2.setText(" " + info.collect_count);
			vi.rela_2.setTag(info);

			vi.rela_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DSetInfo info = (DSetInfo) v.getTag();
					Intent intent = new Intent(mContext, MatchDetails.class);
					intent.putExtra("_id", info.id);
					mContext.startActivity(intent);
				}
			});

		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the left cell keeps its
			// place in the row.
			vi.rela_2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		private ImageView iv1;
		private TextView love1;
		private TextView pri1;
		private RelativeLayout rela_1;

		private ImageView iv2;
		private TextView love2;
		private TextView pri2;
		private RelativeLayout rela_2;
	}

}
