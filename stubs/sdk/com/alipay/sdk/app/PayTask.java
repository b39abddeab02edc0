/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any public registry). It is a
 * billing stand-in: nothing is paid, and every payment answers that the user cancelled it, unless
 * a test sets another answer with setAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	/** Alipay's resultStatus for a payment the user cancelled. */
	public static final String STATUS_USER_CANCELLED = "6001";

	private static Map<String, String> answer = null;
	private static String lastOrderInfo = null;

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer of the next payments, or null for the unpaid answer. */
	public static void setAnswer(Map<String, String> result) {
		answer = result;
	}

	/** The order string of the last payment asked for. */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		if (answer != null) {
			return new HashMap<String, String>(answer);
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", STATUS_USER_CANCELLED);
		result.put("result", "");
		result.put("memo", "user cancelled");
		return result;
	}
}
