/*
 * Connects Lua scripts to WeChat payment. execute stores the callback id from "setListen" in the
 * static CBID_Loading and turns "pay" into a PayReq sent through the IWXAPI built in the
 * constructor. Payment results come back asynchronously: sendMsg posts a string to the static
 * handler, which passes it to LuaManager.nativeAsyncRet under the stored id. setListen must run
 * first; until then, results are dropped. isSynch returns false, so every action is treated as
 * asynchronous.
 */
package com.elmerex.video.wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class WxpayObserver extends LuaContent{

	private static final String ACTION_Loading = "setListen";
	private static final String ACTION_pay = "pay";
	private IWXAPI api;
	public static String APP_ID = "YOUR_WECHAT_APP_ID";// 微信应用ID
	private static String CBID_Loading = null;

	public Context mContext = null;

	// 构造初始化函数
	public WxpayObserver() {

		Util.Trace("WxpayObserver=====11111111111================");
		// VenusActivity.appActivity must already be set, because createWXAPI needs this context.
		mContext = VenusActivity.appActivity;
		api = WXAPIFactory.createWXAPI(mContext, APP_ID);
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		String strResult = "";

		Util.Trace("action =" + action);

		LuaResult res = null;

		try {
			if (action.equals(ACTION_Loading)) {
				// Static and shared by every instance and the handler; a later setListen replaces
				// the earlier id.
				CBID_Loading = callbackId;
			} else if (action.equals(ACTION_pay)) {
				// The argument order is partner id, prepay id, nonce, timestamp, then signature.
				payByJar(args.getString( 0), args.getString( 1),
						args.getString( 2), args.getString( 3),
						args.getString( 4));
			} else {
				// For setListen and pay, res stays null; only other actions get an OK result.
				res = new LuaResult(status, strResult);
			}

		} catch (JSONException e) {

			res = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}

		return res;
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}

	/**
	 * Draws each of the length characters at random from the 62 digits and letters; a length of 0
	 * gives "".
	 */
	public static String getRandomString(int length) {
		String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuffer buffer = new StringBuffer(str);
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		int remberLen = buffer.length();
		for (int i = 0; i < length; i++) {
			sb.append(buffer.charAt(r.nextInt(remberLen)));
		}
		return sb.toString();
	}

	public void payByJar(String partnerid, String prepayId, String noncestr,
			String timeStampStr, String sign) {
		Util.Trace("payByJar===partnerid===" + partnerid + "===prepayid=="
				+ prepayId + "===noncestr==" + noncestr + "===timeStamp=="
				+ timeStampStr + "===sign==" + sign);

		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = partnerid;
		req.prepayId = prepayId;
		req.nonceStr = noncestr;
		req.timeStamp = timeStampStr;
		req.packageValue = "Sign=WXPay";

		req.sign = sign;
		// sendReq only hands the request over; the payment outcome is not returned here.
		api.sendReq(req);
	}

	// 微信支付结果反馈
	public static Handler m_Handler = new Handler() {

		// msg.what is ignored; only the string in obj is wrapped in an OK result and delivered.
		public void handleMessage(Message msg) {
			if (CBID_Loading != null) {
				LuaResult res = new LuaResult(LuaResult.Status.OK, (String) msg.obj);
				LuaManager.getInstance().nativeAsyncRet(CBID_Loading, res.getJSONString());
			}
		}
	};

	public static void sendMsg(String str, int nwhat) {

		// nwhat is carried on the message, but handleMessage does not read it.
		Message msg = m_Handler.obtainMessage();
		msg.what = nwhat;
		msg.obj = str;
		m_Handler.sendMessage(msg);

	}

}
