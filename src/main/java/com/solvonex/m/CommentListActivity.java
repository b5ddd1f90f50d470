/*
 * Shows a paged list of comments for one object, identified by the "otype" and "folder_id" intent
 * extras, and lets the user post, reply to and delete comments. onCreateBody loads page 1, and
 * scrolling to the bottom loads the next page, with the `isLastRequest` flag keeping one page
 * request in flight at a time. Posting and deletion send POST requests with the stored session
 * credentials. On success they update the shared `commentInfoList` in place and broadcast the new
 * comment count. The adapter asks for replies and deletes through `handler` messages.
 */
package com.solvonex.m;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.CommentListAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.CommentAddEntity;
import com.solvonex.m.entity.CommentInfo;
import com.solvonex.m.entity.CommentListEntity;
import com.solvonex.m.entity.UserDataInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.ImputMethodUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CommentListActivity extends BaseActivity {
	
	protected Context mContext = this;

	private TextView titleTextView;

	private EditText commentInputEt;
	private Button commentSubmitBtn;
	private ListView commentListLv;

	/**
	 * Page number sent to the server, starting at 1. It is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	protected int page = 1;

	/**
	 * Set while a load-more request is pending, so further idle scrolls at the bottom do not start
	 * a second one.
	 */
	protected boolean isLastRequest;
	protected CommentListAdapter commentListAdapter;
	/**
	 * Stays null until the first page arrives. Paging and the post handler check for null before
	 * using it.
	 */
	protected LinkedList<CommentInfo> commentInfoList;
	/**
	 * Server-reported comment count. It is compared with the list size to decide whether more
	 * pages exist, and it is kept in step by local adds and deletes.
	 */
	protected int total;

	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private String otype;
	private String folder_id;

	@Override
	public int contentViewID() {
		return R.layout.activity_comment_list;
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		commentSubmitBtn = (Button) findViewById(R.id.ex_view_comment_submit_btn);
		commentInputEt = (EditText) findViewById(R.id.ex_view_comment_input_et);
		commentListLv = (ListView) findViewById(R.id.ex_view_comment_list_lv);
		// The footer is added before any adapter is set, so the list starts with a loading row.
		// The response handler later removes it or re-adds it.
		commentListLv.addFooterView(loadingMore);
	}

	@Override
	public void initListener() {
		commentSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String commentContent = commentInputEt.getText().toString().trim();
				// The button's tag holds the comment being replied to, set by handler case 0. When
				// it is null, the post is a top-level comment.
				CommentInfo reci = (CommentInfo) view.getTag();
				// After the trim, input that is empty or only whitespace sends nothing.
				if (commentContent.length() > 0) {
					requestAddComment(commentContent, reci);
				}
			}
		});
		
		commentListLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer row counts in getCount(), so this fires when the loading row is the
				// last visible item. For example, with total 25 and 10 items loaded, page becomes
				// 2 and the next ten are requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLastRequest
						&& commentInfoList != null && total > commentInfoList.size()) {
					isLastRequest = true;
					page++;
					requestComments();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	public void onCreateBody() {
		titleTextView.setText("评论列表");
		otype = getIntent().getStringExtra("otype");
		folder_id = getIntent().getStringExtra("folder_id");
		
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		requestComments();
	}

	/**
	 * The page size is fixed at 10 and the page number comes from the `page` field. The caller
	 * must set `page` before calling.
	 */
	void requestComments() {
		String url = "http://api.m.app.example/api/comment/comment_list";
		url += "?otype=" + otype;
		url += "&oid=" + folder_id;
		url += "&size=" + 10;
		url += "&page=" + page;
		FastJsonRequest<CommentListEntity> fastJson = new FastJsonRequest<CommentListEntity>(
				url, CommentListEntity.class, new Response.Listener<CommentListEntity>() {
					@Override
					public void onResponse(CommentListEntity response) {
						CommentListEntity.CommentListInfo cli = response.data;
						total = cli.total;
						// Later pages are appended to the existing list and adapter. Page 1
						// replaces the list and builds a new adapter, so it also covers the first
						// load.
						if (page != 1) {
							isLastRequest = true;
							for (CommentInfo ci : cli.list) {
								commentInfoList.add(ci);
								isLastRequest = false;
							}
							commentListAdapter.notifyDataSetChanged();
						} else {
							commentInfoList = new LinkedList<CommentInfo>();
							// When total is 0, the new list stays empty, but the adapter is still
							// attached so the view shows an empty list.
							if (cli.total > 0) {
								for (CommentInfo ci : cli.list) {
									commentInfoList.add(ci);
								}
							}
							commentListAdapter = new CommentListAdapter(mContext, commentInfoList, mImageLoader, handler);
							commentListLv.setAdapter(commentListAdapter);
							commentListAdapter.notifyDataSetChanged();
						}
						// The paging guard is released after every successful response, whatever
						// the loop above set.
						isLastRequest = false;
						// The list is complete once its size reaches total. For example, with
						// total 25, pages of 10, 10 and 5 give a size of 25, so the footer is
						// removed and the done message is shown.
						if (commentInfoList != null && total <= commentInfoList.size()) {
							commentListLv.removeFooterView(loadingMore);
							Toast.makeText(mContext, "全部加载完毕", Toast.LENGTH_SHORT).show();
						} else {
							// The footer is removed before it is added again, so the list never
							// holds it twice.
							commentListLv.removeFooterView(loadingMore);
							commentListLv.addFooterView(loadingMore);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLastRequest = false;
						// Rolls the page number back so the next bottom scroll asks for the same
						// page again. Page 1 is never lowered.
						if (page > 1) {
							page--;
						}
					}
				});
		mQueue.add(fastJson);
	}

	void requestAddComment(String commentContent, CommentInfo reci) {
		// Without a logged-in user, only the login dialog is started, with request code 1. The
		// typed text stays in the box.
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
		} else {
			String userJson = LocalizationUtils.getUserInfo(context);
			UserInfoEntity userInfoEntity = JSON.parseObject(userJson, UserInfoEntity.class);
			UserDataInfo udi = userInfoEntity.data;
			String url = "https://api.m.app.example/api/add_comment";
			Map<String, String> header = new HashMap<String, String>();
			header.put("z_key", udi.z_key);
			header.put("z_ticket", udi.z_ticket);
			header.put("otype", otype);
			header.put("oid", folder_id);
			header.put("content", commentContent);
			// log the request parameters without the session credentials
			Map<String, String> logHeader = new HashMap<String, String>(header);
			logHeader.remove("z_key");
			logHeader.remove("z_ticket");
			Logger.d(mContext, logHeader.toString());
			// The reply fields are added after the log copy was made, so they go to the server but
			// not to the log.
			if (reci != null) {
				header.put("root_cmtid", reci.root_cmtid);
				header.put("cmt_id", reci.cmt_id);
				header.put("uid", reci.uid);
			}
			FastJsonRequest<CommentAddEntity> fastJson = new FastJsonRequest<CommentAddEntity>(Method.POST, url, CommentAddEntity.class, header, new Response.Listener<CommentAddEntity>() {
				@Override
				public void onResponse(CommentAddEntity response) {
					CommentInfo cli = response.data;
					// A non-zero status or a missing comment object leaves the list, input and tag
					// as they were.
					if (response.status != 0 || cli == null) {
						return;
					}
					cli.time = "刚刚";
					if (commentInfoList != null && commentListAdapter != null) {
						// The new comment goes at the head of the list, where it is shown at once
						// without reloading any page.
						commentInfoList.addFirst(cli);
						commentListAdapter.notifyDataSetChanged();
					}

					// Clearing the tag and hint ends reply mode, so the next submit is a top-level
					// comment again.
					commentSubmitBtn.setTag(null);
					commentInputEt.setHint("");
					commentInputEt.setText("");
					ImputMethodUtil.hide(commentInputEt);
					Intent intent = new Intent("com.solvonex.m.CollectTab");
					// total is raised before the broadcast, so listeners get the new count
					// together with the object id and the list position this screen was opened
					// from.
					intent.putExtra("cmt_num", "" + ++total);
					intent.putExtra("_id", folder_id);
					intent.putExtra("clickPosition", getIntent().getIntExtra("clickPosition", -1));
					sendBroadcast(intent);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			});
			mQueue.add(fastJson);
		}
	}

	/**
	 * Messages come from the adapter. In each case arg1 is a position in commentInfoList: what 0
	 * starts a reply to that comment and what 1 deletes it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int postion;
			switch (msg.what) {
			case 0:
				postion = msg.arg1;
				CommentInfo reci = commentInfoList.get(postion);
				// Stores the target comment where the submit listener reads it.
				commentSubmitBtn.setTag(reci);
				commentInputEt.setHint("回复：" + reci.userName);
				ImputMethodUtil.show(commentInputEt);
				break;
			case 1:
				postion = msg.arg1;
				requestDelComment(postion);
				break;
			}
		}
	};

	void requestDelComment(final int postion) {
		// With no stored user JSON, nothing is sent.
		String userJson = LocalizationUtils.getUserInfo(context);
		if (userJson != null) {
			UserInfoEntity userInfoEntity = JSON.parseObject(userJson, UserInfoEntity.class);
			UserDataInfo udi = userInfoEntity.data;
			String url = "https://api.m.app.example/api/del_comment";
			Map<String, String> header = new HashMap<String, String>();
			header.put("z_key", udi.z_key);
			header.put("z_ticket", udi.z_ticket);
			// The comment object is captured now, and the response removes it by identity rather
			// than by index. This keeps the right item even if a comment is added at the head
			// while the request is pending.
			final CommentInfo item = commentInfoList.get(postion);
			header.put("cmt_id", item.cmt_id);
			FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(Method.POST, url, BaseEntity.class, header, new Response.Listener<BaseEntity>() {
				@Override
				public void onResponse(BaseEntity response) {
					if (response.status == 0) {
						commentInfoList.remove(item);
						commentListAdapter.notifyDataSetChanged();
						Toast.makeText(mContext, R.string.del_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.solvonex.m.CollectTab");
                        // total is lowered before the broadcast, to match the post handler's count
                        // update.
                        intent.putExtra("cmt_num", "" + --total);
                        intent.putExtra("_id", folder_id);
                        intent.putExtra("clickPosition", getIntent().getIntExtra("clickPosition", -1));
                        sendBroadcast(intent);
					} else {
						Toast.makeText(mContext, R.string.des_failed, Toast.LENGTH_SHORT).show();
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
	}
	
	@Override
	protected void onDestroy() {
		// Drops queued adapter messages so none reach the views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
