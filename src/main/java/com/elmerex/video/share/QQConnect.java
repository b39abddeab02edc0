/*
 * Keeps one process-wide QQ Connect client that signs the user in and hands text, image and link
 * shares to QQ, QZone or Tencent Weibo through QQApi. The sign-in token lives in the instance and
 * lets authByQQConnect answer at once. Outcomes are never returned; each is posted as a string to
 * ShareObserver's handler.
 */
package com.elmerex.video.share;

import android.content.Context;

import com.tencent.tauth.QQApi;

/**
 * QQ Connect sign-in and sharing to QQ, QZone and Tencent Weibo. Each outcome ("action=ok",
 * "=fail" or "=cancel") goes to the Share listener.
 */
public class QQConnect {
	/**
	 * Made by the first getInstance call; later calls reuse it and ignore the context they pass.
	 */
	private static QQConnect instance = null;
	private final QQApi api;
	/** The signed-in user's token, or null when nobody is signed in. */
	private String token = null;

	private QQConnect(Context context) {
		api = new QQApi(context);
	}

	public static QQConnect getInstance(Context context) {
		if (instance == null) {
			instance = new QQConnect(context);
		}
		return instance;
	}

	public void setAuthInfoByQQConnect(String token, String tokenSecret, String userId, String expiresTime) {
		this.token = token;
		report("setAuthInfoByQQConnect=ok");
	}

	public void cancelAuthByQQConnect() {
		token = null;
		report("cancelAuthByQQConnect=ok");
	}

	/**
	 * With a token already held, this reports ok without opening the login. Otherwise the outcome
	 * comes later from the SDK callback: ok with the new token, or cancel. This path has no fail
	 * outcome.
	 */
	public void authByQQConnect() {
		if (token != null) {
			report("authByQQConnect=ok");
			return;
		}
		api.login(new QQApi.AuthListener() {
			@Override
			public void onComplete(String newToken) {
				token = newToken;
				report("authByQQConnect=ok");
			}

			@Override
			public void onCancel() {
				report("authByQQConnect=cancel");
			}
		});
	}

	public void shareToQQByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		report("shareToQQByQQConnect=" + result(api.share(QQApi.QQ_PACKAGE, text, imagePath, title, titleurl)));
	}

	public void shareToQzoneByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		report("shareToQzoneByQQConnect=" + result(api.share(QQApi.QZONE_PACKAGE, text, imagePath, title, titleurl)));
	}

	public void shareToTcByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		report("shareToTcByQQConnect=" + result(api.share(QQApi.TENCENT_WEIBO_PACKAGE, text, imagePath, title, titleurl)));
	}

	/**
	 * Maps the SDK's boolean answer to the outcome suffix: true gives "ok", false "fail".
	 */
	private static String result(boolean started) {
		return started ? "ok" : "fail";
	}

	/**
	 * The outcome is queued on the handler as a message rather than handed to a listener directly.
	 */
	private static void report(String outcome) {
		ShareObserver.m_Handler.obtainMessage(ShareObserver.Imessage_id, outcome).sendToTarget();
	}
}
