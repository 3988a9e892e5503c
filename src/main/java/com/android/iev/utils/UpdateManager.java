/*
 * Asks the user whether to update: the confirm button opens the given url with a view intent, so
 * whatever app handles that url takes over, while the other button only closes the dialog.
 */
package com.android.iev.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 版本更新提示 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showUpdateDialog(final String url) {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
