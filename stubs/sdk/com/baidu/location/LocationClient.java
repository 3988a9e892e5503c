/*
 * Stand-in for the Baidu location SDK (a location device): while started, it reports the
 * platform's newest last known location (android.location.LocationManager) to its listeners on
 * the main thread, at once and then every scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location newest = null;
			// Only cached fixes are read and none is requested, so nothing is reported until
			// something else on the device has got a fix, unlike the Baidu SDK, which locates by
			// itself.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			if (newest != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(new BDLocation(newest.getLatitude(), newest.getLongitude(), newest.getAccuracy()));
				}
			}
			if (mOption.scanSpan > 0) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	public void stop() {
		mHandler.removeCallbacks(mReport);
	}
}
