/*
 * Builds one home-page row per module in the HomeEntity and hands each row's view construction to
 * ModuleUIIntance. It keeps the latest view built for each position in mViewList until recycle
 * empties the map.
 */
package com.solvonex.m.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvonex.m.entity.module.HomeEntity;
import com.solvonex.m.entity.module.HomeItemInfo;
import com.solvonex.m.widget.ModuleUIIntance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class HomeModuleAdapter extends BaseAdapter {
	
	List<HomeItemInfo> mDate;
	Context mContext;
	Map<Integer,View> mViewList;
	ModuleUIIntance muiIntance;
	int next_position;
	boolean  isRecycleing;
	String native_page;
	int mPosition;
	public HomeModuleAdapter(Context c,HomeEntity homeEntity){
		this.mContext=c;
		this.native_page=homeEntity.native_page;
		this.mDate = homeEntity.data.modules;
		muiIntance=new ModuleUIIntance(mContext);
		mViewList=new HashMap<Integer, View>();
	}
	@Override
	public int getCount(){
		return mDate.size();
	}
	@Override
	public Object getItem(int position){
		return mDate.get(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	@Override
	public View getView(int position,View convertView,ViewGroup pare){
		View view=mViewList.get(position);
		
		HomeItemInfo hii=mDate.get(position);
		convertView=muiIntance.inflaView(hii);
		if("_home".equals(native_page)){
			//item外层布局边距设置
			convertView.setPadding(0, convertView.getPaddingTop(),0,convertView.getPaddingBottom());
		}
		loadrecycle(position);
		mViewList.put(position, convertView);
		return convertView;
	}
	
	/**
	 * 回收
	 */
	public  void recycle(){
		int count= getCount();
		for(int i=0;i<count;i++){
			mViewList.remove(i);
		}
		mViewList.clear();
		
	}

	private void loadrecycle(int position) {
		isRecycleing=true;
	}
	
}
