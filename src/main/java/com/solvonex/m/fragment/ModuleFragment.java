/*
 * Loads paged module data from a POST endpoint into a list, and appends further pages when
 * transfermsg(0) asks for them. onCreateBody reads the URL from the arguments and sends page 1. A
 * reply with status 0 builds the adapter on page 1; on later pages its modules are merged into the
 * page-1 entity. transfermsg(0) asks for the next page only when no request is in flight, the
 * fragment is not hidden and page 1 has arrived. Separately, a runnable started in initListener
 * writes the current time into lunText every 500 ms until onDestroyView.
 */
package com.solvonex.m.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.R;
import com.solvonex.m.adapter.HomeModuleAdapter;
import com.solvonex.m.entity.module.HomeEntity;
import com.solvonex.m.listener.IFragmentCallListener;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.NoScrollListView;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ModuleFragment extends BaseFragment implements IFragmentCallListener,SwipeRefreshLayout.OnRefreshListener {
	private RequestQueue mQueue;
	/**
	 * Value sent as the "page" parameter; it starts at 1, is raised by transfermsg and is lowered
	 * again when a later page fails.
	 */
	private int mPage = 1;
	private NoScrollListView listView ;
	HomeEntity mHomeEntity;
	private IFragmentCallListener mbtnListener;
	private TextView lunText;
	/**
	 * Set by onHiddenChanged; while it is true, transfermsg returns without doing anything.
	 */
	private boolean mHidden;
	private String mReqUrl;
	public ModuleFragment() {}
	/**
	 * The URL is the POST target for every page. It is kept in the arguments too, which a fragment
	 * the system recreates through the no-argument constructor gets back.
	 */
	public ModuleFragment(String url){
		mReqUrl=url;
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}
	@Override
	public int contentViewID() {
		return R.layout.module_fragment;
	}
	@Override
	public void initView() {
		listView = (NoScrollListView) getView().findViewById(R.id.fragment_main_lv);
		lunText=(TextView) getView().findViewById(R.id.lun_text);
	}
	@Override
	public void initListener() {
		handler.postDelayed(run, 500);
	}
	Handler handler=new Handler();
	/**
	 * Schedules itself again on each run, so it keeps ticking every 500 ms until onDestroyView
	 * removes it from the handler.
	 */
	Runnable run=new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 500);
			lunText.setText(System.currentTimeMillis()+"");
		}
	};
	@Override
	public void onCreateBody() {
		// Reads the URL from the arguments, so a fragment rebuilt through the no-argument
		// constructor still has its target.
		mReqUrl = getArguments().getString("url");
		mQueue = Volley.newRequestQueue(mContext);
		request();
	}
	protected HomeModuleAdapter homeAdapter;
	/**
	 * True from the start of request() until the response or error handler has run; transfermsg
	 * ignores calls while it is set.
	 */
	boolean requesting=false;
	void request(){
		requesting=true;
		Map<String,String> mParams = new HashMap<String,String>();
		mParams.put("page", String.valueOf(mPage));
		FastJsonRequest<HomeEntity> fastJson = new FastJsonRequest<HomeEntity>(Request.Method.POST,mReqUrl,HomeEntity.class,mParams,
				new Response.Listener<HomeEntity>() {
			@Override
			public void onResponse(HomeEntity response) {
				// A reply counts as success only with status 0 and non-null data. Any other reply
				// goes to transfermsg(502), where requesting is still true, so that call returns
				// at its first check.
				if(response.status==0&&response.data!=null){
					if(mPage==1){
						mHomeEntity = response;
						homeAdapter = new HomeModuleAdapter(mContext, mHomeEntity);
						listView.setAdapter(homeAdapter);
					}else{
						// A later page is merged into the page-1 entity: have_next is replaced and
						// its modules are appended. The adapter built on page 1 then shows them
						// after notifyDataSetChanged.
						mHomeEntity.data.have_next=response.data.have_next;
						mHomeEntity.data.modules.addAll(response.data.modules);
						homeAdapter.notifyDataSetChanged();
						// Reports 0 to the attached activity's listener after each later page is
						// merged.
						mbtnListener.transfermsg(0);
					}

				}else{
					transfermsg(502);
				}

				loadComplete();
				requesting=false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requesting=false;
				// If page 3 fails, mPage goes back to 2, so the next transfermsg(0) asks for page
				// 3 again; a failed page 1 calls loadError instead.
				if(mPage>1){
					mPage-=1;
				}else if(mPage==1){
					loadError();
				}
				error.printStackTrace();
			}
		});
		mQueue.add(fastJson);
	}
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Sends a new request with the current mPage; mPage is not reset to 1 here.
		request();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		mHidden=hidden;
		if(hidden){
			if(homeAdapter!=null)
				homeAdapter.recycle();
		}
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity must implement IFragmentCallListener, otherwise attaching throws
			// ClassCastException; the listener is needed once pages after the first arrive.
			mbtnListener = (IFragmentCallListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}

		super.onAttach(activity);
	}
	@Override
	public void transfermsg(int code) {
		if(requesting||mHidden||mHomeEntity==null){return;}
		if(code==0){
			// Example: after page 2 arrives with have_next true, mPage becomes 3 and page 3 is
			// requested.
			if(mHomeEntity.data.have_next){
				mPage+=1;
				request();
			}
		}

		// The footer is added only once, since the count check fails after the first add, and only
		// when the entity says there is no next page.
		if(!mHomeEntity.data.have_next&&listView.getFooterViewsCount()==0)
			listView.addFooterView(footView, null, false);
	}

	@Override
	public void onDestroyView() {
		// Removes the pending tick so the runnable stops updating lunText after the view is gone.
		handler.removeCallbacks(run);
		super.onDestroyView();
	}
}
