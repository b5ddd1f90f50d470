/*
 * Serializable record of device and login details, with every field held as a string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = -4585396513285696263L;
	
	public String user_id;
	/**
	 * Only field with an initializer; a new instance reports "2" until it is overwritten, while
	 * the other fields start null.
	 */
	public String last_login_device_type="2";
	public String device_modle;
	public String network_type;//手机网络类型
	public String device_id;
	public String app_vesion;
	public String longitude;//gps信息
	public String latitude;
	public String mac_id;

	/**
	 * Prints every field in declaration order; unset fields appear as null.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [user_id=" + user_id + ", last_login_device_type="
				+ last_login_device_type + ", device_modle=" + device_modle
				+ ", network_type=" + network_type + ", device_id=" + device_id
				+ ", app_vesion=" + app_vesion + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", mac_id=" + mac_id
				+ "]";
	}

}
