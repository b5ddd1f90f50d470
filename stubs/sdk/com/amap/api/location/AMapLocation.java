// Stand-in for AMap's old location SDK: a fix from Android's LocationManager with the place names AMap adds.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A location fix with its city and city code. Android reports no place names, so they come from
 * the fix's extras ("city", "cityCode") when the provider put them there, else they stay empty.
 */
public class AMapLocation extends Location {
	private String city = "";
	private String cityCode = "";

	public AMapLocation(Location location) {
		super(location);
		Bundle extras = location.getExtras();
		if (extras != null) {
			if (extras.getString("city") != null) {
				city = extras.getString("city");
			}
			if (extras.getString("cityCode") != null) {
				cityCode = extras.getString("cityCode");
			}
		}
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
