/*
 * Checks that Alipay and WeChat Pay requests sent through the Lua bridge reach the payment SDKs,
 * and that each SDK answer comes back to the callback registered with setListen. A request with
 * one argument too few answers its own callback with JSON_EXCEPTION and an empty message. The
 * WeChat case ends by starting WXPayEntryActivity with a PayResp bundle, as WeChat would, and then
 * counts the recorded engine calls.
 */
package com.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.seltelio.warmmall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayTest extends AppTest {
	@Test
	public void alipayAnswerReachesTheListener() throws Exception {
		lua("Alipay", "setListen", "[]", "l");
		// Seven arguments, of which the first, the order string, is what reaches PayTask; the
		// SDK's answer 6001 goes to listener l.
		lua("Alipay", "alipay", "[\"order\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]", "p");
		assertTrue(gets("l", "OK", "6001"));
		assertEquals("order", PayTask.getLastOrderInfo());
		// With the seventh argument dropped the error goes to this call's own callback e, not to
		// the listener.
		lua("Alipay", "alipay", "[\"order\",\"2\",\"3\",\"4\",\"5\",\"6\"]", "e");
		assertTrue(gets("e", "JSON_EXCEPTION", ""));
	}

	@Test
	public void weChatPayAnswerReachesTheListener() throws Exception {
		WeChat.install();
		lua("Wxpay", "setListen", "[]", "l");
		lua("Wxpay", "pay", "[\"v0\",\"v1\",\"v2\",\"v3\",\"v4\"]", "p");
		// The five arguments must arrive in order as partnerid, prepayid, noncestr, timestamp and
		// sign extras.
		Bundle req = shadowOf(activity).getNextStartedActivity().getExtras();
		String[] fields = { "partnerid", "prepayid", "noncestr", "timestamp", "sign" };
		for (int i = 0; i < 5; i++) {
			assertEquals("v" + i, req.getString("_wxapi_payreq_" + fields[i]));
		}
		lua("Wxpay", "pay", "[\"1\",\"2\",\"3\",\"4\"]", "e");
		assertTrue(gets("e", "JSON_EXCEPTION", ""));
		PayResp resp = new PayResp();
		resp.errCode = -2;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		String app = activity.getPackageName();
		// The checksum comes from the SDK's own routine over the same package, version and sender
		// that are put in the intent.
		Intent intent = new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", app).putExtra("_mmessage_sdkVersion", Build.SDK_INT)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", a.a(app, Build.SDK_INT, "com.tencent.mm"));
		Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		assertTrue(gets("l", "OK", "-2"));
		assertEquals(2, engine().size());
	}
}
