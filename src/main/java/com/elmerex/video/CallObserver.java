/*
 * Places a phone call with ACTION_CALL. When the CALL_PHONE permission is missing on Lollipop or
 * later, it instead stores the number, type and call and requests the permission; the getters
 * expose the stored values to whoever handles the permission's answer.
 */
package com.elmerex.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Places a phone call for the engine, keeping the call's arguments while the permission is asked
 * for.
 */
public class CallObserver {
	private final VenusActivity activity;
	private String phoneNumber;
	private int type;
	private int call;

	public CallObserver(VenusActivity activity) {
		this.activity = activity;
	}

	public void initCall(String phoneNumber, int type, int call) {
		// Below Lollipop the permission check is skipped. type and call are only stored, never
		// used to dial.
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.CALL_PHONE)) {
			this.phoneNumber = phoneNumber;
			this.type = type;
			this.call = call;
			PermissionManager.requestPermission(PermissionManager.CALL_PHONE, PermissionManager.RSPCODE_PERMISSION_CALL);
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getType() {
		return type;
	}

	public int getCall() {
		return call;
	}
}
