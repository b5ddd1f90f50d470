// Stand-in for AMap's old location SDK: the listener of LocationManagerProxy's fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
