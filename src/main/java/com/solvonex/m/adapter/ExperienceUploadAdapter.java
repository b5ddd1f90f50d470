/*
 * Serves two grids, chosen by the type flag passed to the constructor. In picture mode it shows
 * data's images with the last entry as an "add picture" cell. Each picture comes from
 * ImageDownloader or PicUtil and is cached in the bitmaps array by position. In label mode it
 * shows the TidName entries as ExperienceView labels and uses oldPosition to keep at most one
 * ordinary label selected. Both modes report to the same OnClickSelectPicListener: onClick for the
 * add cell, createLable for the add-label entry.
 */
package com.solvonex.m.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvonex.m.PictureViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.TidName;
import com.solvonex.m.utils.ImageDownloader;
import com.solvonex.m.utils.ImgCallBack;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.PicUtil;
import com.solvonex.m.widget.ExperienceView;

import java.util.List;

@SuppressLint("NewApi")
public class ExperienceUploadAdapter extends BaseAdapter {
    /* 帖子图片数据集合 */
    private List<String> data;
    private List<TidName> list;
    private ImageDownloader imageDownloader;
    Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Decoded pictures by position, so a rebind does not load again; only created in picture mode.
     */
    public Bitmap[] bitmaps;
    /* 选择图片接口实例 */
    private OnClickSelectPicListener mSlctPicListener = null;
    public PicUtil util;
    private boolean type = true; // true 图片选择  false 分类选择(属性选择)

    /**
     * Index of the currently selected ordinary label, -1 until one is seen; it lets a new choice
     * clear the previous one.
     */
    private int oldPosition = -1;

    /**
     * In label mode bitmaps and util stay null, and only list is read.
     */
    public ExperienceUploadAdapter(Context context, List<TidName> list, List<String> data, boolean type) {
        this.type = type;
        this.list = list;
        this.data = data;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.imageDownloader = ImageDownloader.getInstance(context);
        if (type) {
            this.bitmaps = new Bitmap[data.size()];
            this.util = new PicUtil(context);
        }
    }

    @Override
    public int getCount() {
        // Picture mode counts data, label mode counts list.
        return type ? data.size() : list.size();
    }

    @Override
    public Object getItem(int position) {
        return type ? data.get(position) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final int index = position;
        ViewHolder viewHolder = null;
        // The last position always gets a freshly inflated cell rather than a reused one.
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
        if (type) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.textView.setVisibility(View.GONE);
            NetImageUtil.fitViewForDisplayPart1(viewHolder.imageView, dp2px(10), 4);
            String imageUrl = (String) getItem(position);
            if (position == getCount() - 1) {
                viewHolder.imageView.setImageResource(R.drawable.azq_btn_select_pic);
            } else {

                // A cached bitmap is shown directly; only a missing slot starts a load.
                if (bitmaps[position] == null) {
                    // Strings longer than 4 characters that begin with http go to ImageDownloader,
                    // whose return value is cached; any other string goes to PicUtil, which fills
                    // the slot through ImgClallBackLisner.
                    if (imageUrl.length() > 4
                            && imageUrl.substring(0, 4).equals("http")) {

                        bitmaps[position] = imageDownloader.download(
                                imageUrl, viewHolder.imageView);
                    } else {
                        util.imgExcute(viewHolder.imageView,
                                new ImgClallBackLisner(position), imageUrl);
                    }
                } else {
                    viewHolder.imageView.setImageBitmap(bitmaps[position]);
                }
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
                        // The viewer reads its list and start index from static JApplication
                        // fields, and mContext must be an Activity for the cast below.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        /* 设置图片数据源 */
                        JApplication.pictrueList = data;
                        /* 设置当前选择查看的图片 */
                        JApplication.pictrueSelectIdx = position;
                        ((Activity) mContext).startActivity(intent);
                    }
                }
            });
        } else {
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.GONE);
            final TidName tidName = (TidName) getItem(position);
            viewHolder.textView.setText(tidName.name);
            // The tag holds customFlag as a Boolean, which the click handler reads back through
            // its string form.
            viewHolder.textView.setTag(tidName.customFlag);
            viewHolder.textView.setOnClickFla(tidName.selected);
            // Binding a selected label without customFlag records it as the current selection, so
            // the last such label bound wins.
            if(!tidName.customFlag && tidName.selected){
                oldPosition = position;
            }
            if (tidName.custom) {
                viewHolder.textView.setBackgroundResource(R.drawable.experience_view_add);
            }
            viewHolder.textView.setExperienceViewOnClickListener(new ExperienceView.ExperienceViewOnClickListener() {
                @Override
                public void experienceViewOnClick(View view) {
                    // An entry with both customFlag and custom asks the listener to create a
                    // label, so the listener must be set before it is tapped.
                    if (tidName.customFlag && tidName.custom) {
                        mSlctPicListener.createLable();
                    } else {
                        tidName.selected = !tidName.selected;
                        // E.g. ordinary labels 0 and 2 with 0 selected: tapping 2 selects it,
                        // clears 0 and sets oldPosition to 2; tapping 2 again only deselects it
                        // and oldPosition stays 2.
                        if(!tidName.customFlag && ! Boolean.valueOf(String.valueOf(view.getTag())) && index != oldPosition) {
                            if(oldPosition != -1) {
                                list.get(oldPosition).selected = false;
                            }
                            oldPosition = index;
                        }
                        // Rebinding redraws every label with its new selected state.
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The cache is replaced with an empty one sized to the current data, so after any change
        // every picture loads again.
        if (type) {
            this.bitmaps = new Bitmap[data.size()];
        }
    }

    class ViewHolder {
        ImageView imageView;
        ImageView deleteImageView;
        ExperienceView textView;
    }

    /**
     * Stores the decoded bitmap at the position it was created for and shows it on the view
     * PicUtil passes back.
     */
    public class ImgClallBackLisner implements ImgCallBack {

        int num;

        public ImgClallBackLisner(int num) {
            this.num = num;
        }

        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            bitmaps[num] = bitmap;
            imageView.setImageBitmap(bitmap);
        }
    }

    /* 设置选择图片接口回调实例 */
    public void setOnCLickSlctPicListener(OnClickSelectPicListener listener) {
        mSlctPicListener = listener;
    }

    /* 点击选择图片接口 */
    public interface OnClickSelectPicListener {
        public void onClick();

        public void createLable();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
