/*
 * Lists albums as rows with a title and image count, a like count and a strip of up to four
 * thumbnails. Tapping a row opens ExperienceViewActivity with the whole CollectInfo. The first
 * thumbnail is requested at the large album size and the rest at the small size. Slots left
 * without a thumbnail are reset to def_bg, so a recycled row does not keep the previous album's
 * pictures.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.m.ExperienceViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.ThumbInfo;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class UserAlbumAdapter extends BaseAdapter {
	Context mContext;
	List<CollectInfo> mDate;

	private ImageLoader mImageLoader;
	private LayoutInflater inflater;

	public UserAlbumAdapter(Context c, List<CollectInfo> collectList,
			ImageLoader mImageLoader) {
		super();
		this.mContext = c;
		this.mDate = collectList;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_photo_album_item, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.user_album_item_title_tv);
			holder.picLL = (LinearLayout) convertView
					.findViewById(R.id.user_album_item_picture_list_ll);
			holder.lookNumTv = (TextView) convertView
					.findViewById(R.id.user_album_item_look_num_tv);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CollectInfo ci = mDate.get(position);

		int i = 0;
		for (ThumbInfo ti : ci.thumbs) {
			// Relies on the slot ids being consecutive integers starting at
			// user_album_item_view_imv_1. The loop stops at the first id with no view, so extra
			// thumbs are ignored.
			ImageView iv = (ImageView) holder.picLL.findViewById(R.id.user_album_item_view_imv_1 + i);
			if(iv ==null)
				break;
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.def_bg, R.drawable.def_bg);
			String url = null;
			if(i ==0){
				url = NetImageUtil.createThb2Url(ti.img_md5, ti.ext, NetImageUtil.USER_ALBUM_LARGE);
			}else{
				url = NetImageUtil.createThb2Url(ti.img_md5, ti.ext, NetImageUtil.USER_ALBUM_SMALL);
			}
			this.mImageLoader.get(url, listener);
			i ++;
		}
		// i is the number of slots filled; for example, two thumbs fill slots 0 and 1, and this
		// loop resets slots 2 and 3. The layout must hold four slots for each lookup here to find
		// a view.
		for (int j = i; j < 4; j++) {
			ImageView iv = (ImageView) holder.picLL.findViewById(R.id.user_album_item_view_imv_1 + j);
			iv.setImageResource(R.drawable.def_bg);
		}
		// Uses full-width parentheses, for example Trip（12）.
		holder.titleTv.setText(ci.title + "（" + ci.img_num + "）");
		holder.lookNumTv.setText(ci.like_num);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExperienceViewActivity.class);
				// Passed as an extra, so CollectInfo must be Serializable or Parcelable.
				intent.putExtra("collect_info", ci);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView titleTv;
		LinearLayout picLL;
		TextView lookNumTv;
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

}
