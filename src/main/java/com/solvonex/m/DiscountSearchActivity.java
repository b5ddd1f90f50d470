/*
 * Runs a search screen for discount, brand or mall goods, chosen by the "from" intent extra. That
 * extra selects both the hot-word URL and the SharedPreferences key for the recent-search history.
 * At creation the screen registers a broadcast receiver, requests hot words over Volley, and loads
 * the history into a list. On response, the hot words fill paged 3x3 grids with indicator dots.
 * Tapping a hot word or history entry, or pressing Done in the search box, goes through hotSearch.
 * That method records the term in history and starts the matching result screen.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.entity.DiscountHotSearchEntity;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.ImputMethodUtil;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is the click listener for the cancel and clear views, and its onRefresh retries the
 * hot-word request.
 */
public class DiscountSearchActivity extends BaseActivity implements OnRefreshListener, OnClickListener {

    private TextView tv_cancel;

    private EditText et_search;

    private ImageView iv_clear;

    private ListView listView;

    private ViewPager viewPager;

    private LinearLayout lin_indicator;

    private String mUrl;

    private RequestQueue mQueue;

    private DiscountSearchAdapter mAdapter;

    /**
     * Horizontal and vertical paddings in pixels, set in onCreateBody from 20dp and 10dp; padTB
     * also sizes the indicator dots.
     */
    private int padLR, padTB;

    /**
     * Set when a hot-word request starts and reset only on error, so onRefresh retries only after
     * a failure.
     */
    protected boolean isLastRequest = false;

    /**
     * One indicator dot per hot-word page, created in initTabLayout; it is null until the first
     * response arrives.
     */
    private ImageView[] imageViews;

    private List<View> viewlist = new ArrayList<>();

    /**
     * Recent searches, newest first, shared by reference with mAdapter so edits show after
     * notifyDataSetChanged.
     */
    private List<String> searchList = new ArrayList<String>();

    /**
     * These three values are accepted in the "from" extra and also serve as the SharedPreferences
     * key for each history.
     */
    public static final String BRAND_SEARCH_HISTOTY = "brand_sh";

    public static final String MALL_SEARCH_HISTOTY = "mall_sh";

    public static final String DISCOUNT_SEARCH_HISTOTY = "discount_sh";

    public static final String SEARCH_TV = "search_string";

    /**
     * Action of broadcasts that carry a term under SEARCH_TV to record in the current history.
     */
    public static final String SEARCH_HISTOTY_INTENT = "com.solvonex.m.search";

    /**
     * History key taken from the "from" extra; it stays null when the extra is absent.
     */
    private String SEARCH_HISTOTY;

    private Context mContext = this;

