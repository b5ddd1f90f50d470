/*
 * Pages through image views in a ViewPager, one page per view in the supplied list. When a page is
 * created, its image view is pointed at a URL built from a static list on BaseActivity that the
 * comeFrom name selects. When a page is destroyed, its image is released before the view is
 * removed. Page objects are the views themselves.
 */
package com.solvonex.m.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.BaseActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.CollectDetailElementInfo;
import com.solvonex.m.entity.FilterMapInfo;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.PicUtil;

import java.util.List;

/**
 * 图片查看器 adavter
 */
public class VPAdapter extends PagerAdapter {
	
	private List<View> viewLists;
	private String mComeFrom;
	
    public VPAdapter(List<View> lists, String comeFrom) { 
           viewLists = lists;
           mComeFrom = comeFrom;
    } 

    /**
     * 获得当前界面数
     */
    @Override 
    public int getCount() { 
           return viewLists.size();
    } 

    /**
     * 判断是否由对象生成界面
     */
    @Override 
    public boolean isViewFromObject(View arg0, Object arg1) { 
           // Identity works because instantiateItem returns the same view it added.
           return (arg0 == arg1);
    } 

    /**
     * 销毁position位置的界面
     */
    @Override 
    public void destroyItem(View container, int position, Object object) {
    	// The image is released first, while the view is still found at this position in
    	// viewLists.
    	ImageView iv = (ImageView) viewLists.get(position).findViewById(R.id.broim_item_iv);
    	//释放图片
    	PicUtil.recycleView(iv);
        ((ViewPager)container).removeView(viewLists.get(position));        
    }
    
    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(getImageView(viewLists.get(position), position), 0);
        return viewLists.get(position);
    }


	/**
	 * Only MapDepotActivity and ExperienceViewActivity set url; any other name leaves it null.
	 * position indexes the selected static list, so that list must be at least as long as
	 * viewLists and in the same order.
	 */
	private View getImageView(View view, int position) {
		String url=null;
		List<FilterMapInfo> pic_list = BaseActivity.pic_list;
		List<CollectDetailElementInfo> collectDetailElementList = BaseActivity.collectDetailElementList;
		
		if (mComeFrom.equals("MapDepotActivity")) {
			 url = NetImageUtil.createThb3Url(pic_list.get(position));
			
		}else if(mComeFrom.equals("ExperienceViewActivity")){
			CollectDetailElementInfo cdei = collectDetailElementList.get(position);
			url = NetImageUtil.createThb3Url(cdei.img_md5, cdei.ext, NetImageUtil.EX_DETAIL_ITEM_MEASURE);
		}
		SimpleDraweeView vp = (SimpleDraweeView ) view.findViewById(R.id.broim_item_iv);
		vp.setImageURI(Uri.parse(url));
		return view;
	}
}
