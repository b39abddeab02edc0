/*
 * Starts the camera or the image picker with startActivityForResult and turns the result into an
 * EVENT_CAMERA or EVENT_ALBUM string for the engine. Each runCamera call asks for at most one
 * missing permission and then returns without starting anything, so the caller must call again
 * once it is granted. Storage requests first record their source in shared preferences under
 * "paperExternStoragePermission", so the permission's answer can tell which action asked.
 */
package com.elmerex.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo or picks an image for the engine; the file's path goes to it as an event.
 */
public class CameraObserver {
	/**
	 * These codes are handled through VenusActivity's default branch; the activity's own codes
	 * start at 104 so they do not clash.
	 */
	public static final int REQUEST_CAMERA = 101;
	public static final int REQUEST_ALBUM = 102;

	private final VenusActivity activity;
	private File photoFile;

	public CameraObserver(VenusActivity activity) {
		this.activity = activity;
	}

	/**
	 * Needs the camera, then storage (source RSPCODE_PERMISSION_CAMERA_STORAGE).
	 */
	public void runCamera() {
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.CAMEAR)) {
			PermissionManager.requestPermission(PermissionManager.CAMEAR, PermissionManager.RSPCODE_PERMISSION_CAMERA);
		} else if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.STORAGE)) {
			requestStorage(PermissionManager.RSPCODE_PERMISSION_CAMERA_STORAGE);
		} else {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			dir.mkdirs();
			// Named by the current time in milliseconds. It is kept in a field because
			// onActivityResult reads its path, not the returned intent.
			photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the photo to this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	/**
	 * Picks an image; source is the storage request's source kept for the permission's answer.
	 */
	public void runAlbum(int source) {
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.STORAGE)) {
			requestStorage(source);
			return;
		}
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
	}

	private void requestStorage(int source) {
		// commit writes synchronously, so the source is stored before the permission request goes
		// out.
		activity.mSharePrefs.edit().putInt("paperExternStoragePermission", source).commit();
		PermissionManager.requestPermission(PermissionManager.STORAGE, PermissionManager.RSPCODE_PERMISSION_STORAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, RESULT_CANCELED (0), gives "error=0".
		String error = "error=" + resultCode;
		if (requestCode == REQUEST_CAMERA) {
			activity.nativesendeventstring(VenusActivity.EVENT_CAMERA,
					resultCode == Activity.RESULT_OK ? photoFile.getAbsolutePath() : error);
		} else if (requestCode == REQUEST_ALBUM) {
			// getPath can still give null when the provider returns no row.
			activity.nativesendeventstring(VenusActivity.EVENT_ALBUM,
					resultCode == Activity.RESULT_OK && data != null ? activity.getPath(data.getData()) : error);
		}
	}
}
