package com.elmerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import engine.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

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

	/** The first non-null answer of s within 5 s (else null), the main looper running meanwhile. */
	protected static <T> T poll(Supplier<T> s) throws InterruptedException {
		T t = null;
		for (int i = 0; i < 250 && t == null; i++) {
			Thread.sleep(i == 0 ? 0 : 20);
			ShadowLooper.idleMainLooper();
			t = s.get();
		}
		return t;
	}

	/** Whether the engine gets nativeAsyncRet(callbackId, result(status, message)) within 5 s. */
	protected static boolean gets(String callbackId, String status, String message) throws InterruptedException {
		String call = "nativeAsyncRet[" + callbackId + ", " + result(status, message) + "]";
		return poll(() -> engine().contains(call) ? true : null) != null;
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

	/** The device's contacts and media: one row, a value per column; a selection argument must be "5". */
	public static class Rows extends ContentProvider {
		static final Map<String, String> COLS = new HashMap<String, String>();
		static String scanned;
		static {
			COLS.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann");
			COLS.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13800138000");
			COLS.put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/a.jpg");
			COLS.put(MediaStore.MediaColumns.SIZE, "2048");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] cols = projection != null ? projection : COLS.keySet().toArray(new String[0]);
			MatrixCursor c = new MatrixCursor(cols);
			if (args == null || args[0].equals("5")) {
				MatrixCursor.RowBuilder row = c.newRow();
				for (String col : cols) {
					row.add(COLS.get(col));
				}
			}
			return c;
		}

		// The media scanner's answer for a file:// camera output (Intent converts it below target 30).
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
