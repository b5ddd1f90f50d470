/*
 * Lists recommended experiences below a detail view. Each row shows a title, a description and a
 * cover loaded from a thumbnail URL built from the cover md5 and extension. Tapping a row opens
 * ExperienceViewActivity with that entry. Each cover view is also handed to MyActivityManager
 * along with the context.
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
import com.solvonex.m.ExperienceViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.utils.NetImageUtil;

import java.util.List;

/**
 * @ClassName: ExpRelatedListAdapter
 * @Description:详情推荐列表 数据适配器
 */
public class ExpRelatedListAdapter extends BaseAdapter {
    Context mContext;
    List<CollectInfo> mDate;
    private LayoutInflater inflater;

    public ExpRelatedListAdapter(Context c, List<CollectInfo> collectList) {
        mContext = c;
        mDate = collectList;

        inflater = LayoutInflater.from(mContext);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so the holder tagged
        // below is never read back.
        View view = inflater.inflate(R.layout.exp_recommend_item, null);
        ViewHolder holder = new ViewHolder();
        holder.exTitle = (TextView) view.findViewById(R.id.exp_recommend_title_tv);
        holder.exRecommendImgIV = (SimpleDraweeView) view.findViewById(R.id.exp_recommend_img_iv);
        holder.exRecommendDescribeTV = (TextView) view.findViewById(R.id.exp_recommend_describe_tv);
        view.setTag(holder);

        final CollectInfo ci = mDate.get(position);

        holder.exTitle.setText(ci.title);
        holder.exRecommendDescribeTV.setText(ci.description);
        String url;
        // Uses the same thumbnail size constant as the home feed's thumbnails, but with the
        // cover's md5 and extension.
        url = NetImageUtil.createThb2Url(ci.cover_md5, ci.cover_ext, NetImageUtil.HOME_EX_THUMB_MEASURE);
        holder.exRecommendImgIV.setImageURI(Uri.parse(url));
        // Unlike the home feed, no position is passed; the detail screen receives only the entry.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ExperienceViewActivity.class);
                intent.putExtra("collect_info", ci);
                mContext.startActivity(intent);
            }
        });
        // Hands the cover view to the shared activity manager, keyed by this adapter's context.
        MyActivityManager.getInstance().addView(mContext, holder.exRecommendImgIV);
        return view;

    }

    private class ViewHolder {
        TextView exTitle;
        SimpleDraweeView exRecommendImgIV;
        TextView exRecommendDescribeTV;
    }
}
