/*
 * Gathers the app's fixed values: server addresses for login, cases, comments, the mall, articles,
 * messaging and push, plus preference keys, integer message codes, and an offline HTML page split
 * into two halves. Most addresses are a base host constant joined to a relative path, so each base
 * must be declared above the fields that use it, and changing a base moves every endpoint built on
 * it. There are no methods or mutable state; callers read the static fields directly. Nearly all
 * fields are compile-time constants, so their values are copied into calling classes at build time
 * and changes need those classes rebuilt.
 */
package com.solvonex.m.utils;

import com.solvonex.m.R;

import java.io.File;

/**
 * Description: 网络常量
 *
 */
public class Constant {
	public static final int NOTIC_ID = 87654321;
	
	
	
	// 登录使用
	public static final int LOGIN_EXIT            = 0;
	/**
	 * These two codes are 0 and 1, the same values as COMMENT_ADD_HANDLER_ADD and
	 * COMMENT_ADD_HANDLER_DEL further down, so code that receives both sets cannot tell them apart
	 * by value alone.
	 */
	public static final int LOGIN_SUCCESS        = 1;
	// sharePreference
	public static final String USER_INFO_FILE_NAME = "USER_INFO";

	/**
	 * These strings name stored preference entries; renaming one leaves anything saved under the
	 * old key unreadable to the new code.
	 */
	public static final String Z_KEY = "z_key";
	public static final String Z_TICKET = "z_ticket";

	public static final String USER_PASSWORD = "USER_PASSWORD";
	public static final String USER_NAME = "USER_NAME";

	/**
	 * The value is whatever id the resource build assigns to that layout, so it can differ between
	 * builds and should not be stored or compared across installs.
	 */
	public static final int BINDING_MOBILE_SUCCESS          = R.layout.activity_binding_phone;
	// end --------------------------------------------------------------


	// --------------------main url------------------------------
	public static final String  URL_MAIN = "homeapp.example/";



	/**
	 * The upload and delete-comment addresses are written out in full, each with its own scheme
	 * and host, so editing the head constants below does not move them.
	 */
	public static final String URL_UPLOAD =  "http://e.homeapp.example/api/image/upload"; // 上传
	
	public static final String URL_DEL_COMMENT =  "https://api.m.homeapp.example/api/del_comment";
// -------------------------------------------------------------------

	// ------------- login url ---------------------------------------------
	public static final String URL_LOGIN_HEAD =  "http://m.homeapp.example/";
	/**
	 * Each endpoint here is URL_LOGIN_HEAD plus a path with no leading slash; because the head
	 * ends in '/', the register address becomes the head followed by api/register, with a single
	 * separator.
	 */
	public static final String URL_LOGIN_REGISTER =  URL_LOGIN_HEAD + "api/register";
	public static final String URL_LOGIN_IS_REGISTER =  URL_LOGIN_HEAD + "api/checkMobile";
	public static final String URL_LOGIN_SEND_CODE =  URL_LOGIN_HEAD + "api/send_code";
	public static final String URL_LOGIN_CODE_DETECTION =  URL_LOGIN_HEAD + "api/checkCode";
	/**
	 * URL_LOGIN and URL_LOGIN_THIRD hold the identical string on the api host, not on
	 * URL_LOGIN_HEAD, so both reach one endpoint and neither follows a change to URL_LOGIN_HEAD.
	 */
	public static final String URL_LOGIN =     "http://api.m.homeapp.example/api/login";
	public static final String URL_LOGIN_THIRD = "http://api.m.homeapp.example/api/login";
	public static final String URL_BINDING_MOBILE =  URL_LOGIN_HEAD + "api/bind_mobile";

	public static final String URL_PWD_LOGIN  =  URL_LOGIN_HEAD + "api/user_login";
	public static final String URL_PWD_IS_RIGHT =  URL_LOGIN_HEAD + "api/passwordExist";
	public static final String URL_PWD_CHANGE =  URL_LOGIN_HEAD + "api/resetPassword";
	public static final String URL_PWD_CHECK =  URL_LOGIN_HEAD + "api/checkPassword";
	
