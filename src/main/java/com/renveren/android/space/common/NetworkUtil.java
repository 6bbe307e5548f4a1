package com.renveren.android.space.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renveren.android.space.R;

/**
 * Text of the network row on the correction tab.
 */
public class NetworkUtil {

	/**
	 * The type of the connected network as Android names it (e.g. WIFI, MOBILE), or "not
	 * connected" when there is none.
	 */
	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return networkInfo.getTypeName();
		}
		return context.getString(R.string.not_connected);
	}
}
