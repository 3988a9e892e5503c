/*
 * Stand-in for the Umeng share SDK (a sign-in/share platform that can't be had here):
 * share() hands the text, the url and the picture to Android's share intent, titled with the
 * platform, and reports the result to the callback.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private String text;
	private String targetUrl;
	private UMImage media;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text + " " + targetUrl)
				.putExtra(Intent.EXTRA_STREAM, Uri.parse(media.url));
		try {
			activity.startActivity(Intent.createChooser(send, platform.name()));
			callback.onResult(platform);
		} catch (ActivityNotFoundException e) {
			callback.onError(platform, e);
		}
	}
}
