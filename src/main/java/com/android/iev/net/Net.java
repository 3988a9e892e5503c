/*
 * Reports whether the device has a usable network: false when there is no active network,
 * otherwise the active network's availability flag.
 */
package com.android.iev.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Net {

	public static boolean haveInternet(Context _context) {
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}


}
