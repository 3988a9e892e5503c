/*
 * Stand-in for the Baidu map SDK's navigation (it hands the route to a map app): it starts a
 * geo: view intent of the end point, with the start point and both names as extras, and throws
 * BaiduMapAppNotSupportNaviException when no installed app takes it.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + para.endPoint + "?q=" + para.endPoint + "(" + Uri.encode(para.endName) + ")"))
				.putExtra("start", String.valueOf(para.startPoint)).putExtra("startName", para.startName);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			throw new BaiduMapAppNotSupportNaviException();
		}
		context.startActivity(intent);
	}
}
