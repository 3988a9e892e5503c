/* Stand-in for the Baidu map SDK: a marker's picture, kept as the view it came from; a resource one shows nothing. */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}
}
