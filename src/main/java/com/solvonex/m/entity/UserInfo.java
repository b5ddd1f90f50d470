package com.solvonex.m.entity;

import java.io.Serializable;

/** 
 * 封装了登录用户的信息model
 */
public class UserInfo implements Serializable {
	
	private static final long serialVersionUID = -5273180404486817908L;
	
	public String rid; //空间id
	
	public String uid; //用户id
	
	public String mobile; //手机号
	
	public CityName city_name;
	
	public String nick;
	
	public String avatar;
	
	/**
	 * Gender is text: "0" unknown, "1" male, "2" female; compare it as a string, not an int.
	 */
	public String gender; // 性别 0 未知，1 男，2 女
	
	public String city; //城市

	public String userArea; //区

	public String home_wish; //心愿
	
	public String role_name; //角色
	
	/**
	 * Only "1" means renovated; every other value counts as not renovated.
	 */
	public String deco_state; //装修情况 1有装修，其他无装修
	
	public String mail; 	// 邮箱
	
	public String user_sign; //用户签名
	
	public String like_tags; // 喜好标签
	
	public String custom_avatar; //	custom_avatar 个人中心封面 ；
	public String custom_banner; //custom_banner 个性封面；
	
	public String share_status; //是否装修分享者 0:不是，1:是
	public String deco_state_desc;
	public String freshuser; //新用户标记
	
	/** 封装了城市的名称对象 */
	public class CityName implements Serializable {

		/**
		 * Non-static inner class: serializing a CityName also writes its enclosing UserInfo.
		 */
		private static final long serialVersionUID = 7324682751543228459L;

		public TidName province;
		
		public TidName area;

	}
	

}
