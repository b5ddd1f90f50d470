/*
 * Shows the user's collected experience entries as a paged, swipe-to-delete list backed by Volley
 * POST requests. Pages of five rows are fetched in order; the scroll listener asks for the next
 * page, and initResponseData appends it and updates the paging flags isLast, hasMore and mPage. A
 * swipe menu's delete item calls delete, which removes the entry on the server and, on success,
 * drops it from the list and broadcasts the updated item. A broadcast receiver, registered in
 * onCreateBody and unregistered in onDestroy, also removes the row last opened by an item click.
 */
package com.solvonex.m.fragment;

import android.annotation.TargetApi;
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
import com.solvonex.m.ExperienceDetailsActivity;
import com.solvonex.m.R;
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

@TargetApi(11)
public class NPrivateListTab extends BaseFragment {
	private SwipeMenuListView swipeMenuListView;
	private RequestQueue mQueue;
	private ExperienceChannelAdapter mAdapter;
	private List<ExperienceInfo> list = new ArrayList<ExperienceInfo>();
	/**
	 * Guards against overlapping page loads: the scroll listener sets it to true before requesting
	 * the next page, and every response or error path sets it back to false.
	 */
	private boolean isLast = false;
	/**
	 * True only when the last response reported current_page below total_page, so the scroll
	 * listener has another page to ask for.
	 */
	private boolean hasMore = false;
	/**
	 * Page number of the latest request, starting at 1; a network error on a later page steps it
	 * back so the next scroll asks for the same page again.
	 */
	private int mPage = 1;
	/**
	 * Index of the row last opened by an item click; the broadcast receiver removes the row at
	 * this index.
	 */
	private int mPsition;
	private LinearLayout bottom_layout;
	private TextView list_no;