    /**
     * Registered in onCreateBody and unregistered in onDestroy; each broadcast moves its term to
     * the front of the current history.
     */
    public BroadcastReceiver discountSearchBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String search_string = intent.getStringExtra(SEARCH_TV);
            addSearchHistory(search_string, SEARCH_HISTOTY);
        }
    };

    @Override
    public int contentViewID() {
        return R.layout.activity_dis_search;
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        listView = (ListView) findViewById(R.id.listView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        lin_indicator = (LinearLayout) findViewById(R.id.lin_indicator);
    }

    /**
     * Adds a non-selectable "clear history" footer; a click stores null under the history key,
     * which getSearchHistory reads as no history, and then empties the list and hides it.
     */
    private void initListFoot() {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText("清空搜索历史");
        tv.setTextColor(getResources().getColor(R.color.match_bott));
        tv.setPadding(padLR, padTB, padLR, padTB);
        listView.addFooterView(tv, null, false);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                SharedPrefenceUtil.insertString(mContext, SEARCH_HISTOTY, null);
                searchList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initListener() {
        tv_cancel.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each pass marks the selected page's dot green and every other dot white, so
                // exactly one dot is highlighted.
                for (int i = 0; i < imageViews.length; i++) {

                    imageViews[position].setBackgroundResource(R.drawable.icon_green);

                    if (position != i) {
                        imageViews[i].setBackgroundResource(R.drawable.icon_white);
                    }
                }
            }
        });

        et_search.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent keyEvent) {
                // Only the Done action is handled; other editor actions return false so the
                // default handling still runs.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // v is the search box itself, so its typed text becomes the search term.
                    hotSearch(v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds searchList from the stored comma-joined string for the given key, then binds a new
     * adapter over that list and adds the footer.
     */
    private void getSearchHistory(String from) {
        searchList.clear();
        String search_history = SharedPrefenceUtil.getString(mContext, from);
        // A null value means nothing is stored yet or the history was cleared, so the list is
        // hidden.
        if (search_history != null) {
            String[] words = search_history.split(",");
            for (int i = 0; i < words.length; i++) {
                // stored entries are joined with ", ", so drop the separator's space
                searchList.add(words[i].trim());
            }
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
        //set the adapter
        mAdapter = new DiscountSearchAdapter(searchList);
        listView.setAdapter(mAdapter);
        initListFoot();
    }

    /*
     * 添加搜索历史
     */
    private void addSearchHistory(String searTv, String from) {
        String search = SharedPrefenceUtil.getString(mContext, from);
        int size = searchList.size();
        // Removing an equal entry lets the term move to the front instead of appearing twice.
        for (int i = 0; i < size; i++) {
            if (searchList.get(i).equals(searTv)) {
                searchList.remove(i);
                size--;
            }
        }
        // Caps the history: with ten entries and a new term, the last entry is dropped, leaving
        // nine before the insert and ten after it.
        if (search != null && size > 9) {
            searchList.remove(size - 1);
        }
        searchList.add(0, searTv);

        // List.toString gives "[a, b]"; trimming and removing the brackets stores "a, b", which
        // getSearchHistory splits on commas and trims.
        String search_list = searchList.toString().trim();

        search_list = search_list.substring(1, search_list.length() - 1);

        SharedPrefenceUtil.insertString(mContext, from, search_list);
        mAdapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateBody() {

        IntentFilter intentFilter = new IntentFilter(SEARCH_HISTOTY_INTENT);
        registerReceiver(discountSearchBR, intentFilter);

        padLR = DensityUtil.dip2px(mContext, 20f);
        padTB = DensityUtil.dip2px(mContext, 10f);
        mQueue = Volley.newRequestQueue(context);

        // Each known key picks its hot-word endpoint; for any other value mUrl stays null.
        if (getIntent().hasExtra("from")) {
            SEARCH_HISTOTY = getIntent().getStringExtra("from");
            if (SEARCH_HISTOTY.equals(DISCOUNT_SEARCH_HISTOTY)) {
                mUrl = "http://g.shop.example/brand/ajaxcoupon/searchWord";
            } else if (SEARCH_HISTOTY.equals(BRAND_SEARCH_HISTOTY)) {
                mUrl = "http://g.shop.example/brand/index/search_word_json";
            } else if (SEARCH_HISTOTY.equals(MALL_SEARCH_HISTOTY)) {
                mUrl = "http://g.shop.example/brand/product/search_word_json";
            }
        }

        // The history is loaded after the request is queued; the Volley response arrives later on
        // the main thread and fills the hot-word pager.
        request(mUrl);
        getSearchHistory(SEARCH_HISTOTY);

        // 获取输入法输入焦点
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImputMethodUtil.show(et_search);
            }
        }, 200);
    }

    /**
     * Lays out the hot words on pages of nine cells, three rows of three. A "热门搜索" header is
     * inserted at index 0 of the list, which changes the caller's list. The method adds one
     * indicator dot per page and sets up the pager.
     */
    @SuppressLint("ResourceAsColor")
    private void initTabLayout(List<String> list) {
        list.add(0, "热门搜索");

        int tagTvColor = getResources().getColor(R.color.discount_text_color);

        int numTab;

        // Rounds up: ten words plus the header give 11 items, and 11 % 9 = 2, so there are 11 / 9
        // + 1 = 2 pages.
        if (list.size() % 9 == 0) {
            numTab = list.size() / 9;
        } else {
            numTab = list.size() / 9 + 1;
        }

        imageViews = new ImageView[numTab];

        for (int i = 0; i < numTab; i++) {

            imageViews[i] = new ImageView(this);
            // Dots are padTB pixels square, with a left margin of half that.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(padTB, padTB);
            mParams.setMargins(padTB / 2, 0, 0, 0);
            imageViews[i].setLayoutParams(mParams);

            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.icon_green);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.icon_white);
            }

            lin_indicator.addView(imageViews[i]);
        }

        int sumCol;
        int maxCol = 3;
        // Zero width with weight 1 splits each row equally among three cells; all cells share this
        // one params object.
        LayoutParams colparams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        colparams.setMargins(0, padTB / 2, 0, padTB / 2);
        for (int k = 0; k < numTab; k++) {
            TableLayout tableLayout = (TableLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.search_table_layout, null);
            tableLayout.findViewById(R.id.rela_love).setVisibility(View.GONE);
            tableLayout.setStretchAllColumns(true);
            for (int i = 0, position; i < 3; i++) {
                TableRow tableRow = new TableRow(this);
                tableRow.setWeightSum(3);
                // Counts the items left from this row's first cell; for page 1, row 0 of 11 items,
                // 11 - 9 - 0 = 2, so only the first two cells get text.
                sumCol = list.size() - k * 9 - i * 3;
                for (int j = 0; j < maxCol; j++) {
                    position = i * 3 + j + k * 9;
                    TextView tv = new TextView(this);
                    tv.setPadding(0, padTB, 0, padTB);
                    tv.setLayoutParams(colparams);
                    // Cells past the end stay empty but are still added so the grid keeps three
                    // columns.
                    if (j < sumCol) {
                        final String tn = list.get(position);
                        tv.setText(tn);
                        tv.setMaxEms(4);
                        tv.setMaxLines(1);
                        tv.setTextColor(tagTvColor);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTag(tn);
                        tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hotSearch(v);
                            }
                        });
                    }

                    // The middle column gets left and right borders to draw the grid's vertical
                    // lines.
                    if (j == 1) {
                        tv.setBackgroundResource(R.drawable.dis_left_rigth_border);
                    }
                    // Runs after the click listener is set, so the header cell (page 0, first
                    // cell) is made non-clickable and shown in its own color.
                    if (position == 0) {
                        tv.setClickable(false);
                        tv.setTextColor(getResources().getColor(R.color.discount_hot_srarch_color));
                    }
                    tableRow.addView(tv);
                }

                if (i > 0) {
                    tableRow.setBackgroundResource(R.drawable.dis_top_border);
                }
                tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            viewlist.add(tableLayout);
        }
        viewPager.setAdapter(new TabPagerAdapter(viewlist));
    }

    private void request(String mUrl) {

        // The request posts an empty parameter map and expects a body that parses to
        // DiscountHotSearchEntity.
        isLastRequest = true;

        Class<DiscountHotSearchEntity> entityClass = DiscountHotSearchEntity.class;
        HashMap<String, String> params = new HashMap<String, String>();

        FastJsonRequest<DiscountHotSearchEntity> fastJson = new FastJsonRequest<DiscountHotSearchEntity>(
                Method.POST, mUrl, entityClass, params, new Listener<DiscountHotSearchEntity>() {

            @Override
            public void onResponse(final DiscountHotSearchEntity response) {
                //加载Tab页面
                initTabLayout(response.data.word);
                loadComplete();
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Clearing the flag lets the next onRefresh send the request again.
                isLastRequest = false;
                loadError();
            }
        });

        mQueue.add(fastJson);
    }

    @Override
    public void onRefresh() {

        if (!isLastRequest) {
            request(mUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        // Only the clear icon, which empties the search box, and the cancel text, which closes the
        // screen, are handled.
        switch (v.getId()) {

            case R.id.iv_clear:
                et_search.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * Takes the trimmed text of the tapped view as the term and records it in history. It then
     * opens the result screen for the current key, under the extra name that screen reads. The
     * search box is left showing the term.
     */
    private void hotSearch(View v) {
        String serachTV = ((TextView) v).getText().toString().trim();
        addSearchHistory(serachTV, SEARCH_HISTOTY);
        Intent intent = null;
        if (SEARCH_HISTOTY.equals(DISCOUNT_SEARCH_HISTOTY)) {
            intent = new Intent(mContext, DiscountResultActivity.class);
            intent.putExtra("brand", serachTV);
        } else if (SEARCH_HISTOTY.equals(BRAND_SEARCH_HISTOTY)) {
            intent = new Intent(mContext, MallBrandSearchResultActivity.class);
            intent.putExtra("keyword", serachTV);
        } else if (SEARCH_HISTOTY.equals(MALL_SEARCH_HISTOTY)) {
            intent = new Intent(mContext, MallGoodsSearchResultActivity.class);
            if (getIntent().hasExtra("category")) {
                intent.putExtra("category", getIntent().getStringExtra("category"));
            }
            intent.putExtra("keyword", serachTV);
        }

        // A "category" extra given to this screen is forwarded to the result screen, whatever the
        // source.
        if (getIntent().hasExtra("category")) {
            intent.putExtra("category", getIntent().getStringExtra("category"));
            Logger.e(mContext, "category" + getIntent().getStringExtra("category"));
        }
        intent.putExtra("from", "from_search");
        startActivity(intent);

        // Places the cursor after the term so further typing appends to it.
        et_search.setText(serachTV);
        et_search.setSelection(et_search.getText().length());
    }

    /**
     * Lists history terms; each row's text view runs hotSearch with itself, so the row's text
     * becomes the term.
     */
    public class DiscountSearchAdapter extends BaseAdapter {

        private List<String> mList;

        private LayoutInflater inflater = LayoutInflater.from(mContext);

        public DiscountSearchAdapter(List<String> gList) {
            this.mList = gList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = mList.get(position);
            // A new row is inflated and a new holder made on every call.
            View itemView = inflater.inflate(R.layout.activity_search_history_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_history = (TextView) itemView.findViewById(R.id.tv_history);
            itemView.setTag(holder);

            holder.tv_history.setText(item);
            holder.tv_history.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hotSearch(v);
                }
            });

            return itemView;
        }

        private class ViewHolder {

            TextView tv_history;

        }
    }

    /**
     * Pages over views built ahead of time in initTabLayout; the views are added to and removed
     * from the container but stay in the list.
     */
    class TabPagerAdapter extends PagerAdapter {

        private List<View> viewList;

        public TabPagerAdapter(List<View> list) {
            this.viewList = list;
        }

        @Override
        public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity matches a view to its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = viewList.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreateBody.
        unregisterReceiver(discountSearchBR);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ImputMethodUtil.hide(et_search);
        // Any touch the views don't consume hides the keyboard; returning false leaves the event
        // unhandled.
        return false;
    }
}
