/*
 * Reports whether the device has a usable network by reading ConnectivityManager's active
 * NetworkInfo again on every call, so nothing is kept between calls. Each public check goes
 * through the private null-aware isConnected first, so having no active network gives false before
 * any type or subtype is read.
 */
package garveria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network state from ConnectivityManager's active network. */
public class NetCheck {

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	private static boolean isConnected(NetworkInfo info) {
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isConnected(getNetworkInfo(context));
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return isConnected(info)
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return isConnected(info)
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** Wi-Fi, or a mobile network of 3G or faster. */
	public static boolean isConnectedFastt(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		if (!isConnected(info)) {
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// Only these five subtypes count as slow, and every other mobile subtype returns true,
		// including ones not named here. EDGE (subtype 2) therefore gives false.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}
}