	/**
	 * Removes the last opened row when a RECEIVER_EXPERIENCE_DETAILS broadcast carries
	 * del_private_item.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast that delete sends on the same action carries only experienceInfo, so
			// this check ignores it.
			if (intent.hasExtra("del_private_item")) {
				list.remove(mPsition);
				mAdapter.notifyDataSetChanged();

				// Once the last row is gone, the footer is removed and the empty-list text is
				// shown instead.
				if (list.size() == 0) {
					if (swipeMenuListView.getFooterViewsCount() != 0) {
						swipeMenuListView.removeFooterView(footView);
					}
					list_no.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	/**
	 * Posts the paging parameters for the given page to FastJsonRequest as its map argument; a
	 * successful response is handled in initResponseData.
	 */
	private void request(int page) {
		String url = "http://m.exp.example/coll/mycolls";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("type", "exper");
		headers.put("page", String.valueOf(page));
		// Five rows per page; the more-than-4 check before adding the footer relies on this size.
		headers.put("size", "5");
		FastJsonRequest<NExperienceEntity> fastJson = new FastJsonRequest<NExperienceEntity>(Method.POST, url, NExperienceEntity.class, headers, new Response.Listener<NExperienceEntity>() {

			@Override
			public void onResponse(NExperienceEntity response) {
				if (response.errno == 0) {
					initResponseData(response.data);
				} else {
					ToastUtil.show(getActivity(), "获取失败！");
					isLast = false;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
				// Example: page 3 fails, so mPage goes back to 2 and the next scroll to the bottom
				// requests page 3 again. Page 1 is never stepped below 1.
				if (mPage > 1) {
					mPage--;
				}
				isLast = false;
			}
		});

		mQueue.add(fastJson);

	}

	/**
	 * Applies one page of results, then sets hasMore from the paging fields and clears isLast so
	 * scrolling can trigger another load.
	 */
	private void initResponseData(NExperienceEntity.NExperience data) {
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		list_no.setVisibility(View.GONE);
		if (data != null && data.list != null && data.list.size() != 0) {
			// The first page creates the adapter around the shared list. Later pages reuse that
			// adapter and only notify it.
			if (mPage == 1) {
				if (data.size > 0) {
					list.addAll(data.list);
					mAdapter = new ExperienceChannelAdapter(getActivity(), list, mImageLoader);
					swipeMenuListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					list_no.setVisibility(View.VISIBLE);
					ToastUtil.show(getActivity(), "暂无收藏！");
				}
				isLast = true;
			} else {
				list.addAll(data.list);
				mAdapter.notifyDataSetChanged();
				isLast = true;
			}

			// Example: current_page 2 and total_page 3 leave hasMore true. On page 3 of 3, no
			// further loads happen and the footer may be added.
			if (data.current_page < data.total_page) {
				hasMore = true;
			} else {
				// The footer is added only once and only if there are at least five rows, so a
				// short list that fits on screen gets no footer.
				if (swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
					swipeMenuListView.addFooterView(footView, null, false);
				}

				hasMore = false;
			}
			isLast = false;
		} else {
			// An empty or missing page also ends paging, with the same footer rule.
			if (swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
				swipeMenuListView.addFooterView(footView, null, false);
			}

			hasMore = false;
			isLast = false;
		}
	}

	/**
	 * Sends an uncollect request for the row's so_id; only a success response with errno 0 changes
	 * the local list.
	 */
	private void delete(final int position) {
		// The row is kept by reference, so the response still finds it if other rows move.
		final ExperienceInfo item = list.get(position);
		// Captured now so the callback does not need getActivity() when the response arrives,
		// since that call can return null once the fragment is detached.
		final Context appContext = getActivity().getApplicationContext();
		String ids = item.so_id;
		String url = "http://m.exp.example/coll/uncoll";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("type", "exper");
		headers.put("oid", ids);
		FastJsonRequest<NBaseEntity> request = new FastJsonRequest<NBaseEntity>(com.android.volley.Request.Method.POST, url, NBaseEntity.class, headers, new Response.Listener<NBaseEntity>() {

			@Override
			public void onResponse(NBaseEntity response) {
				if (response.errno == 0) {
					Toast.makeText(appContext, "删除成功！", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent("RECEIVER_EXPERIENCE_DETAILS");
					// Marked as no longer collected before it is serialized, so receivers of the
					// broadcast see the new state.
					item.is_collected = false;
					// The item is broadcast before it is removed.
					intent.putExtra("experienceInfo", (Serializable) item);
					appContext.sendBroadcast(intent);

					// Removed by object rather than by position, because the row's index may have
					// changed while the request was pending.
					list.remove(item);
					mAdapter.notifyDataSetChanged();

					if (list.size() == 0) {
						if (swipeMenuListView.getFooterViewsCount() != 0) {
							swipeMenuListView.removeFooterView(footView);
						}
						list_no.setVisibility(View.VISIBLE);
					}
					// Hides the bottom bar after a successful delete.
					windUp();
				} else {
					Toast.makeText(appContext, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
			}
		});

		mQueue.add(request);

	}

	/**
	 * Currently only hides the bottom bar through initRightBtn.
	 */
	private void windUp() {
		initRightBtn();
	}

	private void initRightBtn() {
		bottom_layout.setVisibility(View.GONE);
	}

	@Override
	public void onCreateBody() {
		// The request queue must exist before the first request(mPage) call. The receiver
		// registered here is unregistered in onDestroy.
		mQueue = Volley.newRequestQueue(getActivity());
		request(mPage);
		IntentFilter intentFilter = new IntentFilter("RECEIVER_EXPERIENCE_DETAILS");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

		addActivity(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateBody so the activity no longer holds this
		// receiver.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void initView() {
		getView().findViewById(R.id.title).setVisibility(View.GONE);
		list_no = (TextView) getView().findViewById(R.id.new_comment_list_no);
		bottom_layout = (LinearLayout) getView().findViewById(R.id.new_commodity_management_bottom_layout);
		swipeMenuListView = (SwipeMenuListView) getView().findViewById(R.id.new_commodity_management_listview);
		// The bottom bar starts hidden.
		initRightBtn();
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(R.color.edit_btn_bg);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		swipeMenuListView.setMenuCreator(creator);

	}

	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels for the current screen. Example: 90 dp at
		// density 2.0 gives 180 px, the width of the delete item.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void initListener() {
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(SwipeMenuView swipeMenuView, int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Index 0 is the only item the creator adds, the delete item.
					delete(position);
					break;
				}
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
				// Stored so the broadcast receiver can later remove this row by position.
				mPsition = position;

				ExperienceInfo experienceInfo = list.get(position);
				Intent intent = new Intent(mContext, ExperienceDetailsActivity.class);
				intent.putExtra("experienceInfo", experienceInfo);
				startActivity(intent);
			}
		});

		swipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ToastUtil.show(getActivity(), position + " long click");
				return false;
			}
		});

		swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page load starts only when scrolling stops with the last item visible, no load
				// is in progress, and another page exists. Example: isLast false and hasMore true,
				// so isLast becomes true, mPage goes from 1 to 2, and page 2 is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLast) {
							if (hasMore) {
								isLast = true;
								mPage++;
								request(mPage);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public int contentViewID() {
		return R.layout.new_commodity_management;
	}

}
