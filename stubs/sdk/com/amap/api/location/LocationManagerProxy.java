// Stand-in for AMap's old location SDK: hands location requests on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Each request registers a LocationListener on Android's LocationManager; every fix it reports is
 * passed to the app's listener as an AMapLocation. AMap's "lbs" provider is network positioning,
 * plus GPS when setGpsEnable(true) was called first; any other name is used as Android's provider.
 */
public class LocationManagerProxy {
	private static final String LBS = "lbs";

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> registered = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = false;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(
				Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	private void request(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		registered.put(listener, forward);
		if (LBS.equals(provider)) {
			register(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forward);
			if (gpsEnable) {
				register(LocationManager.GPS_PROVIDER, minTime, minDistance, forward);
			}
		} else {
			register(provider, minTime, minDistance, forward);
		}
	}

	// A provider the device lacks is skipped instead of failing the whole request.
	private void register(String provider, long minTime, float minDistance, LocationListener forward) {
		if (locationManager.getAllProviders().contains(provider)) {
			locationManager.requestLocationUpdates(provider, minTime, minDistance, forward);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = registered.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : registered.values()) {
			locationManager.removeUpdates(forward);
		}
		registered.clear();
	}
}
