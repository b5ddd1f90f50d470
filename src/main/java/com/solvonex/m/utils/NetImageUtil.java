/*
 * Builds image and API URLs from an image hash, extension and size string, joins filter values
 * into query text, and resizes views from the screen width in JApplication.displayWidth. Image
 * URLs follow the pattern base, variant folder, size, the first two characters of the hash, then
 * hash.ext. The sizing methods either keep an aspect ratio or make a square, and each one writes
 * width and height back through setLayoutParams.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectDetailElementInfo;
import com.solvonex.m.entity.FilterMapInfo;

/**
 * 
 * Class Name: NetImageUtil
 * Description: 网络图片地址相关工具类
 */

public class NetImageUtil {
	
	//*********预设图片点位置************
	public static String USER_ALBUM_LARGE = "275x175";
	/**
	 * These strings fill the measure argument of the thb URL builders; they are public and not
	 * final, so any caller can change them for all later URLs.
	 */
	public static String USER_ALBUM_SMALL = "87x87";
	public static String HOME_AVATAR_MEASURE = "40x40";
	public static String HOME_EX_THUMB_MEASURE = "180x210";
	public static String HOME_AD_MEASURE = "640x320";
	public static String EX_DETAIL_ITEM_MEASURE = "460";
	
	public static String createThb2Url(String md5, String ext, String measure) {    
		StringBuilder url = new StringBuilder("http://images.example/static/images/");
		url.append("thb2").append("/").append(measure).append("/").append(md5.substring(0,2)).append("/").append(md5).append(".").append(ext);
		return url.toString();
	}

	public static String createThb3Url(String md5, String ext, String measure) {    
		StringBuilder url = new StringBuilder("http://images.example/static/images/");
		url.append("thb3").append("/").append(measure).append("/").append(md5.substring(0,2)).append("/").append(md5).append(".").append(ext);
		return url.toString();
	}

	/**
	 * Joins the non-null values with commas.
	 * @param tids
	 * @return
	 */
	public static String appendParameter(Object...tids) {
		StringBuffer tidsSb = new StringBuffer("");
		for(Object tid:tids){
			// The first non-null value goes in without a comma and later ones get a leading comma.
			// Example: (1, null, "a") gives "1,a"; all nulls give "".
			if (tidsSb.length() == 0 && tid!=null) tidsSb.append(tid);
			else if(tid!=null) tidsSb.append("," + tid);
		}
		return tidsSb.toString();
	}
	
	/**
	 * Each non-null value adds "&key=value", so a non-empty result starts with "&" and is meant to
	 * follow an existing query. Values are not URL-encoded.
	 */
	public static String appendCaseParameter(String house_type, String area, String style) {
		String tidsSb = "";
		if(house_type!=null){
			tidsSb = tidsSb+"&house_type="+house_type;
		}
		if(area!=null){
			tidsSb = tidsSb+"&area="+area;
		}
		if(style!=null){
			tidsSb = tidsSb+"&style="+style;
		}
		return tidsSb;
	}
	
	public static String createGoodListUrl(int page, int size, String cuid) {
		// cuid is concatenated as is, so a null cuid becomes the text "null".
		String url = "http://api.example/api/" + "item_folder_list?page=" + page + "&size=" + size + "&cuid=" + cuid;
		return url;
	}
	
	
	
	/**
	 * createMapDepotFilterUrl
	 * @param zone    空间
	 * @param pattern 户型
	 * @param style   风格
	 * @param color   色系
	 * @param page    
	 * @return
	 */
	public static String createMapDepotFilterUrl(String zone, String pattern, String style, String color, int page, String cuid) {    
		// Every value except color gets a trailing comma. Example: ("1","2",null,null) gives
		// tids=1,2, and ("1",null,null,"4") gives tids=1,4.
		StringBuffer tid=  new StringBuffer(""); 
		if(zone!=null){
			tid.append(zone + ",");
		}
		if(pattern!=null){
			tid.append(pattern + ",");
		}
		if(style!=null){
			tid.append(style + ",");
		}
		if(color!=null){
			tid.append(color);
		}
		return "http://api.example/api/" + "idea_list?tids="+ tid + "&page=" + page + "&size=30&cuid="+cuid;
	}

	public static String createThb3Url(FilterMapInfo filterMapInfo) {    
		StringBuilder url = new StringBuilder("http://images.example/static/images/");
		// This overload ignores any measure setting: it always uses the thb folder at a fixed
		// 640x860.
		url.append("thb").append("/640x860").append("/").append(filterMapInfo.md5.substring(0,2)).append("/").append(filterMapInfo.md5).append(".").append(filterMapInfo.ext);
		return url.toString();
	}

	
	public static String createExperienceViewThb3Url(CollectDetailElementInfo cdei) {    
		StringBuilder url = new StringBuilder("http://images.example/static/images/");
		url.append("thb").append("/640x860").append("/").append(cdei.img_md5.substring(0,2)).append("/").append(cdei.img_md5).append(".").append(cdei.ext);
		return url.toString();
	}
	
	/**
	 * fitViewForDisplay
	 * @param image
	 * @param width
	 * @param height
	 */
	public static void fitViewForDisplay(ImageView image, int width, int height) {
		int w = JApplication.displayWidth ;
		// Keeps the aspect ratio at full screen width; multiplying before dividing keeps integer
		// precision. Example: a 400x300 image on a 1080-wide display gives 300*1080/400 = 810. A
		// width of 0 throws ArithmeticException.
		int h = (int)(height * w / width);
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.height = h;
		lp.width = w;
		image.setLayoutParams(lp);
	}
	
	/**
	 * fitViewForDisplayPart
	 * @param image
	 * @param width
	 * @param height
	 * @param part
	 */
	public static void fitViewForDisplayPart(View image, int width, int height, int part) {
		// Splits the screen into part columns. Example: 1080/3 = 360 wide, and a 400x300 image
		// then gets 300*360/400 = 270 high.
		int w = JApplication.displayWidth / part;
		
		int h = (int)(height * w / width);
		
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.height = h;
		lp.width = w;
		image.setLayoutParams(lp);
	}
	
	
	public static void fitViewForDisplayPart1(View image, int width, int part) {
		// Subtracts five gaps of width each before splitting into a square. Example: displayWidth
		// 1080, width 10, part 4 gives (1080-50)/4 = 257.
		int w = (JApplication.displayWidth - width*5) / part;
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.height = w;
		lp.width = w;
		image.setLayoutParams(lp);
	}
	

	/**
	 * fitViewForDisplayPart
	 * @param image
	 * @param excptWidth
	 * @param part
	 */
	public static void fitViewForDisplayPart(View image, int excptWidth,
			int part) {
		// excptWidth is the total width excluded, such as margins. Example: (1080-40)/4 = 260 for
		// both sides.
		int w = (JApplication.displayWidth - excptWidth) / part;
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.height = w;
		lp.width = w;
		image.setLayoutParams(lp);
	}

/**
	 * fitViewFordip2px
	 * @param image
	 * @param width
	 * @param height
	 */
	public static void fitViewFordip2px(ImageView image, Context context, int width, int height) {
		// getLayoutParams returns null for a view that has no params yet, and the assignments
		// below then throw NullPointerException.
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		int h = DensityUtil.dip2px(context,height);
		lp.height = h;
		// -1 equals LayoutParams.MATCH_PARENT, so it is passed through without dip conversion.
		if(width==-1){
			lp.width = -1;
		}else{
			int w = DensityUtil.dip2px(context,width);
			lp.width = w;
		}
		image.setLayoutParams(lp);
	}
	
}
