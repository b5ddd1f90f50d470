/*
 * Renders the experience-sharing feed. Each row shows a title, the author's avatar, name and role,
 * comment, like and view counts, up to four tag chips and a strip of thumbnails. Images come
 * through an ImageLoader whose cache reads and writes the LruCache supplied by the caller, and its
 * request queue is created once and shared by every instance. Tags whose ids were given to setTags
 * are highlighted, and tag taps go to the listener from setOnClickTagListener. Row taps open
 * ExperienceViewActivity, and taps on the author's avatar, name or role open NewPerCenterActivity.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.ExperienceViewActivity;
import com.solvonex.m.NewPerCenterActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.TagInfo;
import com.solvonex.m.entity.ThumbInfo;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ExpListAdapter
 * @Description:经验分享首页  数据适配器
 */
public class ExpListAdapter extends BaseAdapter {
    /**
     * Called on every tag tap without a null check, so it must be set through
     * setOnClickTagListener before any tag can be tapped.
     */
    private OnClickTagListener mOnClickTagListener;
    /**
     * Tag ids to highlight, replaced by setTags. A chip is highlighted when its tid is in this
     * list.
     */
    ArrayList<String> tagList = new ArrayList<String>();
    Context mContext;
    List<CollectInfo> mDate;
    /**
     * Owned by the caller and read and written through BitmapCache, so adapters given the same
     * cache share loaded bitmaps.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private LayoutInflater inflater;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    /**
     * One queue for all instances, created lazily from the application context rather than from
     * the adapter's own context.
     */
    private static RequestQueue sQueue;

