/*
 * Feeds a ViewPager whose tabs are prebuilt views, each with a SwipeRefreshLayout, a ListView and
 * an empty-list message, and loads each tab's post list page by page. The first instantiateItem
 * for a tab wires its refresh and scroll listeners and requests that tab's first page. request
 * posts the tab id and page number, and its response flows through initListData. That method
 * either sets up a new list adapter or appends to the existing one. Per-tab state lives in
 * parallel lists indexed by tab position, and the single isLastRequest flag keeps scroll loads
 * from overlapping across all tabs.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvonex.m.ExperienceDetailsActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NExperienceEntity;
import com.solvonex.m.entity.TidName;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 经验贴列表 ViewPager adapter
 */
public class ExperiencePageAdapter extends PagerAdapter {

    private List<View> pageLlist;/* 每个tab页 view 集合 */
    private List<TidName> mDataList;/* ViewPager tab标题 集合 */

    /**
     * Per-tab state: each list here is indexed by tab position, and the five-argument constructor
     * sizes every one to the page count.
     */
    List<ExperienceChannelAdapter> apapterList = new ArrayList<ExperienceChannelAdapter>();
    List<List<ExperienceInfo>> dataPageList = new ArrayList<List<ExperienceInfo>>();
    List<Boolean> hasMoreList = new ArrayList<Boolean>(); /* 是否有更多数据 */
    List<Boolean> hasInit = new ArrayList<Boolean>(); /* 是否初始化过 数据 */
    /**
     * Last page requested for each tab; it starts at 1 and goes back to 1 on pull-to-refresh.
     */
    List<Integer> currrPageList = new ArrayList<Integer>(); /* 初始化查询 page */
    List<SwipeRefreshLayout> swipeLayoutList = new ArrayList<SwipeRefreshLayout>();

    /**
     * One flag shared by every tab. While it is set, scrolling to the end of any tab loads no
     * further page. initListData and the request error listener clear it.
     */
    private boolean isLastRequest = false;
    /**
     * Footer added to a tab's ListView once that tab has no further pages and more than 4 items;
     * setFootView must be called before that happens.
     */
    public TextView footView; /*  没有更多数据时 尾部显示 */

    private RequestQueue mQueue;  /*    获取网络数据 */
    private Context mContext;
    private ImageLoader mImageLoader;  /* 图片 */

    /**
     * 构造函数
     *
     * @param pageLlist view 集合
     */
    public ExperiencePageAdapter(List<View> pageLlist) {
        // Leaves the per-tab lists empty, and instantiateItem reads hasInit for the position, so
        // paging needs the five-argument constructor.
        this.pageLlist = pageLlist;
    }

    public ExperiencePageAdapter(List<View> pageLlist, List<TidName> mDataList, RequestQueue mQueue, ImageLoader mImageLoader, Context mContext) {
        // Seeds one entry per page: no adapter or data yet, no further pages known, not
        // initialised, page 1 and no refresh layout.
        for (int i = 0; i < pageLlist.size(); i++) {
            apapterList.add(null);
            dataPageList.add(null);
            hasMoreList.add(false);
            hasInit.add(false);
            currrPageList.add(i, 1);
            swipeLayoutList.add(null);
        }
        this.pageLlist = pageLlist;
        this.mDataList = mDataList;
        this.mQueue = mQueue;
        this.mImageLoader = mImageLoader;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return pageLlist == null ? 0 : pageLlist.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so matching by identity is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the view and its per-tab state stay in the lists, so a later
        // instantiateItem reattaches it with its rows intact instead of reloading.
        container.removeView(pageLlist.get(position));
    }

    public void setFootView(TextView footView) {
        this.footView = footView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view;
        // The first visit wires listeners and fires the first request; later visits only reattach
        // the stored view.
        if (hasInit.get(position)) {
            view = pageLlist.get(position);
        } else {
            view = initView(pageLlist.get(position), position);
        }
        container.addView(view);
        return view;
    }

