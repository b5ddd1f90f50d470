/*
 * Lists the cases recommended on a case detail page, each row showing a name, a description and a
 * cover thumbnail. The thumbnail URL is built with the same NetImageUtil call and size as in the
 * main case list. Tapping a row turns the CaseRecomment into a CaseInfo and starts
 * CaseViewActivity, so one case opens another the same way the case list does.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.CaseViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.CaseDetailEntity.CaseDetailInfo.CaseRecomment;
import com.solvonex.m.entity.CaseInfo;
import com.solvonex.m.utils.NetImageUtil;

import java.util.List;

/**
 * case详情推荐列表
 */
public class CaseRelatedListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	Context mContext;
	List<CaseRecomment> mDate;
	
	public CaseRelatedListAdapter(Context c, List<CaseRecomment> caseRecomment) {
		mContext = c;
		mDate = caseRecomment;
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

	private class ViewHolder {
		TextView exTitle;
		SimpleDraweeView exRecommendImgIV;
		TextView exRecommendDescribeTV;
	}
	
	public View getView(int position, View convertView, ViewGroup arg2) {

		View view = null;
		ViewHolder holder = null;
		
		// A fresh row is inflated on every call and convertView is not reused; the holder set as
		// the tag is never read back here.
		view = inflater.inflate(R.layout.exp_recommend_item, null);
		holder = new ViewHolder();
		holder.exTitle = (TextView) view.findViewById(R.id.exp_recommend_title_tv);
		holder.exRecommendImgIV = (SimpleDraweeView) view.findViewById(R.id.exp_recommend_img_iv);
		holder.exRecommendDescribeTV = (TextView) view.findViewById(R.id.exp_recommend_describe_tv);
		view.setTag(holder);

		final CaseRecomment ci = mDate.get(position);
		holder.exTitle.setText(ci.name);
		holder.exRecommendDescribeTV.setText(ci.description);
		
		String url = NetImageUtil.createThb2Url(ci.cover_md5, ci.cover_ext, NetImageUtil.HOME_EX_THUMB_MEASURE);
		
		holder.exRecommendImgIV.setImageURI(Uri.parse(url));
		
 		//跳转设置
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,CaseViewActivity.class);
				// CaseViewActivity gets a CaseInfo built from the recommendation's id, name,
				// description and cover fields, the same case_info extra that CaseListAdapter
				// sends.
				CaseInfo caseInfo = new CaseInfo();
				caseInfo.id = ci.id;
				caseInfo.name = ci.name;
				caseInfo.description = ci.description;
				caseInfo.cover_md5 = ci.cover_md5;
				caseInfo.cover_ext = ci.cover_ext;
				intent.putExtra("case_info", caseInfo);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	

}
