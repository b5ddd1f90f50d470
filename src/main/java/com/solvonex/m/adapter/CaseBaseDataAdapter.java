package com.solvonex.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.entity.BaseInfo;

import java.util.List;

/**
 * Cells of a case filter pull-down menu, one BaseInfo name each. The cell at selectedIndex (the
 * current choice) is shown selected. Taps go to the GridView's item click listener.
 */
public class CaseBaseDataAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BaseInfo> mData;
	private int selectedIndex;

	public CaseBaseDataAdapter(Context context, List<BaseInfo> baseInfos, int selectedIndex) {
		this.inflater = LayoutInflater.from(context);
		this.mData = baseInfos;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_pull_down_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.filter_pull_down_item_butt);
		tv.setText(mData.get(position).name);
		tv.setSelected(position == selectedIndex);
		return convertView;
	}
}
