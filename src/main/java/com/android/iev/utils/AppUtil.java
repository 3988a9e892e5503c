/*
 * Collects small stateless helpers: a blank-string check, the stored user id, the app's version
 * name, the request body format, great-circle distance and time formatting.
 */
package com.android.iev.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

	/**
	 * Earth's equatorial radius in metres, so Distance returns metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	public static boolean isEmpty(String str) {
		// Whitespace counts as empty: "  " gives true, as does null.
		return str == null || str.trim().length() == 0;
	}

	/** 登录后保存的用户 id，未登录时为 null */
	public static String getUserId(Context context) {
		return PreferencesUtils.getString(context, "userId");
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 接口请求体：{"cmd":cmd,"data":{...}} */
	public static String formatSendMsg(Context context, String cmd, HashMap<String, String> data) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", cmd);
			json.put("data", new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 两个经纬度之间的距离，单位米 */
	public static double Distance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula with lng before lat in the arguments; two points on one meridian one
		// degree of latitude apart give a = 0.017453 rad and b = 0, so s = a and the result is
		// about 111,319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/** 秒数转为 yyyy-MM-dd HH:mm:ss */
	public static String formatDateGetFull(String seconds) {
		// Seconds are multiplied by 1000 for Date, e.g. "90" becomes 90,000 ms, shown in the JVM's
		// default time zone; a non-numeric string throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}
}
