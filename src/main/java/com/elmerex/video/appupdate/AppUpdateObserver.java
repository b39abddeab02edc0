/*
 * Downloads an APK on a new thread into the public Downloads folder and opens it with the package
 * installer. When storage permission is missing on Lollipop or later, it instead stores the URL in
 * mUrl and the source in shared preferences, requests the permission and returns without
 * downloading.
 */
package com.elmerex.video.appupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.elmerex.video.PermissionManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new APK and hands it to the installer, asking for storage first.
 */
public class AppUpdateObserver {
	private static AppUpdateObserver instance = null;

	/** The update's URL, kept while the storage permission is asked for. */
	public static String mUrl = null;

	public static AppUpdateObserver getInstance() {
		if (instance == null) {
			instance = new AppUpdateObserver();
		}
		return instance;
	}

	public void startAppUpdate(final String url) {
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.STORAGE)) {
			mUrl = url;
			// The recorded source lets the storage permission's answer tell this request apart
			// from CameraObserver's.
			VenusActivity.getInstance().mSharePrefs.edit()
					.putInt("paperExternStoragePermission", PermissionManager.RSPCODE_PERMISSION_APPUPDATE_STORAGE).commit();
			PermissionManager.requestPermission(PermissionManager.STORAGE, PermissionManager.RSPCODE_PERMISSION_STORAGE);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An IOException stops the work before install and is logged only in debug
					// builds.
					install(download(url));
				} catch (IOException e) {
					Util.Trace("appUpdate download failed: " + e);
				}
			}
		}).start();
	}

	private File download(String url) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		// A fixed name, so each download overwrites the previous APK.
		File apk = new File(dir, "update.apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; 0 would only come from an empty buffer.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Runs even when copying fails; try-with-resources has already closed both streams by
			// then.
			conn.disconnect();
		}
		return apk;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		VenusActivity.appActivity.startActivity(intent);
	}
}
