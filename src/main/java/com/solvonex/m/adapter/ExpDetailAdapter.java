/*
 * Builds one row per detail image, showing the description text, an image, and a collect area. The
 * image is loaded from a thumbnail URL built from the entry's md5 and extension, and sized from
 * its width and height when a width is given. Tapping collect reads the stored user info. Without
 * it the login dialog opens; otherwise PrivateToAblum opens with the image id. Each image view is
 * also passed to MyActivityManager together with the context.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.LoginDialogActivity;
import com.solvonex.m.PrivateToAblum;
import com.solvonex.m.R;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.CollectDetailElementInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.NetImageUtil;

import java.util.List;

/**
 * @ClassName: ExpDetailAdapter
 * @Description:详情图片列表 数据适配器
 */
public class ExpDetailAdapter extends BaseAdapter {
    /**
     * Overwritten on each collect tap from the stored user info, so it only reflects the most
     * recent tap.
     */
    private UserInfoEntity userInfoEntity = null;
    Context mContext;
    List<CollectDetailElementInfo> mDate;
    private LayoutInflater inflater;

    public ExpDetailAdapter(Context c, List<CollectDetailElementInfo> collectList) {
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
        // A fresh row is inflated on every call and convertView is ignored, so views are never
        // recycled and the tag set below is never read back.
        View view = inflater.inflate(R.layout.exp_content_item, null);

        ViewHolder holder = new ViewHolder();
        holder.exText = (TextView) view.findViewById(R.id.exp_content_item_text_tv);
        holder.exCollectLL = (LinearLayout) view.findViewById(R.id.exp_content_item_collect_ll);
        holder.exImage = (SimpleDraweeView) view.findViewById(R.id.exp_content_item_image_iv);

        view.setTag(holder);

        final CollectDetailElementInfo cdei = mDate.get(position);
        holder.exText.setText(cdei.description);
        // A width of zero skips the resize and leaves the image view at its inflated size; the
        // image is still requested.
        if (cdei.width != 0) {
            NetImageUtil.fitViewForDisplay(holder.exImage, cdei.width, cdei.height);
        }
        String url;
        url = NetImageUtil.createThb3Url(cdei.img_md5, cdei.ext, NetImageUtil.EX_DETAIL_ITEM_MEASURE);
        holder.exImage.setImageURI(Uri.parse(url));

        holder.exCollectLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in;
                // Parsed at tap time rather than once, so a login made after the list was shown is
                // picked up. A null result sends the user to the login dialog instead.
                userInfoEntity = JSON.parseObject(LocalizationUtils.getUserInfo(mContext), UserInfoEntity.class);
                if (userInfoEntity == null) {
                    in = new Intent(mContext, LoginDialogActivity.class);
                    mContext.startActivity(in);
                } else {

                    in = new Intent(mContext, PrivateToAblum.class);
                    in.putExtra("img_id", cdei.img_id);
                    mContext.startActivity(in);
                }

            }
        });

        // Hands the image view to the shared activity manager, keyed by this adapter's context.
        MyActivityManager.getInstance().addView(mContext, holder.exImage);
        return view;
    }

    private class ViewHolder {
        TextView exText;
        LinearLayout exCollectLL;
        SimpleDraweeView exImage;
    }
}