	public static final String URL_MOBILE_LOGIN =  URL_LOGIN_HEAD + "api/mobile_login";
	public static final String URL_PWD_FIND =  URL_LOGIN_HEAD + "api/findPassword";
    // ---------------------------------------------------- end
	
	
	public static final String MOBILE   = "mobile";
	public static final String UID 		= "uid";

	public static final String URL_Change_Nick_Avatar =  URL_LOGIN_HEAD + "api/reset_info";
	
	public static final String URL_GET_USERINFO =  URL_LOGIN_HEAD + "api/user_info";

	// ----------------------------------- case url ----------------------------------------------

	public static final String ACTIVE_PIC_CACHE = "jiajumap" + File.separator + "imagecache"; // 案例图片缓存


	/**
	 * URL_HEAD has the same text as the start of URL_LOGIN and URL_IM_GET_TOKEN, but those are
	 * separate literals and will not change if this base does.
	 */
	public static final String URL_HEAD =  "http://api.m.homeapp.example/";
	public static final String URL_CHANNEL_HEAD =  "http://m.exp.homeapp.example/";

	public static final String URL_ADD_COMMENT = URL_HEAD + "api/add_comment"; // 提交评论
	
	
	public static final String URL_DELETE_SHOP = URL_HEAD + "city/shop/delete";
	public static final String URL_CREATE_SHOP = URL_HEAD + "city/shop/save";

	public static final String URL_ITEM_LIST = URL_HEAD + "city/item/list"; // 作品列表
	public static final String URL_ITEM_SAVE = URL_HEAD + "city/item/save"; // 作品保存
	public static final String URL_ITEM_INFO = "http://e.homeapp.example/city/item/info";



	public static final String  URL_COMMENT_LIST      = URL_HEAD + "api/comment/comment_list"; // 评论列表
	
	
	public static final String URL_CASE_LIST 		= URL_HEAD + "api/case_list"; // 案例列表
	public static final String URL_CASE_INFO 		= URL_HEAD + "api/case_info";//案例的详细图片信息
	/**
	 * The address ends in "?version=", so the caller appends only the version value, e.g.
	 * appending "3" yields .../api/case_dict?version=3; any further parameter must start with '&'.
	 */
	public static final String URL_CASE_BASEDATA 	= URL_HEAD + "api/case_dict?version="; // 案例基础数据
	public static final String URL_SEND_MSG 	= URL_HEAD + "city/sms/send";  //  发送短信

	public static final String URL_USER_COLLECT_LIST 	= URL_HEAD + "api/user_collect_folder";  //我的案例收集列表
	public static final String URL_USER_COLLECT_ITEM 	= URL_HEAD + "api/user_collect_item"; //我的收集案例

	// ----------------------------------------------------------------------------------------

	public static final String URL_COLLECT_INIT     = URL_HEAD + "api/collect_detail";    //初始化数据
	public static final String URL_COLLECT_RELATED     = URL_HEAD + "api/collect_rec";    //相关推荐
	public static final String URL_COLLECT_LIST     = URL_HEAD + "api/collect_list";     //案例列表


	/**
	 * Both filter-data addresses end in "?version=" and expect the version value to be appended
	 * directly.
	 */
	public static final String URL_COLLECT_BASEDATA 	= URL_HEAD + "api/base/collect_filter_data?version="; // 基础数据
	public static final String URL_MAPDEPOT_BASEDATA 	= URL_HEAD + "api/base/idea_filter_data?version=";
	
	public static final String URL_COLLECT_VIEW    = URL_HEAD + "api/collect_view";         //浏览量


	// ----------------------------------------------------------------------------------------

	//--------------home----------------
	public static final String URL_HOME =  URL_HEAD + "api/home";
	
	public static final String URL_HOME_MODULE =  URL_HEAD + "api/home_module";
	// ----------------------------------------------------------------------------------------




	//  --------------------------------------------------------------------------------------------
	public static final String VERSION_NAME = "1.6";
	/**
	 * Both versions are strings, so any comparison is textual: "1.10" sorts before "1.6".
	 */
	public static final String VERSION_CODE = "1.5";

