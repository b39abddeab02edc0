/*
 * Holds one process-wide Sina Weibo client that signs the user in and shares text, an image and a
 * titled link through WeiboApi, keeping the sign-in token between calls. Outcomes are posted as
 * strings to ShareObserver's handler instead of being returned.
 */
package com.elmerex.video.share;

import android.content.Context;

import com.sina.weibo.sdk.WeiboApi;

/**
 * Sina Weibo sign-in and sharing. Each outcome ("action=ok", "=fail" or "=cancel") goes to the
 * Share listener.
 */
public class SinaWeiboManager {
	private static SinaWeiboManager instance = null;
	private final WeiboApi api;
	/** The signed-in user's token, or null when nobody is signed in. */
	private String token = null;

	private SinaWeiboManager(Context context) {
		api = new WeiboApi(context);
	}

	public static SinaWeiboManager getInstance(Context context) {
		if (instance == null) {
			instance = new SinaWeiboManager(context);
		}
		return instance;
	}

	public void setAuthInfoBySinaWeibo(String token, String tokenSecret, String userId, String expiresTime) {
		this.token = token;
		report("setAuthInfoBySinaWeibo=ok");
	}

	/**
	 * A held token, whether from sign-in or from setAuthInfoBySinaWeibo, skips authorize and
	 * reports ok at once. The dialog comes back only when setAuthInfoBySinaWeibo has stored a null
	 * token.
	 */
	public void authBySinaWeibo() {
		if (token != null) {
			report("authBySinaWeibo=ok");
			return;
		}
		api.authorize(new WeiboApi.AuthListener() {
			@Override
			public void onComplete(String newToken) {
				token = newToken;
				report("authBySinaWeibo=ok");
			}

			@Override
			public void onCancel() {
				report("authBySinaWeibo=cancel");
			}
		});
	}

	public void shareBySinaWeibo(int shareType, String text, String imagePath, String title, String titleurl) {
		report("shareBySinaWeibo=" + (api.share(text, imagePath, title, titleurl) ? "ok" : "fail"));
	}

	private static void report(String outcome) {
		ShareObserver.m_Handler.obtainMessage(ShareObserver.Imessage_id, outcome).sendToTarget();
	}
}
