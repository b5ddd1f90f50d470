/*
 * Shows one recommended article. onCreateBody reads the article id from the launching intent and
 * posts a detail request. The success listener stores the returned ArticleDetail, sets the collect
 * icon, builds the list adapter and fills an inflated header from the article, shop and
 * recommendation parts. The previous, next, shop, share and collect handlers all read the shared
 * articleDetail field, so they expect the response to have arrived. Collecting needs a logged-in
 * user; previous and next relaunch this same activity with another id and finish the current one.
 */
package com.solvonex.m;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.im.view.CircleImageView;
import com.solvonex.m.adapter.CopyreaderRecomDetailAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ArticleInfo;
import com.solvonex.m.entity.NArticleDetailEntity;
import com.solvonex.m.entity.NArticleDetailEntity.ArticleDetail;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.PhotoData;
import com.solvonex.m.entity.ShopInfo;
import com.solvonex.m.entity.ShopRecomInfo;
import com.solvonex.m.listener.LikeListener;
import com.solvonex.m.utils.BrowsingImageUtils;
import com.solvonex.m.utils.LoveImageUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.volley.ImageLoader.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文案推荐
 * 
 * @ClassName: CopyreaderRecommendActivity
 */
public class CopyreaderRecommendActivity extends BaseActivity {
	/**
	 * Created in onCreateBody and shared by the detail request, the image loader and the like
	 * request; stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private ListView mainListView;
	CopyreaderRecomDetailAdapter listAdapter;
	/**
	 * Null until the detail response arrives; is_like inside it is flipped locally once the server
	 * confirms a like or unlike.
	 */
	protected ArticleDetail articleDetail;
	private ImageView iv_love;
	private String id;

	@Override
	public int contentViewID() {
		return R.layout.activity_copyreader_recommend;
	}

	@Override
	public void initView() {
		// The header bar hides its title and shows the share and collect icons instead.
		findViewById(R.id.view_header_title_txt).setVisibility(View.GONE);
		findViewById(R.id.view_header_share_image).setVisibility(View.VISIBLE);
		iv_love = (ImageView) findViewById(R.id.view_header_collection_image);
		iv_love.setVisibility(View.VISIBLE);
		mainListView = (ListView) findViewById(R.id.copyreader_recommend_main_lv);
	}

