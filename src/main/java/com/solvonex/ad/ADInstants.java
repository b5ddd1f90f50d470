package com.solvonex.ad;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.ad.entity.ADEntity;
import com.solvonex.ad.entity.ADInfo;
import com.solvonex.m.BaseActivity;
import com.solvonex.m.CopyreaderRecommendActivity;
import com.solvonex.m.ExperienceDetailsActivity;
import com.solvonex.m.R;
import com.solvonex.m.SpecialDetails;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;

public class ADInstants {

	private BaseActivity mContext;
	private ADCloseListener mClickCloseListener;

	private int autoClose;
	private View rootView;

	private final Integer[][] tab_indexs = { { 0, -1 }, { 1, 0 }, { 1, 1 },
			{ 1, 2 }, { 2, -1 }, { 3, -1 }, { 4, -1 } };

	public ADInstants(BaseActivity context) {
		mContext = context;
	}

	void alert() {

		final Dialog ad = new Dialog(mContext, R.style.Translucent_NoTitle);
		ad.show();

		View view = mContext.getLayoutInflater().inflate(
				R.layout.zq_ad_fullscreen, null);
		SimpleDraweeView mainView = (SimpleDraweeView) view
				.findViewById(R.id.za_ad_fullscreen_main_iv);
		NetImageUtil.fitViewForDisplayPart(mainView, ai.style.width,
				ai.style.height, 1);
		mainView.setImageURI(Uri.parse(ai.img_url));
		mainView.setOnClickListener(clickListerner);
		ImageView closeView = (ImageView) view
				.findViewById(R.id.za_ad_fullscreen_close_iv);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();

			}
		});
		if (autoClose != 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ad.dismiss();

				}
			}, autoClose * 1000);
		}
		ad.getWindow().setContentView(view);
	}

	void banner() {

		if (rootView == null) {
			rootView = (View) mContext.findViewById(R.id.zq_ad_banner_);
		}
		rootView.setVisibility(View.VISIBLE);

		SimpleDraweeView mainView = (SimpleDraweeView) rootView
				.findViewById(R.id.za_ad_banner_main_iv);
		NetImageUtil.fitViewForDisplayPart(mainView, ai.style.width,
				ai.style.height, 1);
		mainView.setImageURI(Uri.parse(ai.img_url));
		rootView.setOnClickListener(clickListerner);

		ImageView closeView = (ImageView) rootView
				.findViewById(R.id.za_ad_banner_close_iv);
		if (ai.to_close == 0) {
			closeView.setVisibility(View.GONE);
		}
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rootView.setVisibility(View.GONE);
				if (mClickCloseListener != null) {
					mClickCloseListener.onClickClose();
				}

			}
		});
		if (autoClose != 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					rootView.setVisibility(View.GONE);
					if (mClickCloseListener != null) {
						mClickCloseListener.onClickClose();
					}

				}
			}, autoClose * 1000);
		}
	}

	void local(ADInfo ai) {
		String adInfoStr = JSONObject.toJSONString(ai);
		SharedPrefenceUtil.insertString(mContext, ADInstants.LOCAL_AD_INFO_KEY,
				adInfoStr);

		SimpleDraweeView sdv = (SimpleDraweeView) LayoutInflater.from(mContext)
				.inflate(R.layout.module_iamge_view, null);
		if (ai.img_url != null) {
			sdv.setImageURI(Uri.parse(ai.img_url));
		}
		SharedPrefenceUtil.getString(mContext, ADInstants.LOCAL_AD_INFO_KEY);
	}

	public void request(final String page) {
		RequestQueue zqQueue = Volley.newRequestQueue(mContext);

		String url = "http://api.city.example/aladdin/placed?package=m_solvonex&os=2&ver="
				+ JApplication.version + "&pages=" + page;

		FastJsonRequest<ADEntity> fastJson = new FastJsonRequest<ADEntity>(url,
				ADEntity.class, new Response.Listener<ADEntity>() {

					@Override
					public void onResponse(ADEntity response) {
						ai = response.data;
						if (ai != null) {
							if (page.equals("startup")) {
								local(ai);
							} else {
								autoClose = ai.auto_close;
								if (ai.view_type == 2) {
									alert();
								} else if (ai.view_type == 1) {
									banner();
								}
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		zqQueue.add(fastJson);

	}

	Handler mHandler = new Handler();

	View.OnClickListener clickListerner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ai.view_type == 2 && ai.action.url != null) {
				// 网页
				Uri uri = Uri.parse(ai.action.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			} else {
				if ("tab".equals(ai.action.app_action)) {
					int index;
					try {
						index = Integer.parseInt(ai.action.action_info);
					} catch (NumberFormatException e) {
						return;
					}
					if (index < 0 || index >= tab_indexs.length) {
						return;
					}
					mContext.changeTab(tab_indexs[index][0],
							tab_indexs[index][1]);
				} else if ("page".equals(ai.action.app_action)) {
					if ("exp".equals(ai.action.action_info)) {
						Intent intent = new Intent(mContext,
								ExperienceDetailsActivity.class);
						intent.putExtra("_id", ai.action.id);
						mContext.startActivity(intent);

					} else if ("city".equals(ai.action.action_info)) {
						Intent intent = new Intent(mContext,
								CopyreaderRecommendActivity.class);
						intent.putExtra("_id", ai.action.id);
						mContext.startActivity(intent);

					} else if ("special".equals(ai.action.action_info)) {
						// 专题
						Intent intent = new Intent(mContext,
								SpecialDetails.class);
						intent.putExtra("_id", ai.action.id);
						mContext.startActivity(intent);
					}
				}
			}

		}
	};

	protected ADInfo ai;

	public static final String LOCAL_AD_INFO_KEY = "LOCAL_AD_INFO";

	public View selfLoadView() {
		rootView = mContext.getLayoutInflater().inflate(R.layout.zq_ad_banner,
				null);
		return rootView;
	}

	public void setOnADCloseListener(ADCloseListener onClickCloseListener) {
		mClickCloseListener = onClickCloseListener;

	}

	public interface ADCloseListener {
		void onClickClose();
	}
}