    /**
     * Synchronized so two adapters built at the same moment cannot each create a queue and
     * overwrite the other's.
     */
    private static synchronized RequestQueue getSharedQueue(Context c) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return sQueue;
    }

    public ExpListAdapter(Context c, List<CollectInfo> collectList, LruCache<String, Bitmap> memoryCache) {
        mContext = c;
        mDate = collectList;
        mMemoryCache = memoryCache;
        // All adapter instances share one Volley request queue. Loaded bitmaps go into the
        // memory cache passed in by the caller.
        mQueue = getSharedQueue(mContext);
        // A new loader is created for each adapter, but every loader uses the shared queue and the
        // caller's cache.
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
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

        // Inflates a new row on each call and ignores convertView, so the tag chips and thumbnail
        // bindings start from the freshly inflated layout for every row.
        View view = inflater.inflate(R.layout.home_experience_item, null);
        ViewHolder holder = new ViewHolder();
        holder.exTitle = (TextView) view.findViewById(R.id.home_ex_title_tv);
        holder.exTagLL = (LinearLayout) view.findViewById(R.id.home_ex_tag_ll);
        holder.exPictureLL = (LinearLayout) view.findViewById(R.id.home_ex_picture_list_ll);
        holder.exUersAvatarIV = (ImageView) view.findViewById(R.id.home_ex_uers_avatar_iv);
        holder.exUersNameTV = (TextView) view.findViewById(R.id.home_ex_uers_name_tv);
        holder.exUersRoleNameTV = (TextView) view.findViewById(R.id.home_ex_uers_role_name_tv);
        holder.exCommentNumIV = (TextView) view.findViewById(R.id.home_ex_comment_num_tv);
        holder.exLikeNumIV = (TextView) view.findViewById(R.id.home_ex_like_num_tv);
        holder.exLookNumIV = (TextView) view.findViewById(R.id.home_ex_look_num_tv);


        view.setTag(holder);

        final CollectInfo ci = mDate.get(position);

        holder.exTitle.setText(ci.title);

        // Cleared before the request so the view does not show an earlier bitmap while the loader
        // answers.
        holder.exUersAvatarIV.setImageBitmap(null);
        ImageLoader.ImageListener
                listener = ImageLoader.getImageListener(holder.exUersAvatarIV, R.drawable.def_bg, R.drawable.def_bg);
        mImageLoader.get(ci.userinfo.avatar, listener);


        holder.exUersNameTV.setText(ci.userinfo.nick);
        holder.exUersRoleNameTV.setText(ci.userinfo.role_name);
        holder.exCommentNumIV.setText(ci.cmt_num);
        holder.exLikeNumIV.setText(ci.like_num);
        holder.exLookNumIV.setText(ci.viewCount);

        holder.exTagLL.removeAllViews();
        int tagCount = 0;
        // The check runs before each chip is added, so at most four chips appear: counts 0 to 3
        // pass, and the fifth tag meets 4 > 3 and stops the loop.
        for (final TagInfo ti : ci.tags) {
            if (tagCount > 3) {
                break;
            }
            TextView tagTV = new TextView(mContext);
            tagTV.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 循环滚动
            tagTV.setMarqueeRepeatLimit(10); // 滚动10次
            tagTV.setSingleLine(true); // 单行模式
            tagTV.setFocusable(true); // 允许获取焦点
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins, padding and the marquee settings below use raw pixel values, not dp.
            lp.setMargins(5, 0, 5, 0);
            tagTV.setLayoutParams(lp);
            tagTV.setHeight((int) mContext.getResources().getDimension(R.dimen.tag_height));
            tagTV.setTextColor(mContext.getResources().getColor(R.color.tag_text));
            tagTV.setText("#" + ti.tagname);
            tagTV.setGravity(Gravity.CENTER);
            tagTV.setBackgroundResource(R.drawable.new_home_item_lable_bg);
            tagTV.setMaxLines(1);
            tagTV.setPadding(15, 0, 15, 0);

            // A highlighted tag gets white text and the xiankuang2 background. Others keep the
            // tag_text colour and the default background set above.
            if (tagList.contains(ti.tid)) {
                tagTV.setTextColor(mContext.getResources().getColor(R.color.white));
                tagTV.setBackgroundResource(R.drawable.xiankuang2);
            } else {
                tagTV.setBackgroundResource(R.drawable.new_home_item_lable_bg);
            }
            tagTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickTagListener.onClick(ti);
                }
            });
            holder.exTagLL.addView(tagTV);
            tagCount++;
        }

        // Each thumbnail view is found by adding i to the first thumbnail id, which requires the
        // layout's thumbnail ids to be consecutive. The loop stops at the first id with no
        // matching view, so thumbs beyond the views in the layout are not shown.
        int i = 0;
        for (final ThumbInfo ti : ci.thumbs) {
            ImageView iv = (ImageView) holder.exPictureLL.findViewById(R.id.home_experience_item_picture_thumb_0 + i);
            if (iv == null) {
                break;
            }
            iv.setImageBitmap(null);
            NetImageUtil.fitViewForDisplayPart(iv, 180, 210, 3);
            // The listener variable is reused, but each thumbnail gets its own listener bound to
            // its own view.
            listener = ImageLoader.getImageListener(iv, R.drawable.def_bg, R.drawable.def_bg);
            String url;
            // The URL is built from the thumb's md5 and extension at the HOME_EX_THUMB_MEASURE
            // size.
            url = NetImageUtil.createThb2Url(ti.img_md5, ti.ext, NetImageUtil.HOME_EX_THUMB_MEASURE);
            mImageLoader.get(url, listener);
            i++;
        }
        // Passes both the clicked position and the whole entry to the detail screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.e(mContext, "position" + position);
                Intent intent = new Intent(mContext, ExperienceViewActivity.class);
                intent.putExtra("clickPosition", position);
                intent.putExtra("collect_info", ci);
                mContext.startActivity(intent);


            }
        });
        // The avatar, name and role each open the same profile screen with the entry's user info.
        holder.exUersAvatarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewPerCenterActivity.class);
                intent.putExtra("user_info", ci.userinfo);
                mContext.startActivity(intent);
            }
        });

        holder.exUersNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewPerCenterActivity.class);
                intent.putExtra("user_info", ci.userinfo);
                mContext.startActivity(intent);
            }
        });
        holder.exUersRoleNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewPerCenterActivity.class);
                intent.putExtra("user_info", ci.userinfo);
                mContext.startActivity(intent);
            }
        });
        return view;

    }

    /**
     * A null argument leaves the highlight list as it is. Otherwise the list is replaced by the
     * comma-separated ids, e.g. "3,7" highlights tags whose tid is "3" or "7". Rows already on
     * screen change only when they are bound again.
     */
    public void setTags(String tags) {

        if (tags != null) {
            String[] tagsArray = tags.split(",");
            tagList.clear();
            for (String tag : tagsArray) {
                tagList.add(tag);
            }
        }
    }

    public void setOnClickTagListener(OnClickTagListener click_tag) {
        mOnClickTagListener = click_tag;
    }

    /**
     * Adapts the caller's LruCache to the loader's cache interface. As an inner class it uses the
     * owning adapter's mMemoryCache, keyed by URL.
     */
    public class BitmapCache implements ImageLoader.ImageCache {

        @Override
        public Bitmap getBitmap(String url) {
            return mMemoryCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mMemoryCache.put(url, bitmap);
        }

    }

    private class ViewHolder {
        LinearLayout exTagLL;
        LinearLayout exPictureLL;
        TextView exTitle;
        ImageView exUersAvatarIV;
        TextView exUersNameTV;
        TextView exUersRoleNameTV;
        TextView exCommentNumIV;
        TextView exLikeNumIV;
        TextView exLookNumIV;
    }

    /**
     * Receives the info of the tapped tag chip.
     */
    public interface OnClickTagListener {
        public void onClick(TagInfo tag_info);
    }
}
