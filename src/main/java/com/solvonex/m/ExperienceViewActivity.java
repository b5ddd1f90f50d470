/*
 * Shows one album in detail: its header and tags, its pictures, related albums and first five
 * comments, with liking, commenting, replying, deleting and sharing. onCreateBody gets the album
 * either whole from the Intent or as a folder_id to fetch. It then queues the picture, related and
 * comment requests on one Volley queue; each of these fetches is keyed by folder_id, so folder_id
 * must be set first. The comment list is one LinkedList shared with its adapter and changed in
 * place, while total follows the server count. Like and comment changes go out as broadcasts on
 * the com.solvonex.m.CollectTab action, which this activity also listens to so that a new count
 * reloads its comments, and the comment adapter sends reply and delete requests back through
 * handler.
 */
package com.solvonex.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.solvonex.m.adapter.ExpDetailAdapter;
import com.solvonex.m.adapter.ExpRelatedListAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.CollectDetailElementInfo;
import com.solvonex.m.entity.CollectDetailEntity;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.CollectInfoEntity;
import com.solvonex.m.entity.CollectListEntity;
import com.solvonex.m.entity.CollectListInfo;
import com.solvonex.m.entity.CommentAddEntity;
import com.solvonex.m.entity.CommentInfo;
import com.solvonex.m.entity.CommentListEntity;
import com.solvonex.m.entity.TagInfo;
import com.solvonex.m.entity.UserDataInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.ImputMethodUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.LoveImageUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 灵感详情
 */
public class ExperienceViewActivity extends BaseActivity {
	/**
	 * The album on screen. It stays null until it comes from the Intent or from requestInitData,
	 * so the avatar, like and share handlers return early while it is null.
	 */
	private CollectInfo ci;
	/**
	 * The album's position in the screen that opened this one, or -1 if none was passed. It is
	 * only echoed back in outgoing broadcasts and Intents.
	 */
	private int clickPosition = -1;
	/**
	 * Stays null until the first content response arrives. onClickShare treats null or empty as
	 * having no picture.
	 */
	private List<CollectDetailElementInfo> collectDetailElementsList;
	protected List<CollectInfo> collectList;
	/**
	 * Shared by reference with commentListAdapter, so requests change it in place (clear, add,
	 * addFirst, remove) and then notify the adapter instead of replacing it.
	 */
	protected LinkedList<CommentInfo> commentInfoList;
	/** The album's comments on the server; the list shows the first five. */
	private int total;
	protected CommentListAdapter commentListAdapter;

	private TextView descriptionTv;
	/** 内容 */
	private NoScrollListView contentLv;
	/** 相关灵感 */
	private NoScrollListView relatedLv;

	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private View moreCommentLL;
	private NoScrollListView commentListLv;
	private EditText commentInputEt;
	private Button commentSubmitBtn;

	private TextView titleTv;
	private ImageView userAvatarIv;
	private TextView userNameTv;
	private TextView uersRoleNameTv;
	private LinearLayout tagLL;
	private TextView commentNumTv;
	private TextView likeNumTv;
	private TextView lookNumTv;
	private TextView titleTextView;
	/**
	 * The only page requestContent asks for, 20 items at a time.
	 */
	private int mPage = 1;
	/**
	 * Built once in onCreateBody and reused by onClickLove, so a like cannot be sent before
	 * onCreateBody has run.
	 */
	private Intent intentCollectInfo;
	private Context mContext = this;
	
	private ImageView iv_love;// 喜欢
	/**
	 * The album id used by the fetch and add-comment requests, the share link and the broadcast
	 * filter in broadcastReceiver.
	 */
	private String folder_id;

	@Override
	public int contentViewID() {
		return R.layout.activity_experience_view;
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		findViewById(R.id.view_header_share_image).setVisibility(View.VISIBLE);
		findViewById(R.id.view_header_comments_image).setVisibility(
				View.VISIBLE);
		findViewById(R.id.view_header_back_image).setVisibility(View.VISIBLE);
		iv_love = (ImageView) findViewById(R.id.view_header_love_image);
		iv_love.setVisibility(View.VISIBLE);

		titleTv = (TextView) findViewById(R.id.ex_view_title_tv);
		userAvatarIv = (ImageView) findViewById(R.id.ex_view_uers_avatar_iv);
		userNameTv = (TextView) findViewById(R.id.ex_view_uers_name_tv);
		uersRoleNameTv = (TextView) findViewById(R.id.ex_view_uers_role_name_tv);
		descriptionTv = (TextView) findViewById(R.id.exp_content_description_text_tv);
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

	}