	// ----------------------------discount--------------------------------------------------------------
	public static final String URL_DISCOUNT_HEAD =  "http://g.homeapp.example/";
	/**
	 * Every mall, statistics and coupon endpoint in this block is built on URL_DISCOUNT_HEAD, so
	 * changing that base moves all of them together.
	 */
	public static final String URL_MALL_HOME =  URL_DISCOUNT_HEAD + "brand/index/home_json";
	public static final String URL_MALL_BRAND_SEARCH =  URL_DISCOUNT_HEAD + "brand/index/list_json";
	public static final String URL_MALL_BRAND_DETAIL =  URL_DISCOUNT_HEAD + "brand/index/detail_json";
	public static final String URL_MALL_BRAND_HOTSEARCH_WORD =  URL_DISCOUNT_HEAD + "brand/index/search_word_json";
	public static final String URL_MALL_SHOP_LIST =  URL_DISCOUNT_HEAD + "brand/index/store_json";
	
	public static final String URL_MALL_GOODS_HOTSEARCH_WORD =  URL_DISCOUNT_HEAD + "brand/product/search_word_json";
	public static final String URL_MALL_SORT =  URL_DISCOUNT_HEAD + "brand/product/filter";
	public static final String URL_MALL_SEARCH =  URL_DISCOUNT_HEAD + "brand/product/list_json";
	public static final String URL_MALL_GOODS_DETAILS =  URL_DISCOUNT_HEAD + "brand/product/detail_json";
	public static final String URL_MALL_GOOD_PRIVATE =  URL_DISCOUNT_HEAD + "brand/coll/mycolls";
	
	public static final String URL_STAT_EVENT =  URL_DISCOUNT_HEAD + "statistics/client/event";
	
	public static final String URL_DISCOUNT_COUPON_LIST =  URL_DISCOUNT_HEAD + "brand/ajaxcoupon/ajaxlist";
	public static final String URL_DISCOUNT_HOTSEARCH_WORD =  URL_DISCOUNT_HEAD + "brand/ajaxcoupon/searchWord";
	


	/**
	 * URL_MATCH_HEAD holds the same text as URL_DISCOUNT_HEAD, but as its own literal, so changing
	 * one does not change the other.
	 */
	public static final String URL_MATCH_HEAD =  "http://g.homeapp.example/";
	
	
	
	
	
	
	// ---------------------------------------------------------------------------------------------------------------------
	public static final String URL_IM_GET_TOKEN =  "http://api.m.homeapp.example/message/im/";
	
	
	
	//---------------------------------------------------------------------------------
	public static final String SOLVONEX_FILE = "STORE_UPDATE_TIME";
	//---------------------------------------------------------------------------------
	public static final String DISCONNECTED_HEAD1 = "<!DOCTYPE HTML><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
			"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1\" />" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
			"<title>筛选</title>" +
			"<style type=\"text/css\">.body{background-color:#f9f6f1;}.zq_disconnected{text-align:center;margin-top:40%;}" +
			"zq_disconnected img{width:8%;margin-bottom:20px;}.zq_disconnected p{margin-bottom:20px;}" +
			".zq_disconnected .retry{display:inline-block;height:30px;line-height:30px;text-align:center;" +
			"color:black;text-decoration:none;background:-webkit-gradient(linear,0 0,0 100%,from(#ff868F),to(#fe4e5b));" +
			"box-shadow: 0px 1px 1px #888888,0px 1px 0px #e2e4ea inset;border-radius:2px;color:white;width:30%;}</style>" +
			"</head><body>" +
			"<section class=\"zq_disconnected\" id=\"jobs_disconnected\">" +
			"<img src=\"file:///android_asset/disconnected.png\"/><p class=\"text\">网络不可用，请连接网络后重试</p>" +
			"<a class=\"retry\" href=\"javascript:void(0);\" id=\"retry\">重试</a></section>" +
			"<script>var btn=document.getElementById('retry');btn.onclick=function(){window.location.href=\"";
	/**
	 * DISCONNECTED_HEAD1 ends inside a JavaScript string that assigns window.location.href, and
	 * this half closes that string, the script and the page; a caller builds the page as HEAD1 +
	 * url + HEAD2, so tapping retry loads that url. A url containing a double quote would end the
	 * string early and break the script. The page's image is loaded from the app's assets folder
	 * as disconnected.png.
	 */
	public static final String DISCONNECTED_HEAD2 = "\";}</script></body></html>";

