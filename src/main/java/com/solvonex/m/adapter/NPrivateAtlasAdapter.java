/*
 * Shows collected albums, one row per CollectInfo, with the title followed by the image count in
 * parentheses, two counters and a cover picture. Rows are recycled through a ViewHolder stored in
 * the view tag. The cover view is sized to the display width less a margin. Its picture is then
 * loaded from a URL built from the first thumbnail's md5 and extension at the large album size,
 * through the caller's ImageLoader.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.ThumbInfo;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class NPrivateAtlasAdapter extends BaseAdapter {

	private Context context;

	private List<CollectInfo> collectList;

	private ImageLoader mImageLoader;

	class ViewHolder {
		public ImageView atlasImageView;
		public TextView commentsTextView;
		public TextView loveTextView;
		public TextView nameTetxView;
	}

	public NPrivateAtlasAdapter(Context context, List<CollectInfo> collectList,
			ImageLoader mImageLoader) {
		this.context = context;
		this.mImageLoader = mImageLoader;
		this.collectList = collectList;
	}

	@Override
	public int getCount() {
		return collectList.size();
	}

	/**
	 * Returns the typed item, which getView uses instead of reading the list directly.
	 */
	@Override
	public CollectInfo getItem(int position) {
		return collectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_collection_atlas_item, null);
			viewHolder.atlasImageView = (ImageView) convertView
					.findViewById(R.id.new_collection_atlas_item_image);
			viewHolder.commentsTextView = (TextView) convertView
					.findViewById(R.id.new_collection_atlas_item_comments_num);
			viewHolder.loveTextView = (TextView) convertView
					.findViewById(R.id.new_collection_atlas_item_love_num);
			viewHolder.nameTetxView = (TextView) convertView
					.findViewById(R.id.new_collection_atlas_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CollectInfo collectInfo = getItem(position);

		// For example, a title of Trip with img_num 12 shows as Trip(12).
		String name = collectInfo.title + "(" + collectInfo.img_num + ")";
		viewHolder.nameTetxView.setText(name);
		viewHolder.commentsTextView.setText(collectInfo.thumbs_num);
		viewHolder.loveTextView.setText(collectInfo.like_num);

		// Leaves an 18 dp margin out of the full display width. On a 1080 px display where 18 dp
		// is 54 px, the image gets 1026 px, with 139 as the height argument.
		int width = JApplication.displayWidth - DensityUtil.dip2px(context, 18);
		NetImageUtil.fitViewFordip2px(viewHolder.atlasImageView, context,
				width, 139);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				viewHolder.atlasImageView,
				R.drawable.new_home_itme_userhead,
				R.drawable.new_home_itme_userhead,
				R.color.transparent_color);
		// Only the first thumb is used, so each CollectInfo must carry at least one.
		List<ThumbInfo> thumbs = collectInfo.thumbs;
		String url = NetImageUtil.createThb2Url(thumbs.get(0).img_md5,
				thumbs.get(0).ext, NetImageUtil.USER_ALBUM_LARGE);
		this.mImageLoader.get(url, listener);
		return convertView;
	}
}
