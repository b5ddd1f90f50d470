/*
 * Shows the detail screen for one goods folder passed in the intent extra "collect_info". The
 * header counts and like icon come straight from that object. Three independent Volley requests
 * then fill the item list, a five-comment preview and the related folders, all through one
 * RequestQueue and the ImageLoader built on it in onCreateBody. Comments are posted, either
 * top-level or as a reply when the submit button carries a CommentInfo tag, and deleted by list
 * position; the comment adapter asks for both through the Handler. Liking, sharing and opening the
 * full comment list all read the same GoodInfo.
 */
package com.solvonex.m;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.CommentListAdapter;
import com.solvonex.m.adapter.GoodListViewAdapter;
import com.solvonex.m.adapter.GoodListViewRelatedAdapter;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.CommentAddEntity;
import com.solvonex.m.entity.CommentInfo;
import com.solvonex.m.entity.CommentListEntity;
import com.solvonex.m.entity.GoodInfo;
import com.solvonex.m.entity.GoodListEntity;
import com.solvonex.m.entity.GoodListInfo;
import com.solvonex.m.entity.GoodViewEntity;
import com.solvonex.m.entity.GoodViewInfo;
import com.solvonex.m.entity.UserDataInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.ImputMethodUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.LoveImageUtil;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.NoScrollListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Deprecated
public class GoodListViewActivity extends BaseActivity {
	private Context mContext = GoodListViewActivity.this;
	/**
	 * Folder being shown, set from the intent in onCreateBody; every request URL, the like toggle
	 * and the share text read its folder_id, so it must be non-null before initHeader and the
	 * requests run.
	 */
	private GoodInfo ci;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private GoodListViewAdapter expDetailAdapter;
	/**
	 * Stays null until the first item response arrives; request() uses that null to choose between
	 * building the adapter and appending to the existing list.
	 */
	private List<GoodViewInfo> collectDetailElementList;
	private TextView titleTv;// 头文件标题
	private ImageView iv_love;
	private TextView commentNumTv;
	private TextView likeNumTv;
	private TextView lookNumTv;
	private NoScrollListView contentLv;
	private NoScrollListView relatedLv;
	private LinearLayout tagLL;
	private View moreCommentLL;
	private EditText commentInputEt;
	private Button commentSubmitBtn;
	private NoScrollListView commentListLv;

	@Override
	public int contentViewID() {
		return R.layout.activity_good_list_view;
	}

	@Override
	public void initView() {
		titleTv = (TextView) findViewById(R.id.view_header_title_txt);
		titleTv.setText("精选商品详情");
		commentNumTv = (TextView) findViewById(R.id.ex_view_comment_num_tv);
		likeNumTv = (TextView) findViewById(R.id.ex_view_like_num_tv);
		lookNumTv = (TextView) findViewById(R.id.ex_view_look_num_tv);
		contentLv = (NoScrollListView) findViewById(R.id.ex_view_content_lv);
		tagLL = (LinearLayout) findViewById(R.id.ex_view_tag_ll);
		commentSubmitBtn = (Button) findViewById(R.id.ex_view_comment_submit_btn);
		commentInputEt = (EditText) findViewById(R.id.ex_view_comment_input_et);
		commentListLv = (NoScrollListView) findViewById(R.id.ex_view_comment_list_lv);
		relatedLv = (NoScrollListView) findViewById(R.id.ex_view_related_lv);
		moreCommentLL = findViewById(R.id.more_ll);
		iv_love = (ImageView) findViewById(R.id.view_header_love_image);
		// The love icon is made visible because this screen handles liking through onClickLove.
		iv_love.setVisibility(View.VISIBLE);

	}