	//------------------------------ 点赞 -----------------------------------------------
	public static final String LIKE_GETLIKE =      "like/getlike";
	/**
	 * The like paths carry no leading slash and no host; placed after any of the heads here, which
	 * all end in '/', they give a single separator.
	 */
	public static final String LIKE_DOLIKE =       "like/dolike";
	public static final String LIKE_UNLIKE =       "like/unlike";
	//------------------------------  end  ---------------------------------------------

	// --------------------------------- 添加评论 ---------------------------
	public static final int COMMENT_ADD_HANDLER_ADD  = 0 ;
	/**
	 * Add and delete are told apart by these two values, so they must stay distinct from each
	 * other.
	 */
	public static final int COMMENT_ADD_HANDLER_DEL  = 1 ;

	// -----------------------------------资讯相关接口-----------------------
	public static final String URL_CITY_HEAD = "http://api.city.homeapp.example/"; // 资讯相关
	public static final String URL_CITY_ARTICLE_DETIAL = URL_CITY_HEAD + "article/detail"; // 资讯详情
	public static final String URL_CITY_RECOMENT_ARTICLE_LIST = URL_CITY_HEAD + "article/list"; // 推荐资讯列表
	public static final String URL_CITY_RECOMENT_STROE = URL_CITY_HEAD + "article/index"; // 推荐店铺
	public static final String URL_CONFIG_SWITCH = URL_CITY_HEAD + "config/switch";
	/**
	 * STORE_URL_HEAD is the same value as URL_CITY_HEAD; relative store paths such as STORE_DETAIL
	 * can be appended to it.
	 */
	public static final String STORE_URL_HEAD = URL_CITY_HEAD;
	public static final String URL_SCATISTICS = URL_CITY_HEAD + "config/checkusinfo";
	public static final String URL_GET_SHOPINFO = "http://e.homeapp.example/city/shop/get";
	public static final String STORE_ID = "STORE_ID";
	public static final String STORE_DETAIL = "shop/detail";

	/**
	 * STORE_UPDATE_TIME_NAME holds the same string as SOLVONEX_FILE, so both name the same stored
	 * entry; changing only one makes them refer to different entries.
	 */
	public static final String	STORE_UPDATE_TIME_NAME	= "STORE_UPDATE_TIME";


	//-----------------------im相关接口---------------------------
	public static final String		URL_IM_DATA				= "http://e.homeapp.example/";
	/**
	 * URL_IM_DATA is a separate full host, while the messaging endpoints below are all URL_IM_HEAD
	 * plus a gordo/ path.
	 */
	public static final String		URL_IM_HEAD				= "http://msg.homeapp.example/";
	public static final String		URL_IM_LOGIN			= URL_IM_HEAD + "gordo/login";
	public static final String		URL_IM_SEND				= URL_IM_HEAD + "gordo/send";
	public static final String		URL_IM_RECEIVED			= URL_IM_HEAD + "gordo/received";
	public static final String		URL_IM_OFFLINES			= URL_IM_HEAD + "gordo/offlines";
	public static final String		URL_IM_ACCOUNTINFO		= URL_IM_HEAD + "gordo/accountinfo";
	public static final String		URL_IM_SHOPSTAFF		= URL_IM_HEAD + "gordo/shopstaff";

	//-----------------------推送相关接口---------------------------
	public static final String		URL_PUSH_LOGIN			= URL_IM_HEAD + "push/login";
	/**
	 * The push endpoints also share URL_IM_HEAD, so changing the messaging host moves push as
	 * well.
	 */
	public static final String		URL_PUSH_RECEIVED		= URL_IM_HEAD + "push/received";
	public static final String		URL_PUSH_OFFLINES		= URL_IM_HEAD + "push/offlines";

	/**
	 * The app id is a plain compile-time string, inlined into callers like the other constants, so
	 * changing it requires rebuilding the code that reads it.
	 */
	public static final String 		WX_APP_ID 				= "YOUR_WX_APP_ID";

}
