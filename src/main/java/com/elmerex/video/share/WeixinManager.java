/*
 * Wraps one process-wide WeChat API object, registered under WxpayObserver.APP_ID, to send a
 * message to a chat or to the moments and to start a WeChat sign-in. Both sharing entry points
 * build their request in share, which picks a web page, an image or plain text. The posted outcome
 * only says whether sendReq accepted the request.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elmerex.video.wxpay.WxpayObserver;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares and signs in through the WeChat SDK. Each outcome, "action=ok" when WeChat took the
 * request or "action=fail" when the SDK refused it, goes to the Share listener.
 */
public class WeixinManager {
	private static final int THUMB_SIZE = 150;
	private static WeixinManager instance = null;
	private final IWXAPI api;

	private WeixinManager(Context context) {
		// Registered once here, so every later sendReq goes out under the same app id.
		api = WXAPIFactory.createWXAPI(context, WxpayObserver.APP_ID);
		api.registerApp(WxpayObserver.APP_ID);
	}

	public static WeixinManager getInstance(Context context) {
		if (instance == null) {
			instance = new WeixinManager(context);
		}
		return instance;
	}

	/** To a chat session. */
	public void shareByWeixin(int shareType, String title, String desc, String imagePath, String url) {
		share("shareByWeixin", SendMessageToWX.Req.WXSceneSession, title, desc, imagePath, url);
	}

	/** To the moments. */
	public void shareByWeixinFriends(int shareType, String title, String desc, String imagePath, String url) {
		share("shareByWeixinFriends", SendMessageToWX.Req.WXSceneTimeline, title, desc, imagePath, url);
	}

	/**
	 * A web page when there is a url, else the image when it can be read, else the text.
	 */
	private void share(String action, int scene, String title, String desc, String imagePath, String url) {
		// Decoded only to learn whether the path holds a readable image and to make the thumbnail;
		// a null result does not stop the share.
		Bitmap image = BitmapFactory.decodeFile(imagePath);
		WXMediaMessage msg;
		// url must not be null. With a url of length zero, a readable image is sent as the image;
		// with no readable image, desc is sent as text.
		if (url.length() > 0) {
			msg = new WXMediaMessage(new WXWebpageObject(url));
		} else if (image != null) {
			WXImageObject imageObject = new WXImageObject();
			imageObject.setImagePath(imagePath);
			msg = new WXMediaMessage(imageObject);
		} else {
			msg = new WXMediaMessage(new WXTextObject(desc));
		}
		msg.title = title;
		msg.description = desc;
		if (image != null) {
			// Both sides are THUMB_SIZE, so the thumbnail is squeezed to 150 by 150 whatever the
			// picture's proportions.
			msg.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond suffix gives two sends of the same action different transactions unless
		// they fall in the same millisecond.
		req.transaction = action + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		report(action, api.sendReq(req));
	}

	public void authByWechat() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "authByWechat";
		report("authByWechat", api.sendReq(req));
	}

	private static void report(String action, boolean sent) {
		ShareObserver.m_Handler.obtainMessage(ShareObserver.Imessage_id, action + (sent ? "=ok" : "=fail")).sendToTarget();
	}
}
