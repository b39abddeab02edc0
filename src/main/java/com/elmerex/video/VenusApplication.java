package com.elmerex.video;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class VenusApplication extends Application {
	private static VenusApplication instance = null;

	/**
	 * True from the activity's creation until its destruction.
	 */
	public static boolean bAppActivityIsRunning = false;
	public static String appAbsPath = null;

	/**
	 * what 5 starts the activity.
	 */
	public static Handler applicationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				startAppActivity(0);
			}
		}
	};

	public static VenusApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appAbsPath = getFilesDir().getAbsolutePath();
	}

	public String getResString(String name) {
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	public boolean checkCPUX86() {
		return Build.SUPPORTED_ABIS[0].startsWith("x86");
	}

	/**
	 * Brings the activity to the front, starting it if it is not running; flags are added to the
	 * intent's.
	 */
	public static void startAppActivity(int flags) {
		Intent intent = new Intent(instance, VenusActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | flags);
		instance.startActivity(intent);
	}
}
