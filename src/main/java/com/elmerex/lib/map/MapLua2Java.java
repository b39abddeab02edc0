/*
 * Bridges named map actions from Lua to the map code. The execute method matches the action string
 * and calls GDMapManager or records a callback id. Lifecycle calls are forwarded to the
 * MapPluginMgr obtained in setConext, so setConext must run before initView or any lifecycle
 * method. Geocoding is asynchronous: execute stores the callback id, and m_Handler later sends the
 * result back through LuaManager. Context, manager, callback ids and the Lua return hook are
 * static and shared by every instance.
 */
package com.elmerex.lib.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.OnLuaReturn;
import com.elmerex.lib.map.gdmap.GDMapManager;
import com.elmerex.video.Util;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONException;

public class MapLua2Java extends LuaContent {
	private static final String TAG = "MapLua2Java";

	private static final String ACTION_GEOCODE = "GeoCode";
	private static final String ACTION_SETMAPLISTEN = "SetMapListen";
	private static final String ACTION_GETCURMAPRECTLATLNG = "GetCurMapRectLatlng";
	private static final String ACTION_GETMAPZOOM = "GetMapZoom";
	private static final String ACTION_SETMAPZOOM = "SetMapZoom";
	private static final String ACTION_FROMGCJTOBAIDU = "FromGcjToBaidu";
	private static final String ACTION_GETMAPSCREENSHOT = "GetMapScreenShot";
	private static final String ACTION_OPENPANORAMA = "OpenPanorama";
	private static final String ACTION_RemoveAllOverlays = "RemoveAllOverlays";
	private static final String ACTION_SHOWTOAST = "ShowToast";

	public static final int GeoCode_id = 257;

	/**
	 * Holds one pending id, so a second GeoCode request replaces the id of an earlier one still
	 * waiting.
	 */
	public static String GeoCode_CallbackId = null;
	public static String ScreenShot_CallbackId = null;
	private static MapLua2Java instance = null;
	private static Context mContext = null;

	public static MapPluginMgr mapManager = null;

	public static OnLuaReturn mLuareturn = null;

	// delivers geocode results to the pending Lua callback
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == GeoCode_id (257) is handled; msg.obj must be a String, and the message
			// is dropped when no GeoCode request has stored an id.
			if (msg.what == GeoCode_id) {

				if (null != GeoCode_CallbackId) {

					LuaManager.getInstance().nativeAsyncRet(
							GeoCode_CallbackId,
							new LuaResult(LuaResult.Status.OK, (String) msg.obj)
									.getJSONString());
				}
			}
		}
	};

	/**
	 * Created lazily on first call; later calls return the same object.
	 */
	public static MapLua2Java getInstance() {
		if (instance == null) {
			instance = new MapLua2Java();
		}
		return instance;
	}

	@Override
	public View initView() {
		// mapManager is null until setConext has run.
		return mapManager.getMapView();
	}

	@Override
	public void setConext(Context context) {
		super.setConext(context);
		mContext = context;
		// Static, so the manager fetched here is shared by all instances.
		mapManager = MapPluginMgr.getInstance(mContext);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map stops on pause and starts again in onResume.
		mapManager.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapManager.start();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapManager.destroyMap();

	}

	@Override
	public void setLuaReturn(OnLuaReturn luareturn) {
		super.setLuaReturn(luareturn);
		mLuareturn = luareturn;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		Util.Trace("[MapLuatoJava]...action==" + action + "...callbackId=="
				+ callbackId + "...args==" + args);

		LuaResult.Status status = LuaResult.Status.OK;
		LuaResult res;

		// The -1 is only replaced in the GetMapZoom branch.
		float mapZoom = -1;
		String ret = "";

		try {

			// Branches that return null give no LuaResult; the other branches return a LuaResult,
			// either directly or through the end of the method.
			if (action.equals(ACTION_SETMAPZOOM)) {
				GDMapManager.getInstance(mContext).setMapZoom(args.getInt(0));
				return null;
			} else if (action.equals(ACTION_FROMGCJTOBAIDU)) {
				return null;
			} else if (action.equals(ACTION_GEOCODE)) {

				ret = "";

				// The id is stored before geoCode starts, so m_Handler can find it when the result
				// message arrives.
				GeoCode_CallbackId = callbackId;
				Util.Trace("[MapLuatoJava]...GeoCode_CallbackId=="
						+ GeoCode_CallbackId);

				GDMapManager.getInstance(mContext).geoCode(args.getString(0),
						args.getString(1));
				return null;

			} else if (action.equals(ACTION_GETMAPZOOM)) {

				mapZoom = GDMapManager.getInstance(mContext).getMapZoom();
				// Appending the float to the empty string gives its text form, e.g. 15.0f becomes
				// "15.0".
				ret += mapZoom;

				res = new LuaResult(status, ret);
				return res;
			} else if (action.equals(ACTION_GETMAPSCREENSHOT)) {

				GDMapManager.getInstance(mContext).getMapScreenShot();
				return null;

			} else if (action.equals(ACTION_GETCURMAPRECTLATLNG)) {

			} else if (action.equals(ACTION_SHOWTOAST)) {
				GDMapManager.getInstance(mContext).showToast(args.getString(0));
				return null;
			} else if (action.equals(ACTION_OPENPANORAMA)) {
			} else if (action.equals(ACTION_SETMAPLISTEN)) {

				Log.d(TAG, " @@@ACTION_SETMAPLISTEN: ");

				// Only records the callback id; the branch ends with the shared OK result carrying
				// an empty string.
				ScreenShot_CallbackId = callbackId;
				Util.Trace("[MAPluatojava]...ACTION_SETMAPLISTEN...ScreenShot_CallbackId=="
						+ ScreenShot_CallbackId);

			} else if (action.equals(ACTION_RemoveAllOverlays)) {
				Log.d(TAG, " @@@ACTION_RemoveAllOverlays: ");

				GDMapManager.getInstance(mContext).removeAllOverlays();
				GDMapManager.getInstance(mContext).removeAllPopViews();

			} else {
				// An unrecognized action name ends here.
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}
		} catch (JSONException e) {

			// Raised when args has no item at the index read or the item has the wrong type.
			res = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
			return res;
		}

		// Branches that did not return reach this point, with OK status and an empty result
		// string.
		res = new LuaResult(status, ret);
		return res;
	}

	@Override
	public boolean isSynch(String action) {

		// GeoCode is the only action reported as asynchronous.
		if (action.equals(ACTION_GEOCODE)) {
			return false;
		}

		return true;
	}

}
