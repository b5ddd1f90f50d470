/*
 * Shows the user's collected experiences in a swipe-menu list, loading them five per page by POST
 * to the collection endpoint and adding each page as the list is scrolled to its end. request()
 * fetches a page. initResponseData() merges it into the list and sets the paging flags hasMore and
 * isLast, which the scroll listener reads, and adds a footer to mark the end of the data. Tapping
 * a row's swipe delete item calls delete(), which uncollects the item on the server, removes it
 * locally and broadcasts the change. A receiver registered in onCreateBody() and unregistered in
 * onDestroy() drops the row last opened when the detail screen reports a removal.
 */
package com.solvonex.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.im.view.swipemenulistview.SwipeMenu;
import com.solvonex.im.view.swipemenulistview.SwipeMenuCreator;
import com.solvonex.im.view.swipemenulistview.SwipeMenuItem;
import com.solvonex.im.view.swipemenulistview.SwipeMenuListView;
import com.solvonex.im.view.swipemenulistview.SwipeMenuView;
import com.solvonex.m.adapter.ExperienceChannelAdapter;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NExperienceEntity;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心我的收藏经验
 * 
 */
@Deprecated
public class NPrivateListActivity extends BaseActivity {

    private SwipeMenuListView swipeMenuListView;
    private TextView list_no;
    private Context mContext = this;
    private LinearLayout bottom_layout; // (底部)删除+全选布局
    /**
     * Backing data shared with the adapter; pages are appended and rows removed in place, so
     * changes show only after notifyDataSetChanged().
     */
    private List<ExperienceInfo> list = new ArrayList<ExperienceInfo>();
    private ExperienceChannelAdapter mAdapter;
    /**
     * True while a next-page load is pending; the scroll listener sets it before requesting and
     * the response and error paths clear it, so one scroll starts only one load.
     */
    private boolean isLast = false;
    /**
     * Set from each non-empty page response (current_page < total_page); while false, reaching the
     * bottom starts no request.
     */
    private boolean hasMore = false;
    /**
     * Page to fetch next, starting at 1; it is incremented before a scroll load and decremented
     * when that load fails at network level, so the next scroll asks for the same page again.
     */
    private int mPage = 1;
    private RequestQueue mQueue;
    /**
     * Index of the row last tapped to open its detail screen; the receiver removes this index, so
     * it relies on the list not changing between the tap and the broadcast.
     */
    private int mPsition;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying del_private_item remove a row; delete() sends the same
            // action without that extra, so this activity's own broadcast is ignored here and the
            // row is not removed twice.
            if (intent.hasExtra("del_private_item")) {
                list.remove(mPsition);
                mAdapter.notifyDataSetChanged();
                // Once the last row is gone, the end-of-list footer is removed and the empty-state
                // text is shown in its place.
                if (list.size() == 0) {
                    if (swipeMenuListView.getFooterViewsCount() != 0) {
                        swipeMenuListView.removeFooterView(footView);
                    }
                    list_no.setVisibility(View.VISIBLE);

                }
            }
        }
    };

    @Override
    public int contentViewID() {
        return R.layout.new_commodity_management;
    }

    @Override
    public void onCreateBody() {
        // The queue must exist before request() runs, because every request and the image loader
        // go through it.
        mQueue = Volley.newRequestQueue(mContext);
        // Page 1 is requested at once; the list fills when the response arrives.
        request(mPage);
        IntentFilter filter = new IntentFilter("RECEIVER_EXPERIENCE_DETAILS");
        registerReceiver(mBroadcastReceiver, filter);
        addActivity(this);
    }

    /**
     * 发请求
     * 
     * @param page
     */
    private void request(int page) {
        String url = "http://m.exp.solvonex.com/coll/mycolls";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "exper");
        map.put("page", String.valueOf(page));
        // With five rows per page, the footer checks below use list.size() > 4, so the footer
        // appears only once at least one full page is shown.
        map.put("size", "5");
        FastJsonRequest<NExperienceEntity> fjr = new FastJsonRequest<NExperienceEntity>(Method.POST, url, NExperienceEntity.class, map, new Response.Listener<NExperienceEntity>() {

            @Override
            public void onResponse(NExperienceEntity arg0) {
                // errno 0 marks success; any other value leaves the list unchanged and clears
                // isLast so a later scroll can request again.
                if (arg0.errno == 0) {
                    initResponseData(arg0.data);
                } else {
                    isLast = false;
                    ToastUtil.show(mContext, "获取失败！");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                arg0.printStackTrace();
                // Rolls back the page the scroll listener advanced, never below 1, so the failed
                // page is fetched again on the next bottom scroll.
                if (mPage > 1) {
                    mPage--;
                }
                isLast = false;
                ToastUtil.show(mContext, "获取失败！");
            }
        });
        mQueue.add(fjr);
    }

    /**
     * 解析和设置数据
     * 
     * @param data
     */
    private void initResponseData(NExperienceEntity.NExperience data) {
        // A new loader is built for every response but reaches the adapter only when page 1
        // creates it.
        ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        list_no.setVisibility(View.GONE);
        if (data != null && data.list != null) {
            if (data.list.size() == 0) {
                // 防止第二页没有数据
                if (swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
                    // The footer is added as non-selectable so it takes no item clicks, and the
                    // count check keeps it from being added twice.
                    swipeMenuListView.addFooterView(footView, null, false);
                }
                hasMore = false;
                isLast = false;
            } else {
                // Page 1 builds the adapter over the shared list; later pages only append and
                // notify, and they depend on the adapter made here.
                if (mPage == 1) {
                    // If data.size is zero or less, the returned rows are not added and the
                    // empty-state text and toast are shown instead.
                    if (data.size > 0) {
                        list.addAll(data.list);
                        mAdapter = new ExperienceChannelAdapter(mContext, list, mImageLoader);
                        swipeMenuListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        list_no.setVisibility(View.VISIBLE);
                        ToastUtil.show(mContext, "暂无收藏！");
                    }
                    isLast = true;

                } else {
                    list.addAll(data.list);
                    mAdapter.notifyDataSetChanged();
                    isLast = true;
                }
                // Example: on current_page 1 of total_page 3, hasMore stays true; on page 3 it
                // becomes false and the footer is added if at least five rows are shown.
                if (data.current_page < data.total_page) {
                    hasMore = true;
                } else {
                    if (swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
                        swipeMenuListView.addFooterView(footView, null, false);
                    }
                    hasMore = false;
                }
                // Whatever the branch above set, isLast ends false here, which lets scroll loading
                // start again once this page is shown.
                isLast = false;
            }

        } else {
            // A null payload or list is handled like an empty page: no more loading, and the
            // footer is shown for lists of five or more rows.
            if (swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
                swipeMenuListView.addFooterView(footView, null, false);
            }
            hasMore = false;
            isLast = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreateBody(), so the receiver gets no broadcasts after
        // the activity is destroyed.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        titleText.setText("收藏的经验");
        list_no = (TextView) findViewById(R.id.new_comment_list_no);

        bottom_layout = (LinearLayout) findViewById(R.id.new_commodity_management_bottom_layout);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.new_commodity_management_listview);
        // 控制底部（删除+全选）布局显示与隐藏
        initRightBtn();
        // Each row gets a single delete item 90dp wide, which is index 0 in onMenuItemClick().
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.edit_btn_bg);
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(creator);

    }

    private int dp2px(int dp) {
        // Converts dp to pixels for the current screen density and truncates; 90dp at density 2.0
        // gives 180px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void initListener() {
        // listener menu item click event
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(SwipeMenuView view, int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button built by the creator in
                // initView().
                switch (index) {
                case 0:
                    // Delete
                    delete(position);
                    break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // set SwipeListener
        swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the broadcast receiver knows which row to drop if the detail
                // screen removes this collection.
                mPsition = position;
                ExperienceInfo experienceInfo;
                experienceInfo = list.get(position);
                Intent i = new Intent(context, ExperienceDetailsActivity.class);
                i.putExtra("experienceInfo", experienceInfo);
                startActivity(i);
            }
        });

        swipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showToast(position + " long click");
                return false;
            }
        });

        swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads only when scrolling stops with the last row visible, no load is
                    // pending and the server reported more pages; isLast is set first so further
                    // idle events start no second request.
                    if ((view.getLastVisiblePosition() == view.getCount() - 1) && !isLast && hasMore) {
                        // 滚动到底部时加载下一页
                        isLast = true;
                        mPage++;
                        request(mPage);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * 删除
     */
    private void delete(final int position) {
        // The item is captured now and removed by reference in the response, so rows shifting
        // before the reply do not change which one is removed.
        final ExperienceInfo item = list.get(position);
        String ids = item.so_id;
        String url = "http://m.exp.solvonex.com/coll/uncoll";
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "exper");
        // The server identifies the collection to remove by the item's so_id.
        map.put("oid", ids);
        FastJsonRequest<NBaseEntity> fjr = new FastJsonRequest<NBaseEntity>(Method.POST, url, NBaseEntity.class, map, new Response.Listener<NBaseEntity>() {

            @Override
            public void onResponse(NBaseEntity arg0) {
                if (arg0.errno == 0) {
                    Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("RECEIVER_EXPERIENCE_DETAILS");
                    // The item is marked uncollected before it is broadcast, so receivers get its
                    // new state.
                    item.is_collected = false;
                    intent.putExtra("experienceInfo", (Serializable) item);
                    sendBroadcast(intent);
                    list.remove(item);
                    mAdapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        if (swipeMenuListView.getFooterViewsCount() != 0) {
                            swipeMenuListView.removeFooterView(footView);
                        }
                        list_no.setVisibility(View.VISIBLE);
                    }

                    // Hides the bottom delete/select-all bar again after each successful delete.
                    windUp();
                } else {
                    Toast.makeText(mContext, "删除失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network failure the error is only logged; the row stays in the list and no
                // message is shown.
                arg0.printStackTrace();
            }
        });
        mQueue.add(fjr);
    }


    private void windUp() {
        initRightBtn();
    }

    /**
     * 底部删除+全选布局是否可见
     * 
     */

    private void initRightBtn() {
        // Always hides the bar; nothing in this activity shows it.
        bottom_layout.setVisibility(View.GONE);
    }
}
