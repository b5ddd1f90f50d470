/*
 * Shows an article as a list of blocks, one row per element of the given array, where each block's
 * type is "title", "words" or "img". For each row it makes visible the view that matches the block
 * type and fills it from the block's data. For "img", data is the image url: it loads through the
 * shared ImageLoader with a default drawable for loading and for errors, and a tap opens the image
 * browser on that single url.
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
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.ArticleDataInfo;
import com.solvonex.m.utils.BrowsingImageUtils;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;

public class CopyreaderRecomDetailAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private  ImageLoader mImageLoader;
	Context mContext;
	ArticleDataInfo[] mDate;
	
	public CopyreaderRecomDetailAdapter(Context c, ArticleDataInfo[] caseContentList,
			ImageLoader imageLoader){
		mContext = c;
		mDate = caseContentList;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mDate.length;
	}

	@Override
	public Object getItem(int index) {
		return mDate[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// convertView is ignored and a new row is inflated on every call, so the holder is rebuilt
		// each time and no view state carries over from another position.
		view = inflater.inflate(R.layout.recom_content_item, null);
	
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.recom_comtent_item_title_tv);
		holder.exText = (TextView) view.findViewById(R.id.recom_content_item_text_tv);
		holder.exImage = (ImageView) view.findViewById(R.id.recom_content_item_image_iv);
		
		ArticleDataInfo cdci = mDate[position];
		// type must be non-null; a type other than the three leaves all three views as the layout
		// sets them.
		if (cdci.type.equals("title")) {
			holder.title.setText(cdci.data);
			holder.title.setVisibility(View.VISIBLE);
		} else if (cdci.type.equals("words")) {
			holder.exText.setText(cdci.data);

			holder.exText.setVisibility(View.VISIBLE);
		} else if (cdci.type.equals("img")) {
			holder.exImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			NetImageUtil.fitViewForDisplay(holder.exImage, 460, 300);

			
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.exImage, R.drawable.def_bg, R.drawable.def_bg);
			// Copied into a final local so the click listener below keeps this row's url.
			final String url = cdci.data;
			mImageLoader.get(url, listener);
			holder.exImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mDate != null) {
						ArrayList<String> urlList = new ArrayList<String>();
						urlList.add(url);
						// Passes a one-element list with start index 0, so the browser opens on
						// exactly this image.
						BrowsingImageUtils.showImage(mContext, 0, urlList);
					}
				}
			});

			// Registers the image view with MyActivityManager under this row's context.
			MyActivityManager.getInstance().addView(mContext, holder.exImage);

			holder.exImage.setVisibility(View.VISIBLE);
		}
		
		
		return view;
	}
	private class ViewHolder{
		TextView title;
		TextView exText;
		ImageView exImage;
	}
}
