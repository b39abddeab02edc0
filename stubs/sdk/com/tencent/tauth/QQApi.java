/*
 * Stand-in for the QQ Connect SDK, a sign-in and sharing service that no public registry serves.
 * It is not that SDK: sign-in always answers cancelled (nobody is signed in), and a share is
 * handed to the target's app (QQ, QZone, Tencent Weibo) with an ACTION_SEND intent.
 */
package com.tencent.tauth;

import android.content.Context;

import appshare.AppShare;

public class QQApi {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String QZONE_PACKAGE = "com.qzone";
	public static final String TENCENT_WEIBO_PACKAGE = "com.tencent.WBlog";

	public interface AuthListener {
		void onComplete(String token);

		void onCancel();
	}

	private final Context context;

	public QQApi(Context context) {
		this.context = context;
	}

	public void login(AuthListener listener) {
		listener.onCancel();
	}

	/** True when the app of package pkg took the share. */
	public boolean share(String pkg, String text, String imagePath, String title, String url) {
		return AppShare.send(context, pkg, text, imagePath, title, url);
	}
}
