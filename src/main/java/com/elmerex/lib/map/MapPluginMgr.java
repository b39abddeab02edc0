package com.elmerex.lib.map;

import android.content.Context;
import android.view.View;

import com.elmerex.lib.map.gdmap.GDMapManager;

/**
 * Hands the map's view and the activity's lifecycle to the one AMap map of GDMapManager.
 */
public class MapPluginMgr {
	private static MapPluginMgr instance = null;
	private final Context mContext;

	private MapPluginMgr(Context context) {
		mContext = context;
	}

	public static MapPluginMgr getInstance(Context context) {
		if (instance == null) {
			instance = new MapPluginMgr(context);
		}
		return instance;
	}

	public View getMapView() {
		return GDMapManager.getInstance(mContext).getMapView();
	}

	public void start() {
		GDMapManager.getInstance(mContext).getMapView().onResume();
	}

	public void stop() {
		GDMapManager.getInstance(mContext).getMapView().onPause();
	}

	/**
	 * Ends the map; the next activity gets a new one.
	 */
	public void destroyMap() {
		GDMapManager.getInstance(mContext).destroy();
		instance = null;
	}
}
