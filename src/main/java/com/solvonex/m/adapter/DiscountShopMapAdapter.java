/*
 * Fills the store list under the map, working out each store's distance from the location fix the
 * first time its row is drawn and caching it on the store. The chosen store is kept in each
 * Distributer's ischose flag. A tap clears every flag through initLocal, sets the tapped one,
 * redraws the rows and broadcasts RECEIVER_MAP_CHANGES with the position. The adapter works on the
 * caller's list directly, so the flags and cached distances stay on those objects.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.solvonex.m.R;
import com.solvonex.m.entity.Distributer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Store list under the stores map: the store's number (as on its marker), name, address and
 * distance. The chosen store's row is shown activated (ListView resets its rows' selected state).
 * Tapping a row chooses that store and sends RECEIVER_MAP_CHANGES with its position, so the map
 * highlights its marker.
 */
public class DiscountShopMapAdapter extends BaseAdapter {
	private Context mContext;
	private List<Distributer> mData;
	/**
	 * When null, no distance is computed, and a row shows an empty distance unless one is already
	 * cached.
	 */
	private AMapLocation mLocation;

	public DiscountShopMapAdapter(Context context, List<Distributer> distributers, AMapLocation location) {
		this.mContext = context;
		this.mData = distributers;
		this.mLocation = location;
	}

	/**
	 * Clears the choice from every store.
	 */
	public void initLocal() {
		// Row clicks call this first, so at most one store is chosen at a time.
		for (Distributer buter : mData) {
			buter.ischose = false;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_shop_address_item, parent, false);
			holder = new ViewHolder();
			holder.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Distributer buter = mData.get(position);
		// Numbered from 1, like the map markers.
		holder.tv_local.setText(String.valueOf(position + 1));
		holder.tv_title.setText(buter.name);
		holder.tv_address.setText(buter.address);
		// The distance is cached on the Distributer, so it is worked out once per store and keeps
		// the value from the fix in use at that time.
		if (buter.distance == null && mLocation != null) {
			buter.distance = distanceTo(buter);
		}
		holder.tv_distance.setText(buter.distance == null ? "" : buter.distance);
		// Activated state, not selected state, marks the choice, so it survives ListView resetting
		// its rows.
		convertView.setActivated(buter.ischose);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLocal();
				// Each getView call replaces the row's listener, so a recycled row always acts on
				// the position it was last bound to.
				mData.get(position).ischose = true;
				notifyDataSetChanged();
				Intent intent = new Intent("RECEIVER_MAP_CHANGES");
				intent.putExtra("position", position);
				mContext.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	/**
	 * Straight-line distance from the location fix, over 1000 m in km with one decimal (rounded
	 * half up), otherwise in m, as DiscountShopListActivity writes it.
	 */
	private String distanceTo(Distributer buter) {
		LatLng myposi = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
		// latitude and longitude are strings parsed with Double.valueOf; a non-numeric value
		// throws NumberFormatException.
		LatLng latLng = new LatLng(Double.valueOf(buter.latitude), Double.valueOf(buter.longitude));
		float distan = AMapUtils.calculateLineDistance(myposi, latLng);
		DecimalFormat f = new DecimalFormat("#,##0.0");
		f.setRoundingMode(RoundingMode.HALF_UP);
		// 1234.5 m gives 1.2km, because 1.2345 rounds half up to one decimal; the pattern also
		// groups thousands, e.g. 12,345.0km. 850.0 m, or exactly 1000.0 m, stays in metres as
		// String.valueOf output, e.g. 850.0m.
		return distan > 1000 ? f.format(distan / 1000) + "km" : String.valueOf(distan) + "m";
	}

	private class ViewHolder {
		TextView tv_local;
		TextView tv_title;
		TextView tv_address;
		TextView tv_distance;
	}
}
