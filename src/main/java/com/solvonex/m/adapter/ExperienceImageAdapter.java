/*
 * Shows a post's picture list as grid cells, using the last entry of the list as an "add picture"
 * cell instead of an image. Each other cell is filled through the shared ImageLoader given to the
 * constructor. Tapping the add cell calls the OnClickSelectPicListener, if one is set. Tapping a
 * picture writes the list and the tapped index into static JApplication fields and then opens
 * PictureViewActivity, which reads them from there.
 */
package com.solvonex.m.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvonex.m.PictureViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.ImageDownloader;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.PicUtil;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.ExperienceView;

import java.util.List;

@SuppressLint("NewApi")
public class ExperienceImageAdapter extends BaseAdapter {
    /* 帖子图片数据集合 */
    private List<String> data;
    private ImageDownloader imageDownloader;
    Context mContext;
    private LayoutInflater layoutInflater;
    /* 选择图片接口实例 */
    private OnClickSelectPicListener mSlctPicListener = null;
    /**
     * Shared loader supplied by the caller; every cell except the last fetches its string through
     * it.
     */
    private ImageLoader mImageLoader;
    public PicUtil util;

    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller's later changes
     * appear after notifyDataSetChanged.
     */
    public ExperienceImageAdapter(Context context, List<String> data, ImageLoader imageLoader) {
        this.data = data;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.mImageLoader = imageLoader;
        this.util = new PicUtil(context);
    }

    @Override
    public int getCount() {
        // Counts the add cell too, e.g. three pictures plus the add entry give 4 cells; an empty
        // list gives 0, so no cell shows the add button.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final int index = position;
        ViewHolder viewHolder = null;
        // The last position always inflates a fresh cell instead of reusing convertView, and every
        // newly built cell stores its ViewHolder as its tag for later reuse.
        if (convertView == null || position == getCount() - 1) {
            convertView = layoutInflater.inflate(R.layout.experience_lable_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (ExperienceView) convertView.findViewById(R.id.experience_lable_item_txt);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.experience_lable_item_image);
            viewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.experience_lable_item_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is reset on every bind because a reused cell may come from any earlier
        // position; this adapter never shows the text label.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        viewHolder.textView.setVisibility(View.GONE);
        NetImageUtil.fitViewForDisplayPart1(viewHolder.imageView, dp2px(10), 4);
        String imageUrl = (String) getItem(position);
        if (position == getCount() - 1) {
            // The add cell's string is never loaded; the fixed select-picture drawable is shown
            // instead.
            viewHolder.imageView.setImageResource(R.drawable.azq_btn_select_pic);
        } else {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                    viewHolder.imageView, R.drawable.def_bg,
                    R.drawable.def_bg, R.color.browse_image_bg_color);
            // def_bg is passed for both drawable arguments of the listener, and the result is
            // applied to this cell's ImageView.
            mImageLoader.get(imageUrl, listener);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* 如果是最后一个“+”时，点击是选择图片 */
                if (index == getCount() - 1) {
                    if (mSlctPicListener != null) {
                        mSlctPicListener.onClick();
                    }
                } else {
                    /* 跳转到图片查看Activity */
                    Intent intent = new Intent(mContext, PictureViewActivity.class);
                    // The viewer gets its list and start index from static JApplication fields,
                    // not from intent extras, so both are set before startActivity; mContext must
                    // be an Activity for the cast.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    /* 设置图片数据源 */
                    JApplication.pictrueList = data;
                    /* 设置当前选择查看的图片 */
                    JApplication.pictrueSelectIdx = position;
                    ((Activity) mContext).startActivity(intent);
                }
            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the cell's three child views and is stored as the cell's tag, so a reused cell skips
     * the findViewById lookups.
     */
    class ViewHolder {
        ImageView imageView;
        ImageView deleteImageView;
        ExperienceView textView;
    }

    /* 设置选择图片接口回调实例 */
    public void setOnCLickSlctPicListener(OnClickSelectPicListener listener) {
        mSlctPicListener = listener;
    }

    /* 点击选择图片接口 */
    public interface OnClickSelectPicListener {
        public void onClick();
    }

    /**
     * Scales dp by the screen density and truncates, e.g. 10 dp at density 1.5 gives 15 px, and 3
     * dp at 1.5 gives 4.5, cut to 4.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
