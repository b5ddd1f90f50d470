/*
 * Shows the comments on one experience item in a pull-to-refresh list that loads ten at a time.
 * onCreateBody reads the ExperienceInfo extra, sends the first request, registers for the
 * experience-details broadcast and builds a header with a banner and the total count. Each
 * successful response goes through initListData. It creates or extends the adapter, keeps the last
 * item's _id as the cursor for the next page, and rebroadcasts the updated count. The
 * isLastRequest flag, has_next and max_id are shared by the scroll listener, onRefresh and
 * request, so paging and refresh do not start while a request is pending.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.NCommentListAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NCommentListEntity;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.List;

public class NCommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    private RequestQueue mQueue;
    private Context mContext = NCommentListActivity.this;
    /**
     * Set by request() and cleared when the request finishes. Both scroll
     * paging and pull-to-refresh skip while it is true.
     */
    protected boolean isLastRequest = false; //网络请求是否正在进行
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private List<NCommentListInfo> list;
    private NCommentListAdapter priListAdapter;
    /**
     * Cursor for the next page: the _id of the last item in the latest page. When it is null,
     * request leaves it out, so the server returns the first page.
     */
    private String max_id;
    /**
     * Copied from the response's have_next. It starts false, so scroll paging cannot fire before
     * the first response arrives.
     */
    private boolean has_next=false;
    /**
     * A view id reused as the request code when opening the write screen. onActivityResult
     * compares it against the result code.
     */
    private final int WRITE_COMMENT=R.id.tv_write_comment;
    private TextView list_no;
    private ExperienceInfo experienceInfo;
    @Override
    public int contentViewID() {
        return R.layout.activity_new_comment_list;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        titleText.setText("评论");
        list_no= (TextView) findViewById(R.id.new_comment_list_no);
        findViewById(R.id.tv_write_comment_layout).setOnClickListener(this);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_blue_bright, R.color.holo_orange_light);
        listView= (ListView) findViewById(R.id.experience_list_lv);
        // The loading footer gets a fixed height of 50 raw pixels, not dp.
        AbsListView.LayoutParams params =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50);
        loadingMore.setLayoutParams(params);
    }

    @Override
    public void initListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes header and footer rows. The request fires only when the very
                // last row is on screen once scrolling stops, nothing is pending and the server
                // reported more pages. It passes max_id so the next page continues after the last
                // loaded comment.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLastRequest && has_next) {
                    request(experienceInfo.so_id,max_id);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onCreateBody() {
        Intent intent=getIntent();
        if(intent.hasExtra("experienceInfo")){
            experienceInfo= (ExperienceInfo) intent.getSerializableExtra("experienceInfo");
        }
        // The request is sent before addHeadView runs. Volley delivers its result on the main
        // thread after onCreateBody returns, so tvTotalComment already exists when initListData
        // writes to it. If the intent has no experienceInfo extra, experienceInfo stays null and
        // reading so_id throws.
        mQueue = Volley.newRequestQueue(context);
        request(experienceInfo.so_id,null);
        IntentFilter intentFilter = new IntentFilter("RECEIVER_EXPERIENCE_DETAILS");
        // Registered here and unregistered in onDestroy. initListData's own sendBroadcast also
        // reaches this receiver.
        registerReceiver(mBroadcastReceiver, intentFilter);
        addHeadView();
    }
    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    TextView tvTotalComment;
    private void addHeadView(){
        AbsListView.LayoutParams params =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout lin=new LinearLayout(mContext);
        lin.setLayoutParams(params);
        lin.setOrientation(LinearLayout.VERTICAL);
        ImageView write_comment_iv =new ImageView(mContext);
        // The banner is 70 dp tall. Its width is then overwritten with the display width, so
        // FIT_XY stretches the image across the screen.
        AbsListView.LayoutParams lp =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(70));
        lp.height=dp2px(70);
        lp.width=JApplication.displayWidth;
        write_comment_iv.setLayoutParams(lp);
        write_comment_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        write_comment_iv.setImageResource(R.drawable.write_comment_iv);
        lin.addView(write_comment_iv);

        tvTotalComment=new TextView(mContext);
        tvTotalComment.setLayoutParams(params);
        tvTotalComment.setGravity(Gravity.CENTER_VERTICAL);
        tvTotalComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTotalComment.setText("全部评论（" + experienceInfo.comment+"）");
        // The padding mixes raw pixels (50 left, 30 right and bottom) with a 10 dp top.
        tvTotalComment.setPadding(50,DensityUtil.dip2px(context, 10),30,30);
        TextPaint tp = tvTotalComment.getPaint();
        tp.setFakeBoldText(true);
        tvTotalComment.setBackgroundColor(getResources().getColor(R.color.white));
        tvTotalComment.setTextColor(getResources().getColor(R.color.store_detailsed_color));

        lin.addView(tvTotalComment);

        // Passing false makes the header non-selectable. It is added before any adapter is set,
        // because setAdapter waits for the first response.
        listView.addHeaderView(lin,null,false);
    }


    private void initListData(NCommentListEntity.CommentList data) {
        list_no.setVisibility(View.GONE);
        // The server's count replaces the count from the intent and is written back into the
        // header text.
        experienceInfo.comment=data.count;
        tvTotalComment.setText("全部评论（" + experienceInfo.comment+"）");
        // A null adapter means this is the first load, or onRefresh just cleared it. The
        // response's own list becomes the backing list of a new adapter.
        if(priListAdapter==null){
            list=data.list;
            priListAdapter =new NCommentListAdapter(mContext,list,mMemoryCache,experienceInfo);
            listView.setAdapter(priListAdapter);
        }else{
            // Later pages are appended to the list handed to the adapter, then the adapter is told
            // to redraw.
            list.addAll(data.list);
            priListAdapter.notifyDataSetChanged();
        }
        if (loadingTv != null) {
            loadingTv.setVisibility(View.GONE);
        }
        if (layout != null && layout.getVisibility() != View.VISIBLE) {
            layout.setVisibility(View.VISIBLE);
        }
        // Example: a page of 10 with have_next true sets max_id to the 10th item's _id. A final
        // page leaves 14 items in total, so the end footer is added because 14 > 4. With 3 items
        // no footer is added, and with 0 items the empty label is shown.
        has_next=data.have_next;
        if(has_next){
            max_id=data.list.get(data.list.size()-1)._id;
        }else{
            listView.removeFooterView(loadingMore);
            // The zero-count check stops footView from being added a second time on later
            // refreshes.
            if(listView.getFooterViewsCount()==0&&list.size()>4){
                listView.addFooterView(footView, null, false);
            }else if(listView.getFooterViewsCount()==0&&list.size()==0){
                list_no.setVisibility(View.VISIBLE);
            }
        }
        // The updated ExperienceInfo goes out to any receiver of this action, including this
        // activity's own.
        Intent intent=new Intent("RECEIVER_EXPERIENCE_DETAILS");
        intent.putExtra("experienceInfo", experienceInfo);
        sendBroadcast(intent);
        // The flag is cleared only after the list, footers and cursor are updated.
        isLastRequest = false;
    }
    private void request(String oid,String max_id) {
        isLastRequest = true;
        final String url = "http://m.exp.shop.example/comment/list";
        HashMap<String, String> headers = new HashMap<String, String>();
        // The map sent with the request carries oid, a page size of 10, and max_id only after the
        // first page.
        headers.put("oid", oid);
        headers.put("size", "10");
        if (max_id!=null){
            headers.put("max_id",max_id);
        }
        FastJsonRequest<NCommentListEntity> fastJson = new FastJsonRequest<NCommentListEntity>
                (Request.Method.POST, url, NCommentListEntity.class, headers,
                        new Response.Listener<NCommentListEntity>() {
                            @Override
                            public void onResponse(NCommentListEntity response) {
                                // Only errno 0 is applied to the list.
                                if (response.errno == 0) {
                                    initListData(response.data);
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    // With a non-zero errno the list and cursor stay as they were.
                                    // Only the flag and the refresh spinner are reset, so the user
                                    // can retry.
                                    isLastRequest = false;
                                    swipeLayout.setRefreshing(false);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Apart from the list data, the error path leaves the same UI state as
                        // success: no spinner, loading text hidden, content layout visible.
                        isLastRequest = false;
                        swipeLayout.setRefreshing(false);
                        error.printStackTrace();
                        if (loadingTv != null) {
                            loadingTv.setVisibility(View.GONE);
                        }
                        if (layout != null && layout.getVisibility() != View.VISIBLE) {
                            layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                );
        mQueue.add(fastJson);
    }

    @Override
    public void onRefresh() {
        // Clearing list, max_id and the adapter sends the next response down initListData's
        // new-adapter branch, so the old comments are replaced rather than appended. If a request
        // is pending, the refresh is ignored.
        if (!isLastRequest) {
            list=null;
            max_id=null;
            priListAdapter=null;
            request(experienceInfo.so_id,max_id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_write_comment_layout:
                // Records an analytics event before opening the write screen with this item's
                // so_id.
                MobclickAgent.onEvent(context, "comment_write_click");
                Intent in1=new Intent(mContext,NWriteCommentActivity.class);
                in1.putExtra("so_id",experienceInfo.so_id);
                startActivityForResult(in1,WRITE_COMMENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code equal to WRITE_COMMENT reloads the list from its first page.
        if (WRITE_COMMENT==resultCode){
            onRefresh();
        }
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast copy replaces the held ExperienceInfo, so later requests use its so_id
            // and the header shows its count.
            if(intent.hasExtra("experienceInfo")){
                experienceInfo=null;
                experienceInfo= (ExperienceInfo) intent.getSerializableExtra("experienceInfo");
                tvTotalComment.setText("全部评论（"+experienceInfo.comment+"）");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateBody.
        unregisterReceiver(mBroadcastReceiver);
    }
}
