/*
 * Launches the system video capture screen for Lua scripts and reports the recorded file back
 * through the native event channel. execute handles "startVideo" by reading the quality and
 * duration from the JSON arguments and calling startVideo. startVideo starts capture on the shared
 * VenusActivity activity under REQUEST_VIDEO_RECORD. The result arrives separately: the activity
 * must forward it to the static onActivityResult, which sends either the file path or
 * "error=<resultCode>" as event 8.
 */
package com.elmerex.video.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class videorecord extends LuaContent{
	
	// 启动系统录像
	public int startVideo(int videoOutputChoise,int videoDuration) {

		// Stays 0 on success; it becomes 1 only when starting the capture activity throws.
		int ret = 0;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); // 使用系统录像(VideoCamera)
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoOutputChoise);// 录像的品质
		// Zero means no limit is set, so the capture app's own default applies.
		if (videoDuration != 0)
		{
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDuration);// 录像时长上限（秒）
		}

		try {
			VenusActivity.appActivity.startActivityForResult(intent, VenusActivity.REQUEST_VIDEO_RECORD);
		} catch (Exception e) {
			ret = 0x00000001;
		}

		return ret;
	}
	
	/**
	 * Static, so the activity can forward results without an instance; requestCode is not checked
	 * here, so callers pass only video-record results.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		String strContent;
		if (resultCode == Activity.RESULT_OK) {
			Uri videoUri = data.getData();
			if (null != videoUri) {
				String videoFilePath = "";

				Cursor cursor = VenusActivity.appActivity.managedQuery(
						videoUri, null, null, null, null);
				if (cursor == null) {
					// No provider answers for the URI: the recording can't be found.
					VenusActivity.getInstance().nativesendeventstring(8, "error=" + resultCode);
					return;
				}
				// The recording's URI is expected to yield one row, and its values are read from
				// the first row.
				cursor.moveToFirst();

				// The DATA column holds the file system path of the recording, which is what Lua
				// receives.
				int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				cursor.getCount();
				videoFilePath = cursor.getString(columnIndex);
				int videoSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

				Util.Trace("videoFilePath" + videoFilePath);
				Util.Trace("videoSize " + videoSize);

				strContent = videoFilePath;

			} else {
				Util.Trace("$$$videoUri === null");
				strContent = "error=" + resultCode;
			}
		} else {
			// A cancelled capture has RESULT_CANCELED, which is 0, so Lua gets "error=0".
			strContent = "error=" + resultCode;
		}
		VenusActivity.getInstance().nativesendeventstring(8, strContent);
	}

	private static final String ACTION_StartVideo = "startVideo";
	static int nSystemVideoRecord = 0x905f;

	@Override
	public LuaResult execute(final String action, final JSONArray data,
			final String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		String strResult = "";

		Log.d("WriteLogs", "action =" + action);

		try {
			if (action.equals(ACTION_StartVideo)) {
				// Index 0 is the quality and index 1 the limit in seconds; a missing index throws
				// JSONException. The result of startVideo is not checked, so the status stays OK.
				startVideo(data.getInt( 0), data.getInt( 1));
			}

			return new LuaResult(status, strResult);
		} catch (JSONException e) {

			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
	}

}
