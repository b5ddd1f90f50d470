/*
 * Loads one set's details by the id passed in the intent, fills the header, user, model, tag and
 * item views, then requests its comments and related sets. Control flows from onCreateBody to
 * requestBaseInfo, whose success stores mDGetSetInfo and only then starts requestComm and
 * requestRelaMatch, since both need fields from that record. Click handlers do nothing while
 * mDGetSetInfo is still null; the like and collect toggles change it locally, redraw, then post to
 * the server. Related sets page further when the scroll view is released at its bottom and the
 * last response set have_next. All requests and images share one Volley queue, which onDestroy
 * stops.
 */
package com.solvonex.m;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.im.view.CircleImageView;
import com.solvonex.m.adapter.DMatchCommAdapter;
import com.solvonex.m.adapter.MatchDetailRelaAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.DGetSetInfo;
import com.solvonex.m.entity.DMatchListEntity;
import com.solvonex.m.entity.DSetInfo;
import com.solvonex.m.entity.DSetInfoEntity;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NCommentListEntity;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.entity.TidName;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.NoScrollListView;

import java.util.HashMap;
import java.util.List;

/**
 * Description :
 * 搭配-单品详情
 * 此页面id为mDGetSetInfo.id
 */
public class MatchDetails extends BaseActivity implements View.OnClickListener {

    private ImageView iv_creat_match;
    private LinearLayout lin_tags;

    private LinearLayout hori_scroll_view_lin;

    private CircleImageView user_avatar_iv;
    private TextView user_name_tv;
    private TextView uers_time_tv;
    private TextView uers_role_name_tv;
    private TextView user_area_tv;
    private TextView user_title_tv;
    private TextView user_sub_title_tv;
    private TextView match_model_title;
    private TextView match_model_sub_title;
    private TextView sculpt_list_biaoti;

    private NoScrollListView no_scroll_list_view;
    private NoScrollListView no_scroll_grid_view;
    /**
     * Holds the latest comment page; it is replaced wholesale on each comment response, never
     * appended to.
     */
    private List<NCommentListInfo> commList;

    private DMatchCommAdapter priListAdapter;

    private TextView rela_love_tv;

    private ScrollView scroll_view;
    private TextView rela_bott_collect;
    private TextView rela_bott_comm;
    private RelativeLayout match_model;
    private RelativeLayout rela_love;
    private RelativeLayout rela_share;
    private TextView match_model_biaoti;

    private ImageView iv_head;
    private ImageView rela_love_iv;
    private ImageView rela_share_iv;
    private ImageView match_model_icon;

    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    /**
     * Null until the first successful base-info response; onClick checks it so clicks made before
     * loading do nothing.
     */
    private DGetSetInfo mDGetSetInfo;

    private MatchDetailRelaAdapter relaMatchAdapter;

    /**
     * The same list object the related-set adapter was built on, so later pages are added here in
     * place and the adapter sees them.
     */
    private List<DSetInfo> relaMatchList;

    /**
     * Overwritten by every related-set response; the bottom-of-scroll handler requests another
     * page only while it is true.
     */
    private boolean have_next;
    /**
     * Starts at 1 for the first related-set request and is incremented before each further
     * request, so the first extra load asks for page 2.
     */
    private int mPage = 1;

    /**
     * Taken from the "_id" intent extra; if the extra is absent it stays null and is still passed
     * to requestBaseInfo.
     */
    private String _id;

    /**
     * Set by the field initializer to this activity, so it is usable wherever a Context or an
     * Activity cast is needed.
     */
    private Context mContext = this;
    //手指移动事件计数，用于松手时判断是否滑动到底部
    int index = 0;

    /**
     * Passed to the comment adapter; onClick puts the same literal into the comment-list intent.
     */
    private String mainstr = "poly";

    @Override
    public int contentViewID() {
        // Returns the layout resource the base class uses as this screen's content.
        return R.layout.activity_match_details;
    }