	@Override
	public void initListener() {
		commentSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentContent = commentInputEt.getText().toString().trim();
                // The tag is set to the comment being replied to by handler message 0 and cleared
                // after a successful post, so null means a top-level comment.
                CommentInfo reci = (CommentInfo) v.getTag();
				// Input is trimmed first, so whitespace-only text sends nothing.
				if (commentContent.length() > 0) {
					requestAddComment(commentContent,reci);
				}
			}
		});

		// 跳转评论
		moreCommentLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CommentListActivity.class);
				// otype "3" is the same object type used by requestComments and requestAddComment,
				// so the full list shows the same thread as the preview.
				intent.putExtra("otype", "3");
				intent.putExtra("folder_id", ci.folder_id);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onCreateBody() {
		ci = (GoodInfo) getIntent().getSerializableExtra("collect_info");
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BaseActivity.BitmapCache());

		initHeader();
		request();
		requestComments();
		requestRelated();

	}

	void initHeader() {
		titleTv.setText(ci.title);
		commentNumTv.setText(ci.cmt_num);
		likeNumTv.setText(ci.like_num);
		lookNumTv.setText(ci.viewCount);
		// "true" means the user has not liked yet and gets the unfilled icon; any other value,
		// including null, parses as false and shows the filled one.
		if (Boolean.parseBoolean(ci.canLike)) {
			iv_love.setImageResource(R.drawable.un_love);
		} else {
			iv_love.setImageResource(R.drawable.love);

		}
	}

	void initContent() {
		expDetailAdapter = new GoodListViewAdapter(mContext, collectDetailElementList, mImageLoader);
		contentLv.setAdapter(expDetailAdapter);
	}

	/**
	 * 请求用户的藏品元素
	 */
	void request() {
		String url = "http://api.m.shop.example/api/items_in_folder?folder_id=" + ci.folder_id;
		FastJsonRequest<GoodViewEntity> request = new FastJsonRequest<GoodViewEntity>(url, GoodViewEntity.class,
				new Response.Listener<GoodViewEntity>() {
					@Override
					public void onResponse(GoodViewEntity response) {
						// On a later response the new items are appended and the adapter notified;
						// on the first, the response's own list becomes the backing list, so later
						// appends change that same list object.
						if (collectDetailElementList != null) {
							for (GoodViewInfo cdei : response.data.items_list) {
								collectDetailElementList.add(cdei);
							}
							expDetailAdapter.notifyDataSetChanged();
						} else {
							collectDetailElementList = response.data.items_list;
							expDetailAdapter = new GoodListViewAdapter(mContext, collectDetailElementList, mImageLoader);
							contentLv.setAdapter(expDetailAdapter);
						}
						// Runs on both the success and the error path, so loading is marked
						// complete either way.
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						loadComplete();
					}
				});

		mQueue.add(request);
	}

	void requestRelated() {
		String url = "http://api.m.shop.example/api/item_folder_rec?folder_id=" + ci.folder_id;
		FastJsonRequest<GoodListEntity> fastJson = new FastJsonRequest<GoodListEntity>(url, GoodListEntity.class,
				new Response.Listener<GoodListEntity>() {
					private List<GoodInfo> collectList;

					@Override
					public void onResponse(GoodListEntity response) {
						GoodListInfo cli = response.data;
						// A response without data leaves relatedLv with no adapter; errors are
						// only logged.
						if (cli != null) {
							collectList = cli.item_folder_list;
							GoodListViewRelatedAdapter expListAdapter = new GoodListViewRelatedAdapter(mContext,
									collectList);
							relatedLv.setAdapter(expListAdapter);

						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
					}

				});
		mQueue.add(fastJson);

	}

	/**
	 * 请求评论
	 */
	protected LinkedList<CommentInfo> commentInfoList;
	protected CommentListAdapter commentListAdapter;

	void requestComments() {
		String url = "http://api.m.shop.example/api/comment/comment_list";
		url += "?otype=3";
		url += "&oid=" + ci.folder_id;
		// Only five comments are fetched for the preview; the full list opens through
		// moreCommentLL or onClickComment.
		url += "&size=5";

		FastJsonRequest<CommentListEntity> fastJson = new FastJsonRequest<CommentListEntity>(url,
				CommentListEntity.class, new Response.Listener<CommentListEntity>() {

					@Override
					public void onResponse(CommentListEntity response) {

						CommentListEntity.CommentListInfo cli = response.data;
						// Each response replaces the list and rebuilds the adapter around it, so
						// requestAddComment and requestDelComment always act on the latest list.
						commentInfoList = new LinkedList<CommentInfo>();
						// With total 0 nothing is copied, but the adapter is still set on the
						// empty list, so a comment posted later can be inserted at the top.
						if (cli.total > 0) {
							for (CommentInfo ci : cli.list) {
								commentInfoList.add(ci);
							}
						}

						// The adapter receives the handler, which is how reply and delete actions
						// on a row reach this activity.
						commentListAdapter = new CommentListAdapter(mContext, commentInfoList, mImageLoader, handler);
						commentListLv.setAdapter(commentListAdapter);

						if (commentInfoList != null) {
							int total = cli.total;
							int size = commentInfoList.size();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();

					}
				});
		mQueue.add(fastJson);

	}

	/**
	 * 请求添评论
	 */
	void requestAddComment(String commentContent , CommentInfo reci) {
        String userJson = LocalizationUtils.getUserInfo(context);
        if (userJson != null) {
            // z_key and z_ticket from the stored user record authenticate the add request.
            UserInfoEntity userInfoEntity = JSON.parseObject(userJson, UserInfoEntity.class);
            UserDataInfo udi = userInfoEntity.data;

            String url = "https://api.m.shop.example/api/add_comment";

            // Credentials, target object and comment body all go into this one map that is handed
            // to the POST request.
            Map<String, String> header = new HashMap<String, String>();
            header.put("z_key", udi.z_key);
            header.put("z_ticket", udi.z_ticket);
            header.put("otype", "3");
            header.put("oid", ci.folder_id);
            header.put("content", commentContent);
            // The root, parent comment and parent author fields are sent only when replying.
            if (reci != null){
                header.put("root_cmtid", reci.root_cmtid);
                header.put("cmt_id", reci.cmt_id);
                header.put("uid", reci.uid);
            }

            FastJsonRequest<CommentAddEntity> fastJson = new FastJsonRequest<CommentAddEntity>(Request.Method.POST, url,
                    CommentAddEntity.class, header, new Response.Listener<CommentAddEntity>() {

                @Override
                public void onResponse(CommentAddEntity response) {
                    CommentInfo cli = response.data;
                    // A non-zero status or missing data leaves the list and the input untouched,
                    // so the user can send again.
                    if (response.status != 0 || cli == null) {
                        return;
                    }
                    // The time label is set locally because the new comment is shown at once
                    // without fetching the list again.
                    cli.time = "刚刚";
                    // The list and adapter exist only after requestComments has succeeded; without
                    // them the new comment is not shown, but the input is still reset.
                    if (commentInfoList != null && commentListAdapter != null) {
                        commentInfoList.addFirst(cli);
                        commentListAdapter.notifyDataSetChanged();
                    }
                    // Clearing the tag and hint returns the input to top-level comment mode after
                    // a reply.
                    commentSubmitBtn.setTag(null);
                    commentInputEt.setHint("");
                    commentInputEt.setText("");
                    ImputMethodUtil.hide(commentInputEt);

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    arg0.printStackTrace();

                }
            });
            mQueue.add(fastJson);
        }

	}

	/**
	 * 请求删除评论
	 */
	void requestDelComment(final int postion) {
        String userJson = LocalizationUtils.getUserInfo(context);
        if (userJson != null) {
            UserInfoEntity userInfoEntity = JSON.parseObject(userJson, UserInfoEntity.class);
            UserDataInfo udi = userInfoEntity.data;


            String url = "https://api.m.shop.example/api/del_comment";

            Map<String, String> header = new HashMap<String, String>();
            header.put("z_key", udi.z_key);
            header.put("z_ticket", udi.z_ticket);
            // The item is captured when the request is sent, and later removed by object rather
            // than by index. Example: deleting position 2, then posting a comment that lands at
            // index 0, shifts the item to index 3, and remove(item) still removes the right entry.
            final CommentInfo item = commentInfoList.get(postion);
            header.put("cmt_id", item.cmt_id);

            FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(Request.Method.POST, url, BaseEntity.class,
                    header, new Response.Listener<BaseEntity>() {

                @Override
                public void onResponse(BaseEntity response) {
                    // Status 0 counts as success; any other status keeps the comment and shows the
                    // failure toast.
                    if (response.status == 0) {
                        commentInfoList.remove(item);
                        commentListAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, R.string.del_success, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mContext, R.string.des_failed, Toast.LENGTH_SHORT).show();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    arg0.printStackTrace();

                }
            });
            mQueue.add(fastJson);
        }

	}

    /**
     * Message what 0 prepares a reply to the comment at index arg1, what 1 deletes it, and any
     * other code is ignored. arg1 must be a valid index into commentInfoList. The no-argument
     * Handler binds to the looper of the thread that creates the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    int postion = msg.arg1;
                    CommentInfo reci = commentInfoList.get(postion);
                    commentSubmitBtn.setTag(reci);
                    commentInputEt.setHint("回复：" +reci.userName);
                    ImputMethodUtil.show(commentInputEt);
                    break;
                case 1:
                    postion = msg.arg1;
                    requestDelComment(postion);
                    break;
                default:
                    break;
            }
        }
    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so handleMessage cannot touch views or start requests after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		setContentView(R.layout.empty_);
	}


	/**
	 * 跳转至评论
	 */
	public void onClickComment(View v) {
		Intent intent = new Intent(mContext, CommentListActivity.class);
		intent.putExtra("otype", "3");
		intent.putExtra("folder_id", ci.folder_id);
		startActivity(intent);
	}

	/**
	 * 点赞或取消点赞，未登录时跳转至登录
	 */
	public void onClickLove(View v) {
		Intent in;
		// When no user record is parsed, the login dialog opens with request code 1 instead of
		// sending a like.
		UserInfoEntity userInfoEntity = JSON.parseObject(LocalizationUtils.getUserInfo(context), UserInfoEntity.class);
		if (userInfoEntity == null) {
			in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
		} else {
			UserDataInfo udi = userInfoEntity.data;
			boolean canLike = Boolean.parseBoolean(ci.canLike);
			String url;
			String id = ci.folder_id;
			// canLike true means this tap adds a like and fills the icon; false means it cancels
			// the like and shows the unfilled icon.
			if (canLike) {
				iv_love.setImageResource(R.drawable.love);
				url = "http://api.m.shop.example/api/add_like";
			} else {
				iv_love.setImageResource(R.drawable.un_love);
				url = "http://api.m.shop.example/api/cancel_like";

			}
			// Flipping the stored flag makes the next tap do the opposite and keeps it matching
			// the icon mapping used in initHeader.
			ci.canLike = String.valueOf(!canLike);
			LoveImageUtil.loveForImage(context, mQueue, url, udi.z_key, udi.z_ticket, "5", id);
		}
	}

	/**
	 * 跳转至分享页面
	 */
	public void onClickShare(View v) {
		String msgText = "【" + ci.title + "】" + ci.brief + "  "
				+ "http://m.shop.example/mall/folder/item/0/" + ci.folder_id + ".html";
		String msgUrl = "http://m.shop.example/mall/folder/item/0/" + ci.folder_id + ".html";
		// The share image is the first item's picture once items have loaded; it is null before
		// the first item response or when the list is empty.
		String imgUrl = (collectDetailElementList != null && !collectDetailElementList.isEmpty())
				? collectDetailElementList.get(0).pic_url : null;
		ShareUtil.showShare(mContext, msgText, msgUrl,imgUrl);

	}


}
