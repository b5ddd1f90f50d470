/*
 * Shows the detail of a single case passed in as the "case_info" extra. The case name is shown at
 * once. The full detail is then fetched by the case id through Volley, and its response fills the
 * content list, the time label and the related-cases list. A refresh runs the same request again.
 * The queue is stopped in onDestroy.
 */
package com.solvonex.m;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.CaseDetailAdapter;
import com.solvonex.m.adapter.CaseRelatedListAdapter;
import com.solvonex.m.entity.CaseDetailEntity;
import com.solvonex.m.entity.CaseInfo;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.NoScrollListView;

public class CaseViewActivity extends BaseActivity{
	
	private CaseInfo ci;
	protected CaseDetailEntity.CaseDetailInfo caseDetailInfo;
	private TextView titleTextView;
	private TextView titieTv;
	private NoScrollListView contentLv;
	private NoScrollListView relatedLv;
	private TextView timeTv;

	private RequestQueue mQueue;
	private Context mContext = this;
	
	@Override
	public int contentViewID() {
		return R.layout.activity_case_view;
	}

	@Override
	public void initView() {
		
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		findViewById(R.id.view_header_back_image).setVisibility(View.VISIBLE);
		titieTv = (TextView) findViewById(R.id.case_view_title_tv);
		contentLv = (NoScrollListView) findViewById(R.id.case_view_content_lv);
		relatedLv = (NoScrollListView) findViewById(R.id.case_view_related_lv);
		timeTv = (TextView) findViewById(R.id.case_view_time_tv);
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void onCreateBody() {
		titleTextView.setText("案例详情");
		// Clears the inherited detail list, which this screen does not use.
		collectDetailElementList = null;
		Intent intent = getIntent();
		ci = (CaseInfo) intent.getSerializableExtra("case_info");
		titieTv.setText(ci.name);
		mQueue = Volley.newRequestQueue(context);
		requestContent();

		
	}

	void requestContent() {
		String url = "http://api.app.example/api/case_info";
		// Builds a query such as "...case_info?id=42" from the passed case's id.
		url += "?id=" + ci.id;
		FastJsonRequest<CaseDetailEntity> fastJsonRequest = new FastJsonRequest<CaseDetailEntity>(
				url, CaseDetailEntity.class, new Response.Listener<CaseDetailEntity>() {
					private CaseDetailAdapter expDetailAdapter;

					@Override
					public void onResponse(CaseDetailEntity response) {
						caseDetailInfo = response.data;
						expDetailAdapter = new CaseDetailAdapter(mContext,caseDetailInfo.info.items);
						contentLv.setAdapter(expDetailAdapter);
						timeTv.setText(caseDetailInfo.info.add_time);
						// Has to run after caseDetailInfo is set, because it reads recomment from
						// that response. No second request is made.
						requestRelated();
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Tells the base screen the load failed, and leaves any earlier content in
						// place.
						loadError();
						error.printStackTrace();
					}
				});
		mQueue.add(fastJsonRequest);
	}


	void requestRelated() {
		CaseRelatedListAdapter expListAdapter = new CaseRelatedListAdapter(mContext, caseDetailInfo.recomment);
		relatedLv.setAdapter(expListAdapter);
	}


	@Override
	public void onRefresh() {
		super.onRefresh();
		// Sends the whole detail request again, which also rebuilds the related list.
		requestContent();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so that queued requests no longer run for this screen once
		// it has closed.
		mQueue.stop();
		super.onDestroy();
	}
}