    @Override
    public void initView() {
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_creat_match = (ImageView) findViewById(R.id.iv_creat_match);
        rela_love_iv = (ImageView) findViewById(R.id.rela_love_iv);
        rela_share_iv = (ImageView) findViewById(R.id.rela_share_iv);
        match_model_icon = (ImageView) findViewById(R.id.match_model_icon);

        user_avatar_iv = (CircleImageView) findViewById(R.id.user_avatar_iv);
        rela_love_tv = (TextView) findViewById(R.id.rela_love_tv);
        // titleText is inherited, not declared here; onCreateBody sets its text.
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        uers_role_name_tv = (TextView) findViewById(R.id.uers_role_name_tv);

        rela_love = (RelativeLayout) findViewById(R.id.rela_love);
        rela_share = (RelativeLayout) findViewById(R.id.rela_share);
        match_model = (RelativeLayout) findViewById(R.id.match_model);

        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        uers_time_tv = (TextView) findViewById(R.id.uers_time_tv);
        match_model_biaoti = (TextView) findViewById(R.id.match_model_biaoti);
        sculpt_list_biaoti = (TextView) findViewById(R.id.sculpt_list_biaoti);
        user_area_tv = (TextView) findViewById(R.id.user_area_tv);
        user_title_tv = (TextView) findViewById(R.id.user_title_tv);
        user_sub_title_tv = (TextView) findViewById(R.id.user_sub_title_tv);
        match_model_title = (TextView) findViewById(R.id.match_model_title);
        match_model_sub_title = (TextView) findViewById(R.id.match_model_sub_title);

        rela_bott_collect = (TextView) findViewById(R.id.rela_bott_collect);
        rela_bott_comm = (TextView) findViewById(R.id.rela_bott_comm);

        lin_tags = (LinearLayout) findViewById(R.id.lin_tags);

        hori_scroll_view_lin = (LinearLayout) findViewById(R.id.hori_scroll_view_lin);

        no_scroll_list_view = (NoScrollListView) findViewById(R.id.no_scroll_list_view);
        no_scroll_grid_view = (NoScrollListView) findViewById(R.id.no_scroll_grid_view);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initListener() {
        iv_creat_match.setOnClickListener(this);
        rela_share.setOnClickListener(this);
        rela_love.setOnClickListener(this);
        rela_bott_collect.setOnClickListener(this);
        rela_bott_comm.setOnClickListener(this);
        // Counts ACTION_MOVE events while a finger is down, so a plain tap (zero moves) never
        // triggers the bottom check on release.
        scroll_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        index++;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                ScrollView scrollView = (ScrollView) v;
                // Only a release that followed at least one move is checked; the counter is
                // cleared first so the next gesture starts from zero.
                if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {

                    index = 0;
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();

                    View view = scrollView.getChildAt(0);
                    int measuredHeight = view.getMeasuredHeight();

                    // At the bottom when the content height fits within the scroll offset plus
                    // viewport height, e.g. content 3000, scrollY 1800, height 1200 gives 3000 <=
                    // 3000.
                    if (measuredHeight <= scrollY + height) {
                        ToastUtil.show(context, "滑动到底部");
                        // Without another page the toast still shows but no request is sent; with
                        // one, mPage goes up before the call so the request asks for the new page.
                        if (have_next) {
                            mPage++;
                            requestRelaMatch(mPage, mDGetSetInfo.image_id);
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }

    /**
     * 整体加载
     */
    @Override
    public void onCreateBody() {
        titleText.setText("搭配详情");
        // One queue serves every request and the image loader, and is the queue stopped in
        // onDestroy.
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        if (getIntent().hasExtra("_id")) {
            _id = getIntent().getStringExtra("_id");
        }
        // The base-info request is asynchronous, so the comment footer below is attached before
        // any comment adapter is set.
        requestBaseInfo(_id);
        initWriteComm();
    }

    /**
     * 数据请求
     */
    private void requestBaseInfo(final String set_id) {
        String url = "http://g.solvonex.com/poly/set/info";

        HashMap<String, String> headers = new HashMap<>();
        // The set id travels in the map handed to FastJsonRequest; the other requests here pass
        // their fields the same way.
        headers.put("set_id", set_id);
        FastJsonRequest<DSetInfoEntity> fastJson = new FastJsonRequest<DSetInfoEntity>(Request.Method.POST, url, DSetInfoEntity.class, headers, new Response.Listener<DSetInfoEntity>() {

            @Override
            public void onResponse(DSetInfoEntity response) {
                // errno 0 marks success; any other value only shows a failure toast and leaves
                // mDGetSetInfo null.
                if (response.errno == 0) {
                    mDGetSetInfo = response.data.info;
                    initBaseInforesponse(mDGetSetInfo);
                    //评论
                    requestComm(mDGetSetInfo.id, null);
                    //关联搭配
                    requestRelaMatch(mPage, mDGetSetInfo.image_id);
                } else {
                    ToastUtil.show(context, "获取失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so the screen stays empty and clicks stay
                // ignored.
                error.printStackTrace();
            }
        });
        mQueue.add(fastJson);
    }

    private void initBaseInforesponse(DGetSetInfo info) {
        /**
         *图片控件
         */
        NetImageUtil.fitViewForDisplayPart(iv_head, 1, 1, 1);
        // Every image here uses def_bg as both the loading and the error placeholder.
        ImageLoader.ImageListener iv_head_listener = ImageLoader.getImageListener(iv_head,
                R.drawable.def_bg, R.drawable.def_bg);
        mImageLoader.get(info.thumb_url, iv_head_listener);

        ImageLoader.ImageListener user_avatar_listener = ImageLoader.getImageListener(user_avatar_iv,
                R.drawable.def_bg, R.drawable.def_bg);
        mImageLoader.get(info.user_info.avatar, user_avatar_listener);

        /**
         *用户头信息
         */
        user_name_tv.setText(info.user_info.nick);
        uers_time_tv.setText(info.days);
        // Reads mDGetSetInfo rather than the parameter; from requestBaseInfo they are the same
        // object.
        rela_love_tv.setText("" + mDGetSetInfo.like_count);
        uers_role_name_tv.setText(info.user_info.role_name);
        user_area_tv.setText(info.user_info.userArea);

        /**
         * 标题
         */
        user_title_tv.setText(info.title);
        user_sub_title_tv.setText(info.dicribe);

        /**
         * 模特
         */
        if (info.real_image != null) {
            ImageLoader.ImageListener match_model_icon_listener = ImageLoader.getImageListener(match_model_icon,
                    R.drawable.def_bg, R.drawable.def_bg);
            mImageLoader.get(info.real_image.url, match_model_icon_listener);
            match_model_title.setText(info.real_image.title);
            match_model_sub_title.setText(info.real_image.desc);
        } else {
            match_model.setVisibility(View.GONE);
        }

        /**
         * 喜欢、收藏、评论
         */
        initLove();
        initCollet(mDGetSetInfo.iscoll, rela_bott_collect);
        rela_bott_comm.setText(" " + mDGetSetInfo.comment_count);

        /**
         * 标签
         */
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Tags share one LayoutParams with margins in raw pixels; horizontal padding is 10dp
        // converted to pixels while vertical padding is 10 raw pixels.
        int tagTvColor = getResources().getColor(R.color.match_tab_tag);
        lp.setMargins(15, 5, 15, 5);
        // One TextView is created and appended per tag, in list order.
        int tagCount = info.tag_name.size();
        for (int i = 0; i < tagCount; i++) {
            TidName tn = info.tag_name.get(i);
            TextView tag = new TextView(context);
            tag.setLayoutParams(lp);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(DensityUtil.dip2px(context, 10), 10, DensityUtil.dip2px(context, 10), 10);
            tag.setBackgroundResource(R.drawable.match_tag_border);
            tag.setTextColor(tagTvColor);
            tag.setText(tn.name);
            lin_tags.addView(tag);
        }

        /**
         *造型列表
         */
        int hori_item_size = info.items.size();
        // The heading shows the item count, e.g. three items give the suffix "(3)".
        sculpt_list_biaoti.setText("造型列表(" + hori_item_size + ")");
        int padding = DensityUtil.dip2px(context, 10);
        for (int i = 0; i < hori_item_size; i++) {
            // Inflated with a null parent, so the layout params are set explicitly afterwards,
            // reusing the tag params.
            View hori_scroll_item = LayoutInflater.from(context).inflate(R.layout.hori_view_item, null);
            hori_scroll_item.setBackgroundResource(R.drawable.border);
            hori_scroll_item.setLayoutParams(lp);
            hori_scroll_item.setPadding(padding, padding, padding, padding);
            ImageView hori_view_item_iv = (ImageView) hori_scroll_item.findViewById(R.id.hori_view_item_iv);
            TextView hori_view_item_love = (TextView) hori_scroll_item.findViewById(R.id.hori_view_item_love);
            TextView hori_view_item_comm = (TextView) hori_scroll_item.findViewById(R.id.hori_view_item_comm);
            hori_view_item_love.setText(" " + info.items.get(i).like_count);
            hori_view_item_comm.setText(" " + info.items.get(i).comment_count);

            NetImageUtil.fitViewForDisplayPart(hori_view_item_iv, 200, 200, 3);
            ImageLoader.ImageListener hori_view_item_iv_listener = ImageLoader.getImageListener(hori_view_item_iv,
                    R.drawable.def_bg, R.drawable.def_bg);
            mImageLoader.get(info.items.get(i).model_image.thumb_url, hori_view_item_iv_listener);

            // Inserting at index i keeps the strip in the same order as info.items.
            hori_scroll_view_lin.addView(hori_scroll_item, i);
        }
    }

    /**
     * 评论发布
     */
    private void initWriteComm() {
        // Builds the comment input row and attaches it below the comment list as a footer.
        View v = LayoutInflater.from(context).inflate(R.layout.write_comm_item, null);

        ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
        final EditText write_comm_et = (EditText) v.findViewById(R.id.write_comm_et);

        // Puts the cursor after any existing text.
        write_comm_et.setSelection(write_comm_et.getText().toString().length());
        write_comm_et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the Done action is handled: keyboard hidden, comment submitted, field
                // cleared and the event consumed; other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    addComm(mDGetSetInfo.id, v.getText().toString());
                    write_comm_et.setText("");
                    consumed = true;
                }
                return consumed;
            }
        });
        no_scroll_list_view.addFooterView(v);
    }

    /**
     * 评论内容添加
     *
     * @param oid
     * @param content
     */
    private void addComm(String oid, String content) {
        // Empty or whitespace-only text is rejected before any request, which also means
        // substring(0, 1) below always has a character to take.
        if (content == null || content.trim().length() == 0) {
            ToastUtil.show(context, "请输入评论内容");
            return;
        }
        // The dialog is indeterminate and cancelable; success and network-error callbacks dismiss
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "提示", "发布中", true, true);
        String url = "https://g.solvonex.com/poly/comment/add";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("oid", oid);
        headers.put("content", content);
        // The trans value is the Md5 of the first character of the content only.
        headers.put("trans", MD5Descode.Md5(content.substring(0, 1)));
        FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(Request.Method.POST, url, NBaseEntity.class, headers, new Response.Listener<NBaseEntity>() {
            @Override
            public void onResponse(NBaseEntity response) {
                // On success an analytics event is logged and the comment list reloads from its
                // first page, replacing the old adapter.
                if (response.errno == 0) {
                    ToastUtil.show(getApplicationContext(), "发布成功！");
                    MobclickAgent.onEvent(context, "comment");
                    progressDialog.dismiss();
                    requestComm(mDGetSetInfo.id, null);
                } else {
                    ToastUtil.show(getApplicationContext(), "发布失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loadingTv and layout are inherited fields; on error the loading text is hidden
                // and the layout made visible if it was not.
                progressDialog.dismiss();
                error.printStackTrace();
                if (loadingTv != null) {
                    loadingTv.setVisibility(View.GONE);
                }
                if (layout != null) {
                    if (layout.getVisibility() != View.VISIBLE) {
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mQueue.add(fastJson);
    }

    /**
     * 评论内容请求
     *
     * @param oid
     */
    private void requestComm(String oid, String max_id) {
        String url = "http://g.solvonex.com/poly/comment/list";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("oid", oid);
        // Asks for four comments; max_id is added only when non-null, and every call in this class
        // passes null.
        headers.put("size", "4");
        if (max_id != null) {
            headers.put("max_id", max_id);
        }
        FastJsonRequest<NCommentListEntity> fastJson = new FastJsonRequest<NCommentListEntity>(Request.Method.POST, url, NCommentListEntity.class, headers,
                new Response.Listener<NCommentListEntity>() {

                    @Override
                    public void onResponse(NCommentListEntity response) {
                        if (response.errno == 0) {
                            // A non-zero errno is ignored without a message.
                            initListData(response.data);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mQueue.add(fastJson);
    }

    private void initListData(NCommentListEntity.CommentList data) {
        // A new adapter is set on each call, so a reload after posting shows the fresh page
        // instead of appending.
        commList = data.list;
        priListAdapter = new DMatchCommAdapter(context, mainstr, commList, mImageLoader);
        no_scroll_list_view.setAdapter(priListAdapter);
    }

    /**
     * 关联搭配请求
     *
     * @param page
     */
    private void requestRelaMatch(int page, String image_id) {
        String url = "http://g.solvonex.com/poly/set/related";
        HashMap<String, String> headers = new HashMap<>();
        // Related sets are looked up by the loaded set's image_id, four per page.
        headers.put("image_id", image_id);
        headers.put("page", String.valueOf(page));
        headers.put("size", "4");
        FastJsonRequest<DMatchListEntity> fastJson = new FastJsonRequest<DMatchListEntity>(Request.Method.POST, url, DMatchListEntity.class, headers, new Response.Listener<DMatchListEntity>() {
            @Override
            public void onResponse(DMatchListEntity response) {
                if (response.errno == 0) {
                    initRelaMatch(response.data);
                }
                // loadComplete is inherited and runs on success, on a non-zero errno and on
                // network error alike.
                loadComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadComplete();
            }
        });
        mQueue.add(fastJson);
    }

    private void initRelaMatch(DMatchListEntity.MatchListEntity data) {
        have_next = data.have_next;
        // The first response creates the adapter over its list and scrolls the page back to the
        // top; later responses append into that same list and notify.
        if (relaMatchAdapter == null) {
            relaMatchList = data.list;
            relaMatchAdapter = new MatchDetailRelaAdapter(context, relaMatchList, mImageLoader);
            no_scroll_grid_view.setAdapter(relaMatchAdapter);
            relaMatchAdapter.notifyDataSetChanged();
            scroll_view.smoothScrollTo(0, 0);
        } else {
            relaMatchList.addAll(data.list);
            relaMatchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every handled click needs the loaded record, so before it arrives all clicks return
        // here.
        if (mDGetSetInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rela_love:
                onClickLove(mContext);
                break;
            case R.id.rela_share:
                onClickShare(v);
                break;
            case R.id.rela_bott_collect:
                onClickCollect(v);
                break;
            case R.id.rela_bott_comm:
                Intent in = new Intent(mContext, DMatchCommListActivity.class);
                in.putExtra("mDGetSetInfo", mDGetSetInfo);
                in.putExtra("_id", mDGetSetInfo.id);
                in.putExtra("mainstr", "poly");
                // The clicked view's id doubles as the request code.
                startActivityForResult(in, R.id.rela_bott_comm);
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     *
     * @param v
     */
    public void onClickShare(View v) {
        // The share link embeds the set id, and the share text combines the set title with that
        // link; the thumbnail URL is passed as the image.
        String url = "http://www.solvonex.com/poly/set/polyDetail?set_id=" + mDGetSetInfo.id;
        String text = "我在#住趣家居网#发现了一个超赞的家具搭配【" + mDGetSetInfo.title + "】" + url;
        ShareUtil.showShare(context, text, url, mDGetSetInfo.thumb_url);
    }

    /**
     * 喜欢处理
     *
     * @param mContext
     */
    private void onClickLove(Context mContext) {
        String url;
        Drawable drawableLeft;
        // Like state is kept only locally: a null preference for the set id means not liked.
        // Liking raises the count, shows the selected icon, picks the increment endpoint and
        // stores the id; unliking lowers the count but not below 0, shows the default icon, picks
        // the decrement endpoint and writes null. E.g. count 5 unliked becomes 6, a second tap
        // returns it to 5.
        if (SharedPrefenceUtil.getString(mContext, mDGetSetInfo.id) == null) {
            mDGetSetInfo.like_count++;
            drawableLeft = mContext.getResources().getDrawable(
                    R.drawable.match_detail_button_like_selected);
            url = "http://g.solvonex.com/poly/like/incrUnLoginLikecount";
            SharedPrefenceUtil.insertString(mContext, mDGetSetInfo.id, mDGetSetInfo.id);
        } else {
            if (mDGetSetInfo.like_count > 0) {
                mDGetSetInfo.like_count--;
            }
            drawableLeft = mContext.getResources().getDrawable(
                    R.drawable.match_detail_button_like_default);
            url = "http://g.solvonex.com/poly/like/decrUnLoginLikeCount";
            SharedPrefenceUtil.insertString(mContext, mDGetSetInfo.id, null);
        }
        // The icon and count change before the request is sent and are not reverted if it fails.
        rela_love_iv.setImageDrawable(drawableLeft);
        rela_love_tv.setText("" + mDGetSetInfo.like_count);
        request(url, mDGetSetInfo.id);
    }

    private void initLove() {
        Drawable drawableLeft;
        // Same preference check as onClickLove, but only draws the current state and leaves the
        // count unchanged.
        if (SharedPrefenceUtil.getString(mContext, mDGetSetInfo.id) == null) {
            drawableLeft = mContext.getResources().getDrawable(
                    R.drawable.match_detail_button_like_default);
        } else {
            drawableLeft = mContext.getResources().getDrawable(
                    R.drawable.match_detail_button_like_selected);
        }
        rela_love_iv.setImageDrawable(drawableLeft);
        rela_love_tv.setText("" + mDGetSetInfo.like_count);
    }

    /**
     * Shared sender for the like and collect toggles; it posts the set id as oid and only shows a
     * toast on a non-zero errno, leaving local state as already changed.
     */
    private void request(String url, final String _id) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("oid", _id);
        FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(Request.Method.POST, url, NBaseEntity.class, headers, new Response.Listener<NBaseEntity>() {
            @Override
            public void onResponse(NBaseEntity response) {
                if (response.errno != 0) {
                    ToastUtil.show(mContext, "操作失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mQueue.add(fastJson);
    }

    /**
     * 点击收藏处理
     *
     * @param v
     */
    private void onClickCollect(View v) {
        // Collecting needs a logged-in user; without one a login dialog activity opens with
        // request code 1 and nothing changes.
        if (JApplication.userDataInfo == null) {
            Intent in = new Intent(mContext, LoginDialogActivity.class);
            ((Activity) mContext).startActivityForResult(in, 1);
        } else {
            String url;
            // The endpoint is chosen from the state before the flip, so a collected set sends
            // uncoll; the count never drops below 0.
            if (mDGetSetInfo.iscoll) {
                if (mDGetSetInfo.collect_count > 0) {
                    mDGetSetInfo.collect_count--;
                }
                url = "http://g.solvonex.com/poly/coll/uncoll";
            } else {
                mDGetSetInfo.collect_count++;
                url = "http://g.solvonex.com/poly/coll/doColl";
            }
            // Flipped only after the endpoint and count are settled, then redrawn through
            // initCollet.
            mDGetSetInfo.iscoll = !mDGetSetInfo.iscoll;
            initCollet(mDGetSetInfo.iscoll, v);
            request(url, mDGetSetInfo.id);
        }
    }

    /**
     * 收藏处理
     *
     * @param is_coll
     */
    private void initCollet(boolean is_coll, View v) {
        Drawable drawableLeft;
        if (is_coll) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.match_collect_check);
        } else {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.match_collect_def);
        }
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                null, null);
        ((TextView) v).setText(" " + mDGetSetInfo.collect_count);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatchers so queued requests are not processed after the
        // screen is destroyed.
        mQueue.stop();
        super.onDestroy();
    }
}