	@Override
	public void initListener() {
		// The collect icon follows the same login check as onClickLove.
		iv_love.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doPrivateAction();
			}
		});
	}
	

	@Override
	public void onCreateBody() {
		// The queue and loader must exist before request(id), because the success listener hands
		// mImageLoader to the adapter and header.
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue,new BaseActivity.BitmapCache());
		addActivity(this);
		id = getIntent().getStringExtra("_id");
		// A missing or empty "_id" extra falls back to a fixed default id.
		if (id == null || id.length() == 0)
			id = "92";
		request(id);
	}
	
	/**
	 * Only updates the icon; is_like itself is changed in collectionImage.
	 */
	private void initPrivateStatus(Boolean isLike){
		if (isLike) {
			iv_love.setImageResource(R.drawable.view_header_collection_image_selected);
		}else{
			iv_love.setImageResource(R.drawable.view_header_collection_image_unselected);
		}
	}

	/**
	 * Inflated with the list as parent but not attached, so the list's layout params apply and the
	 * view joins the list only through addHeaderView.
	 */
	private void addHeaderView(ArticleDetail articleDetail) {
		LayoutInflater mInflater = getLayoutInflater();
		View headerView = mInflater.inflate(R.layout.copyreader_recommend_list_header, mainListView, false);
		ImageView headerIv = (ImageView) headerView.findViewById(R.id.copyreader_recommend_header_iv);
		// Captured as final so the click listener reads the same photo array later.
		final PhotoData []pd_list = articleDetail.shop.photo_data;
		headerIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// URLs are gathered at click time; with no photos the viewer is not opened,
				// otherwise it starts at the first image.
				ArrayList<String> urlList = new ArrayList<String>();
				for (PhotoData pd : pd_list) {
					urlList.add(pd.url);
				}
				if(urlList == null || urlList.size() == 0) return;
				
				BrowsingImageUtils.showImage(CopyreaderRecommendActivity.this, 0,urlList);
				
			}
		});
		TextView titleTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_title_tv);
		TextView looknumTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_looknum_tv);
		CircleImageView avatarIv = (CircleImageView) headerView.findViewById(R.id.copyreader_recommend_avatar_iv);
		TextView usernameTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_uname_tv);
		TextView dateTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_date_tv);
		TextView reasonTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_reason_tv);
		TextView shopnameTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_shopname_tv);
		TextView addressTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_address_tv);
		TextView afficheTv = (TextView) headerView.findViewById(R.id.copyreader_recommend_affiche_tv);

		RatingBar recomNumTv = (RatingBar) headerView.findViewById(R.id.recom_num);

		TextView shopRecomLabelTv = (TextView) headerView.findViewById(R.id.shop_recom_label_tv);
		TextView shopRecomStyleTv = (TextView) headerView.findViewById(R.id.shop_recom_style_tv);
		TextView shopRecomPriceTv = (TextView) headerView.findViewById(R.id.shop_recom_price_tv);
		TextView shopRecomFeatureTv = (TextView) headerView.findViewById(R.id.shop_recom_feature_tv);

		ArticleInfo ai = articleDetail.article;
		ShopInfo si = articleDetail.shop;
		ShopRecomInfo sri = articleDetail.shop_recom_info;

		NetImageUtil.fitViewForDisplay(headerIv, 600, 320);
		// def_bg serves as both the placeholder and the error image; with no photos it is set
		// directly and nothing is loaded.
		ImageListener listener = ImageLoader.getImageListener(headerIv,R.drawable.def_bg, R.drawable.def_bg);
		if (si.photo_data.length > 0) {
			String url = si.photo_data[0].url;
			mImageLoader.get(url, listener);
		} else {
			headerIv.setImageResource(R.drawable.def_bg);
		}

		titleTv.setText(ai.title);
		looknumTv.setText("浏览数  " + ai.view_count);
		ImageListener listener2 = ImageLoader.getImageListener(avatarIv,R.drawable.def_bg, R.drawable.def_bg);
		String url2 = ai.editor.avatar;
		mImageLoader.get(url2, listener2);
		
		usernameTv.setText(ai.editor.nick);
		// Keeps only the text before the first space, so "a b" shows "a"; a value with no space is
		// shown whole.
		dateTv.setText(ai.add_time.split(" ")[0]);

		// The prefix is exactly five characters, matching the fixed 0 to 5 label span in
		// getReasonTxtStyle.
		String reason = "推荐理由：" + ai.reason;
		reasonTv.setText(getReasonTxtStyle(reason));
		
		shopnameTv.setText(si.name);
		addressTv.setText("  " + si.address);

		String notice = "店铺公告：" + si.notice;

		afficheTv.setText(getNoticeTxtStyle(notice));
		// The star string is parsed as a float, so "4" becomes a rating of 4.0.
		recomNumTv.setRating(Float.parseFloat(ai.star));

		shopRecomLabelTv.setText(sri.label);
		shopRecomStyleTv.setText(sri.style);
		shopRecomPriceTv.setText(sri.price);
		shopRecomFeatureTv.setText(sri.feature);
		// The header is added before setAdapter, the order older ListView versions require.
		mainListView.addHeaderView(headerView);
		mainListView.setAdapter(listAdapter);
	}

	// 请求文章详情
	void request(String id) {
		String url = "http://api.city.shop.example/article/detail";
		HashMap<String, String> headers = new HashMap<String, String>();
		// The article id goes under the key "id" in the map that FastJsonRequest receives as its
		// headers argument.
		headers.put("id", id);
		FastJsonRequest<NArticleDetailEntity> request = new FastJsonRequest<NArticleDetailEntity>(
				Method.POST, url, NArticleDetailEntity.class, headers,
				new Listener<NArticleDetailEntity>() {
					@Override
					public void onResponse(NArticleDetailEntity response) {
						// Stored first, because the icon, adapter, header and every later click
						// handler read this field.
						articleDetail = response.data;
						
						initPrivateStatus(articleDetail.is_like);
						
						listAdapter = new CopyreaderRecomDetailAdapter(context, articleDetail.article.article_data,mImageLoader);
						addHeaderView(articleDetail);
						// The footer is appended after the header and adapter are in place.
						mainListView.addFooterView(footView);
						// loadComplete runs on both success and error, so the loading state always
						// ends.
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadComplete();
						error.printStackTrace();
					}
				});
		mQueue.add(request);
	}

	/**
	 * 前一篇
	 */
	public void onChickPrevious(View v) {
		// Starting a new instance and finishing this one keeps only one article page on the back
		// stack while stepping through articles.
		Intent intent = new Intent(this, CopyreaderRecommendActivity.class);
		intent.putExtra("_id", articleDetail.prev_article_id);
		startActivity(intent);
		finish();
	}

	/**
	 * 下一篇
	 */
	public void onChickNext(View v) {
		Intent intent = new Intent(this, CopyreaderRecommendActivity.class);
		intent.putExtra("_id", articleDetail.next_article_id);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到店铺详情
	 */
	public void onClickInShop(View v) {
		Intent intent = new Intent(this, StoreDetailsActivity.class);
		// The shop id is passed under the same "_id" key this activity reads for article ids.
		intent.putExtra("_id", articleDetail.shop.id);
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	public void onClickShare(View v) {
		// The share text joins the title, subtitle and article URL; the first shop photo is the
		// share image, or null when the shop has none.
		String text = "我在示例网站 发现了一篇【达人逛店】《" + articleDetail.article.title +"——" + articleDetail.article.subtitle + "》，分享给大家！" + articleDetail.article.url;
		PhotoData[] pd = articleDetail.shop.photo_data;
		ShareUtil.showShare(context, text, articleDetail.article.url, pd.length > 0 ? pd[0].url : null);
		
	}
	
	/**
	 * 收藏
	 */
	 public void onClickLove(View v) {
	        doPrivateAction();
	    }

	    /**
	     * 收藏 点赞功能
	     */
	    private void doPrivateAction() {
	        // A null userDataInfo is treated as logged out, and a login dialog opens with request
	        // code 1 instead of sending the like.
	        if (JApplication.userDataInfo == null) {
	            Intent in = new Intent(context, LoginDialogActivity.class);
	            startActivityForResult(in, 1);
	        } else {
	        	collectionImage();
	        }
	    }

		private void collectionImage() {
			final String likeUrl;
			// The endpoint comes from the current state: a liked article sends "like/unlike",
			// anything else "like/dolike".
			if(articleDetail != null)
				likeUrl = articleDetail.is_like ? "like/unlike" : "like/dolike";
	        else
	        	likeUrl = "like/dolike";
			
			// A final copy lets the callback know which action was sent when it picks the icon and
			// toast.
			final String likeAction = likeUrl;
			// Nothing is sent before the article details have loaded.
			if (articleDetail == null)
				return;
			LoveImageUtil.requestDolike(mQueue, "acc", articleDetail.article.id,likeUrl, new LikeListener() {

				@Override
				public void response(NBaseEntity nBaseEntity) {
					// Only errno 0 flips is_like and the icon; for example is_like false sends
					// "like/dolike" and, on success, becomes true with the selected icon and
					// "收藏成功". Other codes leave everything unchanged.
					if (nBaseEntity.errno == 0) {
		                articleDetail.is_like = !articleDetail.is_like;
		                if ("like/dolike".equals(likeAction)) {
		                	iv_love.setImageResource(R.drawable.view_header_collection_image_selected);
		                    ToastUtil.show(context, "收藏成功");
		                } else {
		                	iv_love.setImageResource(R.drawable.view_header_collection_image_unselected);
		                    ToastUtil.show(context, "取消收藏");
		                }
		            }
				}
			});
		}
	
	/**
	 * The first five characters (the label) get an accent colour and bold; any remaining text gets
	 * the body colour. For "推荐理由：好" (length 6) the label spans 0 to 5 and the body 5 to 6. Callers
	 * always prepend a five-character label, so 0 to 5 stays in range.
	 */
	private SpannableString getReasonTxtStyle(String reason){
		SpannableString spannableString = new SpannableString(reason);  
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_reason_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(reason.length() > 5){
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.store_details_address_txt_color)), 5, reason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}  
		return spannableString;
	}
	
	/**
	 * Same layout as getReasonTxtStyle, with the notice colour on the five-character label.
	 */
	private SpannableString getNoticeTxtStyle(String noticeStr){
		SpannableString spannableString = new SpannableString(noticeStr);  
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.store_details_notice_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(noticeStr.length() > 5){
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.store_details_address_txt_color)), 5, noticeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}  
		return spannableString;
	}

	@Override
	protected void onDestroy() {
		// Stopping the activity's own queue means no further queued request is dispatched once the
		// screen is gone.
		mQueue.stop();
		super.onDestroy();
	}
}