    /**
     * 每个tab 页初始化
     */
    private View initView(final View view, final int position) {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the tab's adapter and data sends the next response into initListData's
                // first-page branch, which sets a new adapter instead of appending to the old
                // list.
                currrPageList.set(position, 1);
                apapterList.set(position, null);
                dataPageList.set(position, null);
                // hasInit stays set, so the next instantiateItem for this tab reattaches the view.
                hasInit.set(position, true);
                request(mDataList.get(position).tid, position, 1);
            }
        });
        swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_blue_bright, R.color.holo_orange_light);
        swipeLayoutList.set(position, swipeLayout);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The Integer tag is how initListData finds this ListView again with findViewWithTag.
        listView.setTag(position);
        /*
         * listview滚动事件
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /*
                 * 停止滑动且已到最后一项、还有更多数据时加载下一页
                 */
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // getCount here includes the footer. A load starts only while no request from
                    // any tab is pending and this tab's last response reported more pages.
                    if (!isLastRequest && hasMoreList.get(position)) {
                        hasInit.set(position, true);
                        // E.g. a tab showing page 2 moves its counter to 3 and requests page 3;
                        // the counter is raised before any response arrives.
                        int currPage = currrPageList.get(position);
                        currPage += 1;
                        currrPageList.set(position, currPage);
                        request(mDataList.get(position).tid, position, currPage);
                        Toast.makeText(mContext, R.string.load_more, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first load uses the tab's stored page, which the constructor set to 1.
        request(mDataList.get(position).tid, position, currrPageList.get(position));
        hasInit.set(position, true);
        return view;
    }

    /**
     * 查询经验贴列表
     */
    void request(String tid, final int position, int page) {
        // Raised before queueing, so scroll-triggered loads on every tab wait until this request's
        // response or error clears it.
        isLastRequest = true;
        String url = "http://m.api.example/solu/list";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tid", tid);
        map.put("page", String.valueOf(page));
        // Sends tid and page in the map, and FastJsonRequest parses the reply into
        // NExperienceEntity.
        FastJsonRequest<NExperienceEntity> fastJson = new FastJsonRequest<NExperienceEntity>(Request.Method.POST, url,
                NExperienceEntity.class, map, new Response.Listener<NExperienceEntity>() {

            @Override
            public void onResponse(NExperienceEntity response) {
                // E.g. current_page 2 of total_page 3 means more pages remain; 3 of 3 means none,
                // which allows the footer.
                if (response.data.current_page < response.data.total_page) {
                    hasMoreList.set(position, true);
                } else {
                    hasMoreList.set(position, false);
                }
                // hasMoreList is updated first because initListData reads it when deciding on the
                // footer.
                initListData(response.data, position);
                if (swipeLayoutList.get(position) != null) {
                    swipeLayoutList.get(position).setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing the flag lets a later scroll try again; the tab's stored page number is
                // not rolled back.
                isLastRequest = false;
                swipeLayoutList.get(position).setRefreshing(false);
                volleyError.printStackTrace();
            }
        });
        mQueue.add(fastJson);
    }

    /**
     * 每页数据初始化
     */
    private void initListData(final NExperienceEntity.NExperience data, final int position) {
        TextView tv = (TextView) pageLlist.get(position).findViewById(R.id.experience_page_item_txt);
        // No adapter means this is the tab's first response, or the first one after a
        // pull-to-refresh.
        if (apapterList.get(position) == null) {
            if (data.list != null) {
                tv.setVisibility(View.GONE);
                List<ExperienceInfo> list = data.list;
                ExperienceChannelAdapter adapter = new ExperienceChannelAdapter(mContext, list, mImageLoader);
                View view = pageLlist.get(position);
                ListView listView = (ListView) view.findViewWithTag(position);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // data.list is the same list object stored in dataPageList, so rows
                        // appended by later pages resolve here too; the footer was added as not
                        // selectable.
                        ExperienceInfo experienceInfo = data.list.get(position);
                        Intent intent = new Intent(mContext, ExperienceDetailsActivity.class);
                        intent.putExtra("experienceInfo", experienceInfo);
                        mContext.startActivity(intent);
                    }
                });
                apapterList.set(position, adapter);
                dataPageList.set(position, list);
                // onResponse updates hasMoreList before this call, so this reads this response's
                // value. The footer is added only for
                // more than 4 items, e.g. 3 items get none.
                if (!hasMoreList.get(position)) {
                    if (dataPageList.get(position).size() > 4
                            && listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footView, null, false);
                    }
                }
            } else {
                tv.setVisibility(View.GONE);
                // A null list hides the empty message, then shows it again only when the tab is on
                // page 1.
                if (currrPageList.get(position) == 1) {
                    tv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Later pages are appended into the list the adapter already holds, then the adapter
            // is notified so the new rows appear.
            dataPageList.get(position).addAll(data.list);
            apapterList.get(position).notifyDataSetChanged();
            ListView listView = (ListView) pageLlist.get(position).findViewWithTag(position);
            if (!hasMoreList.get(position) && dataPageList.get(position).size() > 4
                    && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footView, null, false);
            }
        }
        // Cleared here once the response has been applied.
        isLastRequest = false;
    }

    /**
     * 收藏、点赞后刷新 数据
     */
    public void refresh(int pos, ExperienceInfo experienceInfo) {
        // Copies the counts and flags from the updated item into every item of tab pos with the
        // same so_id, then redraws that tab; a null item changes nothing.
        List<ExperienceInfo> list = dataPageList.get(pos);
        ExperienceInfo ef = experienceInfo;
        if (ef != null) {
            if (list != null && list.size() > 0) {
                for (ExperienceInfo ef1 : list) {
                    if (ef1.so_id.equals(ef.so_id)) {
                        ef1.useful = ef.useful;
                        ef1.useless = ef.useless;
                        ef1.comment = ef.comment;
                        ef1.is_collected = ef.is_collected;
                        ef1.is_attitude = ef.is_attitude;
                        ef1.collection_count = ef.collection_count;
                    }
                }
            }
            apapterList.get(pos).notifyDataSetChanged();
        }
    }
}
