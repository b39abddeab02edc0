package com.elmerex.video;

import android.os.Build;
import android.util.Log;

import com.seltelio.warmmall.BuildConfig;

public class Util {
	private static final String TAG = "Venus";

	/**
	 * Logs only in debug builds.
	 */
	public static void Trace(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static int GetSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Packs type into the high byte and value into the low byte, e.g. (6, 1) gives 0x0601.
	 */
	public static int buildInt8(short type, short value) {
		return ((type & 0xff) << 8) | (value & 0xff);
	}
}
