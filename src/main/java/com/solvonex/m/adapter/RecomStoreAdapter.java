/*
 * Binds a list of stores to grid cells through the view-holder pattern: getView inflates a cell
 * once, caches its four child views in a ViewHolder tag, and fills them from the store at that
 * position on every call. The first photo goes through the shared ImageLoader. distanceTo is
 * called only when the static JApplication.aMapLocation fix and both store coordinates are
 * present. The caller's list is held, not copied, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.solvonex.m.R;
import com.solvonex.m.StoreDetailsActivity;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.NewStoreInfoEntity;
import com.solvonex.m.volley.ImageLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Store grid cells: first photo, name, category and, once a location fix exists, the distance.
 * Tapping a cell opens StoreDetailsActivity for that store.
 */
public class RecomStoreAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewStoreInfoEntity> mData;
	private ImageLoader mImageLoader;

	public RecomStoreAdapter(Context context, List<NewStoreInfoEntity> stores, ImageLoader imageLoader) {
		this.mContext = context;
		this.mData = stores;
		this.mImageLoader = imageLoader;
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
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled cell is available; otherwise the holder stored in
		// its tag spares four findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recom_home_store_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.recom_home_store_iv);
			holder.title = (TextView) convertView.findViewById(R.id.recom_home_store_title_tv);
			holder.category = (TextView) convertView.findViewById(R.id.recom_home_store_category_tv);
			holder.distance = (TextView) convertView.findViewById(R.id.recom_home_store_diatance_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewStoreInfoEntity store = mData.get(position);
		holder.title.setText(store.getName());
		holder.category.setText(store.getCategory());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
				R.drawable.def_bg, R.drawable.def_bg);
		// The else branch matters because a recycled cell still shows the previous store's image;
		// a null or empty photo list falls back to def_bg.
		if (store.getPhoto() != null && store.getPhoto().size() > 0) {
			mImageLoader.get(store.getPhoto().get(0), listener);
		} else {
			holder.image.setImageResource(R.drawable.def_bg);
		}
		// 有定位信息时显示与店铺的距离
		if (JApplication.aMapLocation != null && store.getLatitude() != null && store.getLongitude() != null) {
			holder.distance.setText(distanceTo(store));
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			// Hiding in the else branch keeps a recycled cell from showing another store's
			// distance. The non-null checks above also keep Double.valueOf in distanceTo from
			// receiving null.
			holder.distance.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a tap opens the store now shown in the cell, not
		// the one the recycled cell first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoreDetailsActivity.class);
				intent.putExtra("_id", store.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Straight-line distance from the location fix, over 1000 m in km with one decimal (rounded
	 * half up), otherwise in m.
	 */
	private String distanceTo(NewStoreInfoEntity store) {
		LatLng myposi = new LatLng(JApplication.aMapLocation.getLatitude(), JApplication.aMapLocation.getLongitude());
		// The store's string coordinates are parsed here; calculateLineDistance returns metres as
		// a float.
		LatLng latLng = new LatLng(Double.valueOf(store.getLatitude()), Double.valueOf(store.getLongitude()));
		float distan = AMapUtils.calculateLineDistance(myposi, latLng);
		DecimalFormat f = new DecimalFormat("#,##0.0");
		f.setRoundingMode(RoundingMode.HALF_UP);
		// Worked examples: 2345 m gives 2.345 and prints "2.3km". Exactly 1000 m is not over the
		// threshold and prints "1000.0m", since String.valueOf keeps the float's decimals.
		return distan > 1000 ? f.format(distan / 1000) + "km" : String.valueOf(distan) + "m";
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
		TextView category;
		TextView distance;
	}
}
