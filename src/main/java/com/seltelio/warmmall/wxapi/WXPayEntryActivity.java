/*
 * Receives the result WeChat sends back after a payment, passes its errCode as a string together
 * with the response type to WxpayObserver.sendMsg, and then closes itself.
 */
package com.seltelio.warmmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elmerex.video.wxpay.WxpayObserver;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns a payment's outcome to this activity; its errCode goes to the Wxpay listener.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WxpayObserver.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A result that arrives while the activity is still open comes here instead of onCreate;
		// setIntent keeps getIntent on the latest intent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WxpayObserver.sendMsg(String.valueOf(resp.errCode), resp.getType());
		finish();
	}
}
