/*
 * Lists DSetInfo entries as rows that show each entry's like count and collect count, each
 * prefixed with a space. Every getView call inflates a new row and fills a holder stored as its
 * tag; convertView is not reused.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.entity.DSetInfo;
import com.solvonex.m.utils.Logger;

import java.util.List;

public class MatchDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<DSetInfo> mData;

	public MatchDetailAdapter(Context c, List<DSetInfo> dataList) {
		this.mData = dataList;
		this.mContext = c;
		// Logs the list size. The list must be non-null because size is read here.
		Logger.e("MatchDetailAdapter", " size : " + mData.size());
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DSetInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		ViewHolder vi = new ViewHolder();
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.hori_view_item, null);

		vi.love = (TextView) mView.findViewById(R.id.hori_view_item_love);
		vi.pri = (TextView) mView.findViewById(R.id.hori_view_item_comm);
		mView.setTag(vi);
		
		DSetInfo info = (DSetInfo) mData.get(position);
		 
		// Counts are shown with a leading space, so a like count of 12 appears as " 12".
		vi.love.setText(" " + info.like_count);
		vi.pri.setText(" " + info.collect_count);

		return mView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView love;
		private TextView pri;
	}
}