	@Override
	public void initListener() {
		// Tapping a picture copies the loaded pictures into collectDetailElementList, then opens
		// the image browser at the tapped position. The total count is sent as a string.
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				collectDetailElementList = new ArrayList<CollectDetailElementInfo>();
				for (CollectDetailElementInfo cdei : collectDetailElementsList) {
					collectDetailElementList.add(cdei);
				}
				Intent intent = new Intent(context, BrowseImageActivity.class);
				intent.putExtra("comeFrom", "ExperienceViewActivity");
				intent.putExtra("position", position);
				intent.putExtra("totalCount", ""
						+ collectDetailElementList.size());
				startActivity(intent);
			}
		});

		userAvatarIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ci == null) {
					return;
				}
				Intent intent = new Intent(context, NewPerCenterActivity.class);
				intent.putExtra("user_info", ci.userinfo);
				startActivity(intent);
			}
		});
		// When no user is logged in in JApplication, the login dialog opens with request code 1.
		// Otherwise the trimmed text is sent, and empty text is ignored. The button's tag holds
		// the comment being replied to, set by handler case 0, or null for a top-level comment.
		commentSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (JApplication.userDataInfo == null) {
					Intent in = new Intent(context, LoginDialogActivity.class);
					startActivityForResult(in, 1);
				} else {
					String commentContent = commentInputEt.getText().toString()
							.trim();
					CommentInfo reci = (CommentInfo) view.getTag();
					if (commentContent.length() > 0) {
						requestAddComment(commentContent, reci);
					}
				}
			}
		});
		moreCommentLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentListActivity.class);
				intent.putExtra("otype", "1");
				intent.putExtra("folder_id", folder_id);
				intent.putExtra("clickPosition", clickPosition);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens the full comment list with the same extras as the "more" row.
	 */
	public void onClickComment(View v) {
		Intent intent = new Intent(mContext, CommentListActivity.class);
		intent.putExtra("otype", "1");
		intent.putExtra("folder_id", folder_id);
		intent.putExtra("clickPosition", clickPosition);
		startActivity(intent);
	}
	/**
	 * Toggles the like. The screen is updated before the request is sent, and the new state is
	 * then broadcast to the list screens. Login is checked from the stored user info, not from
	 * JApplication.
	 */
	public void onClickLove(View v) {
		if (ci == null) {
			return;
		}
		UserInfoEntity userInfoEntity = JSON.parseObject(
				LocalizationUtils.getUserInfo(context), UserInfoEntity.class);
		if (userInfoEntity == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
		} else {
			UserDataInfo udi = userInfoEntity.data;
			// canLike true means the user has not liked the album yet, so this tap adds a like.
			// For example, like_num "12" becomes "13", and canLike flips to "false". like_num must
			// be a decimal integer string, because Integer.valueOf throws otherwise.
			boolean canLike = Boolean.valueOf(ci.canLike) ? true : false;
			String url;
			if (canLike) {
				iv_love.setImageResource(R.drawable.view_header_love_image_selected);
				url = "http://api.host.example/api/add_like";
				ci.like_num = String
						.valueOf(Integer.valueOf(ci.like_num) + 1);
			} else {
				iv_love.setImageResource(R.drawable.view_header_love_image_unselected);
				url = "http://api.host.example/api/cancel_like";
				ci.like_num = String
						.valueOf(Integer.valueOf(ci.like_num) - 1);
			}
			ci.canLike = String.valueOf(canLike ? false : true);
			LoveImageUtil.loveForImage(context, mQueue, url, udi.z_key,
					udi.z_ticket, "3", folder_id);
			likeNumTv.setText(ci.like_num);
			// The updated album goes out with the clickPosition fixed in onCreateBody. Without a
			// cmt_num extra, this activity's own receiver ignores the broadcast.
			intentCollectInfo.putExtra("CollectInfo", ci);
			sendBroadcast(intentCollectInfo);
		}
	}

	@Override
	public void onCreateBody() {
		titleTextView.setText("灵感详情");
		collectDetailElementsList = null;

		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		Intent intent = getIntent();
		if (intent.hasExtra("collect_info")) {
			ci = (CollectInfo) intent.getSerializableExtra("collect_info");
			folder_id = ci.folder_id;
			initHeader();
			initTags();
		} else if (intent.hasExtra("folder_id")) {
			folder_id = intent.getStringExtra("folder_id");
			requestInitData();
		}
		if (intent.hasExtra("clickPosition")) {
			clickPosition = intent.getIntExtra("clickPosition", -1);
		}

		requestContent();
		requestRelated();
		requestComments();

		intentCollectInfo = new Intent("com.solvonex.m.CollectTab");
		intentCollectInfo.putExtra("clickPosition", clickPosition);

		IntentFilter intentFilter = new IntentFilter(
				"com.solvonex.m.CollectTab");
		// Unregistered in onDestroy. The receiver also gets this activity's own broadcasts, since
		// they use the same action.
		registerReceiver(broadcastReceiver, intentFilter);


	}

	/**
	 * Needs ci and its userinfo to be present. The heart shows unselected while canLike is true,
	 * which means not yet liked, matching the toggle in onClickLove.
	 */
	void initHeader() {
		descriptionTv.setText(ci.description);
		titleTv.setText(ci.title);

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(userAvatarIv,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(ci.userinfo.avatar, listener);
		userNameTv.setText(ci.userinfo.nick);
		uersRoleNameTv.setText(ci.userinfo.role_name);
		commentNumTv.setText(ci.cmt_num);
		likeNumTv.setText(ci.like_num);
		lookNumTv.setText(ci.viewCount);
		if (Boolean.valueOf(ci.canLike)) {
			iv_love.setImageResource(R.drawable.view_header_love_image_unselected);
		} else {
			iv_love.setImageResource(R.drawable.view_header_love_image_selected);
		}
	}

	/**
	 * Adds at most four tags. The check compares index before it is incremented, so tags 0 to 3
	 * pass, and the fifth tag sees 4 > 3 and stops the loop.
	 */
	void initTags() {
		int index = 0;
		for (TagInfo ti : ci.tags) {
			if (index++ > 3) {
				break;
			}
			TextView tagTV = new TextView(mContext);
			tagTV.setText("#" + ti.tagname);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			tagTV.setLayoutParams(lp);
			tagTV.setSingleLine(true);
			tagTV.setPadding(10, 0, 10, 0);
			tagTV.setTextColor(getResources().getColor(R.color.tag_text));
			tagTV.setGravity(Gravity.CENTER);
			tagTV.setBackgroundResource(R.drawable.new_home_item_lable_bg);

			tagLL.addView(tagTV);
		}
	}


	void requestInitData() {
		String url = "http://api.host.example/api/collect_detail";
		url = url + "?folder_id=" + folder_id;

		FastJsonRequest<CollectInfoEntity> fastJson = new FastJsonRequest<CollectInfoEntity>(
				url, CollectInfoEntity.class,
				new Response.Listener<CollectInfoEntity>() {

					@Override
					public void onResponse(CollectInfoEntity response) {
						// Only status 0 counts as success. Any other status leaves the header
						// empty, and errors are only printed.
						if (response.status == 0) {
							ci = response.data.folder_data;
							folder_id = ci.folder_id;
							initHeader();
							initTags();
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

	// 网络请求：详情
	void requestContent() {
		String url = "http://api.host.example/api/collect_view";
		url = url + "?folder_id=" + folder_id;
		url = url + "&page=" + mPage;
		url = url + "&size=20";
		FastJsonRequest<CollectDetailEntity> request = new FastJsonRequest<CollectDetailEntity>(
				url, CollectDetailEntity.class,
				new Response.Listener<CollectDetailEntity>() {

					// This field belongs to this one listener object, which is built anew on each
					// requestContent call. So a fresh call starts with it null, takes the else
					// branch, and replaces the list and adapter.
					private ExpDetailAdapter expDetailAdapter;

					@Override
					public void onResponse(CollectDetailEntity response) {
						// 加载下一页数据
						if (collectDetailElementsList != null
								&& expDetailAdapter != null) {
							for (CollectDetailElementInfo cdei : response.data.pic_list) {
								collectDetailElementsList.add(cdei);
							}
							expDetailAdapter.notifyDataSetChanged();
						} else {
							collectDetailElementsList = response.data.pic_list ;
							expDetailAdapter = new ExpDetailAdapter(
									mContext,
									collectDetailElementsList);
							contentLv.setAdapter(expDetailAdapter);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(request);
	}

	// 网络请求：相关
	void requestRelated() {
		String url = "http://api.host.example/api/collect_rec";
		url = url + "?folder_id=" + folder_id;
		FastJsonRequest<CollectListEntity> fastJson = new FastJsonRequest<CollectListEntity>(
				url, CollectListEntity.class,
				new Response.Listener<CollectListEntity>() {

					@Override
					public void onResponse(CollectListEntity response) {
						// loadComplete and loadError are called only from this request, not from
						// the content or comment requests.
						loadComplete();
						CollectListInfo cli = response.data;
						// A null or empty result still sets an adapter, over an empty list, so
						// stale related albums from an earlier load are cleared.
						if (cli.folder_list != null && cli.folder_list.size() > 0) {
							collectList = cli.folder_list;

						} else {
							collectList = new LinkedList<CollectInfo>();
						}
						ExpRelatedListAdapter expListAdapter = new ExpRelatedListAdapter(
								mContext,
								collectList);
						relatedLv.setAdapter(expListAdapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadError();
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	// 网络请求：评论列表
	void requestComments() {
		String url = "http://api.host.example/api/comment/comment_list";
		url = url + "?otype=1";
		url = url + "&oid=" + folder_id;
		// Only the first five comments are fetched here. The full list is in CommentListActivity.
		url = url + "&size=5";
		FastJsonRequest<CommentListEntity> fastJson = new FastJsonRequest<CommentListEntity>(
				url, CommentListEntity.class,
				new Response.Listener<CommentListEntity>() {
					@Override
					public void onResponse(CommentListEntity response) {
						CommentListEntity.CommentListInfo cli = response.data;
						// The list is cleared rather than replaced, so an existing adapter keeps
						// pointing at the same list.
						if (commentInfoList == null) {
							commentInfoList = new LinkedList<CommentInfo>();
						} else {
							commentInfoList.clear();
						}
						if (cli == null || cli.total <= 0) {
							total = 0;
							moreCommentLL.setVisibility(View.GONE);
							if (commentListAdapter != null) {
								commentListAdapter.notifyDataSetChanged();
							}
							return;
						} else if (cli.total < 6) {
							moreCommentLL.setVisibility(View.GONE);
						}
						total = cli.total;
						// Here ci is the loop's CommentInfo and shadows the album field of the
						// same name.
						for (CommentInfo ci : cli.list) {
							commentInfoList.add(ci);
						}
						if (commentListAdapter == null) {
							commentListAdapter = new CommentListAdapter(
									mContext, commentInfoList, mImageLoader,
									handler);
							commentListLv.setAdapter(commentListAdapter);
						} else {
							commentListAdapter.notifyDataSetChanged();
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
	 * Needs JApplication.userDataInfo to be set, which the submit button checks. When reci is
	 * given, its root, comment and user ids are added, making the post a reply.
	 */
	void requestAddComment(String commentContent, CommentInfo reci) {
		String url = "https://api.host.example/api/add_comment";
		Map<String, String> params = new HashMap<String, String>();
		params.put("z_key", JApplication.userDataInfo.z_key);
		params.put("z_ticket", JApplication.userDataInfo.z_ticket);
		params.put("otype", "1");
		params.put("oid", folder_id);
		params.put("content", commentContent);
		Logger.d(mContext, "otype=1, oid=" + folder_id + ", content=" + commentContent);
		if (reci != null) {
			params.put("root_cmtid", reci.root_cmtid);
			params.put("cmt_id", reci.cmt_id);
			params.put("uid", reci.uid);
		}
		FastJsonRequest<CommentAddEntity> fastJson = new FastJsonRequest<CommentAddEntity>(
				Request.Method.POST, url, CommentAddEntity.class, params,
				new Response.Listener<CommentAddEntity>() {

					@Override
					public void onResponse(CommentAddEntity response) {
						// A non-zero status or missing data leaves the input text and reply target
						// as they were, so the user can try again.
						if (response.status != 0 || response.data == null) {
							return;
						}
						// Clearing the tag and the hint makes the next submission a top-level
						// comment again.
						commentSubmitBtn.setTag(null);
						commentInputEt.setHint("");
						commentInputEt.setText("");
						ImputMethodUtil.hide(commentInputEt);
						if (commentInfoList == null) {
							commentInfoList = new LinkedList<CommentInfo>();
						}
						commentInfoList.addFirst(response.data);
						if (commentListAdapter == null) {
							commentListAdapter = new CommentListAdapter(
									mContext, commentInfoList, mImageLoader,
									handler);
							commentListLv.setAdapter(commentListAdapter);
						} else {
							commentListAdapter.notifyDataSetChanged();
						}
						Intent intent = new Intent(
								"com.solvonex.m.CollectTab");
						// The pre-increment sends the new count. For example, total 7 becomes 8
						// and "8" is sent. Because _id matches, this activity's own receiver then
						// sets the count text and calls requestComments, which reloads the first
						// five from the server.
						intent.putExtra("cmt_num", "" + ++total);
						intent.putExtra("_id", folder_id);
						intent.putExtra("clickPosition", clickPosition);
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

	/** 发送删除评论请求 */
	void requestDelComment(final int postion) {
		String url = "https://api.host.example/api/del_comment";
		Map<String, String> params = new HashMap<String, String>();
		params.put("z_key", JApplication.userDataInfo.z_key);
		params.put("z_ticket", JApplication.userDataInfo.z_ticket);
		final CommentInfo item = commentInfoList.get(postion);
		params.put("cmt_id", item.cmt_id);
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, url, BaseEntity.class, params,
				new Response.Listener<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity response) {
						if (response.status == 0) {
							commentInfoList.remove(item);
							total--;
							commentListAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, R.string.del_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.des_failed,
									Toast.LENGTH_SHORT).show();
						}
						// 刷新收藏列表
						Intent intent = new Intent(
								"com.solvonex.m.CollectTab");
						intent.putExtra("cmt_num", "" + total);
						intent.putExtra("_id", folder_id);
						intent.putExtra("clickPosition", clickPosition);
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

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcastReceiver);
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Reacts only to comment-count broadcasts, which carry cmt_num. Like broadcasts on the same
	 * action have no cmt_num and are ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only a count of this album: the related albums opened from here send theirs too.
			if (intent.hasExtra("cmt_num") && folder_id.equals(intent.getStringExtra("_id"))) {
				Logger.e(mContext,"cmt_num" + intent.getStringExtra("cmt_num"));
				commentNumTv.setText(intent.getStringExtra("cmt_num"));
				// Reloads the first five comments so the list agrees with the new count.
				requestComments();
			}
		}
	};

	/**
	 * Gets messages from CommentListAdapter, with arg1 as the index into commentInfoList: what 0
	 * starts a reply to that comment, and what 1 deletes it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int postion;
			switch (msg.what) {
			case 0: // 回复
				postion = msg.arg1;
				CommentInfo reci = commentInfoList.get(postion);
				// The reply target is kept on the submit button. Its click listener reads it back
				// as view.getTag().
				commentSubmitBtn.setTag(reci);
				commentInputEt.setHint("回复：" + reci.userName);
				ImputMethodUtil.show(commentInputEt);
				break;
			case 1: // 删除
				postion = msg.arg1;
				requestDelComment(postion);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shares the album's title, description and page link. The thumbnail of the first loaded
	 * picture is included, or null when no pictures have loaded.
	 */
	public void onClickShare(View v) {
		if (ci == null) {
			return;
		}
		boolean hasPic = collectDetailElementsList != null
				&& !collectDetailElementsList.isEmpty();
		 String msgText = "【" + ci.title + "】" + ci.description +
				 "  http://m.host.example/tuce/img-" + folder_id + ".html";
		 String msgUrl = "http://m.host.example/tuce/img-" + folder_id + ".html";
		 String imgUrl = !hasPic ? null : NetImageUtil.createThb3Url(
				 collectDetailElementsList.get(0).img_md5,
				 collectDetailElementsList.get(0).ext,
				 NetImageUtil.EX_DETAIL_ITEM_MEASURE);
		 ShareUtil.showShare(mContext, msgText, msgUrl, imgUrl);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		requestContent();
		requestRelated();
		requestComments();
	}
}
