package com.elmerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Base of the tests: the real activity started, the engine's part played through LuaManager. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<VenusActivity> controller;
	protected VenusActivity activity;

	@Before
	public void startApp() {
		Engine.calls.clear();
		controller = Robolectric.buildActivity(VenusActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopApp() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** The engine's Lua call; the main looper is then idled. */
	protected static String lua(String feature, String action, String args, String callbackId) {
		String result = LuaManager.getInstance().execute(feature, action, args, callbackId);
		ShadowLooper.idleMainLooper();
		return result;
	}

	/** The engine's calls so far, each as "name[arg, ...]". */
	protected static List<String> engine() {
		synchronized (Engine.calls) {
			return new ArrayList<String>(Engine.calls);
		}
	}

	/** A LuaResult's JSON. */
	protected static String result(String status, String message) {
		return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\"}";
	}

	/** Whether the engine gets nativeAsyncRet(callbackId, result(status, message)) within 5 s; the main looper runs meanwhile. */
	protected static boolean gets(String callbackId, String status, String message) throws InterruptedException {
		String call = "nativeAsyncRet[" + callbackId + ", " + result(status, message) + "]";
		for (int i = 0; i < 250 && !engine().contains(call); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return engine().contains(call);
	}

	/**
	 * Grants or denies one of the app's manifest permissions, as the user would. (Robolectric
	 * counts a manifest permission of the app as granted; a denied one is taken off the list.)
	 */
	protected static void setGranted(String permission, boolean granted) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String denied = "denied:" + permission;
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			if (info.requestedPermissions[i].equals(granted ? denied : permission)) {
				info.requestedPermissions[i] = granted ? permission : denied;
			}
		}
		if (granted) {
			shadowOf(app).grantPermissions(permission);
		} else {
			shadowOf(app).denyPermissions(permission);
		}
	}
}
