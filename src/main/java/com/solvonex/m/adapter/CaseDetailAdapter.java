/*
 * Shows the content blocks of one case as list rows, each with a description and one remote image.
 * The image loads into a Fresco SimpleDraweeView from a URL that NetImageUtil builds out of the
 * block's md5 and extension. Every getView call inflates a fresh row, hides the collect area, and
 * registers the image view with MyActivityManager under the adapter's context.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.R;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.CaseDetailEntity.CaseDetailInfo.CaseDetailViewInfo.CaseDetailContentInfo;
import com.solvonex.m.utils.NetImageUtil;

import java.util.List;

/**
 * case信息
 */
public class CaseDetailAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	Context mContext;
	List<CaseDetailContentInfo> mDate;
	
	public CaseDetailAdapter(Context c, List<CaseDetailContentInfo> caseContentList) {
		mContext = c;
		mDate = caseContentList;
		inflater = LayoutInflater.from(mContext);
	}
	
	public int getCount() {
		return mDate.size();
	}

	public Object getItem(int position) {
		return mDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder
	{
		TextView exText;
		LinearLayout exCollectLL;
		SimpleDraweeView exImage;
	}
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		View view = inflater.inflate(R.layout.exp_content_item, null);
		ViewHolder holder = new ViewHolder();
		holder.exText = (TextView) view.findViewById(R.id.exp_content_item_text_tv);
		holder.exCollectLL = (LinearLayout) view.findViewById(R.id.exp_content_item_collect_ll);
		// These rows never offer collecting, so that part of the exp_content_item layout is hidden
		// on each inflate.
		holder.exCollectLL.setVisibility(View.GONE);
		holder.exImage = (SimpleDraweeView) view.findViewById(R.id.exp_content_item_image_iv);
		view.setTag(holder);
		final CaseDetailContentInfo cdci = mDate.get(position);
		//设置内容文本
		holder.exText.setText(cdci.description);
		//图片设置
		
		holder.exImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		//根据屏幕尺寸适配图片
		NetImageUtil.fitViewForDisplay(holder.exImage, 460, 460);
		
		// The URL depends only on image_md5, image_ext and the fixed EX_DETAIL_ITEM_MEASURE size,
		// so blocks with the same image get the same URL.
		String url = NetImageUtil.createThb3Url(cdci.image_md5, cdci.image_ext, NetImageUtil.EX_DETAIL_ITEM_MEASURE);
		holder.exImage.setImageURI(Uri.parse(url));
		
		//添加view，处理内存限制问题
		MyActivityManager.getInstance().addView(mContext, holder.exImage);
		
		return view;
	}

}
