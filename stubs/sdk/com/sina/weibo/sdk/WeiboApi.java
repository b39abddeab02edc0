/*
 * Stand-in for the Sina Weibo SDK, a sign-in and sharing service that no public registry serves.
 * It is not that SDK: sign-in always answers cancelled (nobody is signed in), and a share is
 * handed to the Weibo app with an ACTION_SEND intent.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import appshare.AppShare;

public class WeiboApi {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public interface AuthListener {
		void onComplete(String token);

		void onCancel();
	}

	private final Context context;

	public WeiboApi(Context context) {
		this.context = context;
	}

	public void authorize(AuthListener listener) {
		listener.onCancel();
	}

	/** True when the Weibo app took the share. */
	public boolean share(String text, String imagePath, String title, String url) {
		return AppShare.send(context, WEIBO_PACKAGE, text, imagePath, title, url);
	}
}
