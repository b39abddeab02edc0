/*
 * Wraps one AMap 2D MapView, together with its AMap and a GeocodeSearch. getInstance creates them
 * on first use, and destroy drops them so that the next getInstance builds a fresh map. Geocoding
 * and screenshots are asynchronous: the request methods return at once, and the SDK later calls
 * onGeocodeSearched or onMapScreenShot on this object. Those callbacks pass their answers out
 * through MapLua2Java's static m_Handler, ScreenShot_CallbackId and mLuareturn, which are read
 * only when a result arrives.
 */
package com.elmerex.lib.map.gdmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.map.MapLua2Java;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The map, over the AMap ("Gaode") 2D map and search SDKs.
 */
public class GDMapManager implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapScreenShotListener {
	/** AMap's code for an answered query. */
	private static final int AMAP_CODE_SUCCESS = 1000;

	/**
	 * The one shared instance; the context passed to getInstance is used only when this is null.
	 */
	private static GDMapManager instance = null;
	private final Context mContext;
	private final MapView mapView;
	private final AMap aMap;
	private final GeocodeSearch geocodeSearch;

	private GDMapManager(Context context) {
		mContext = context;
		mapView = new MapView(context);
		// The MapView's onCreate is called, with no saved state, before getMap.
		mapView.onCreate(null);
		aMap = mapView.getMap();
		geocodeSearch = new GeocodeSearch(context);
		// Registered once, so every geocode answer from this search object comes back to this
		// instance.
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	public static GDMapManager getInstance(Context context) {
		if (instance == null) {
			instance = new GDMapManager(context);
		}
		return instance;
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Clearing the instance makes the next getInstance create a new MapView instead of reusing the
	 * destroyed one.
	 */
	public void destroy() {
		mapView.onDestroy();
		instance = null;
	}

	/**
	 * The int zoom is widened to the float that zoomTo takes.
	 */
	public void setMapZoom(int zoom) {
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
	}

	public float getMapZoom() {
		return aMap.getCameraPosition().zoom;
	}

	/**
	 * Looks the address up; the answer goes to MapLua2Java.m_Handler as "lat,lng" or "error=" and
	 * AMap's code.
	 */
	public void geoCode(String address, String city) {
		geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, city));
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// The error text is the default, so a success code with an empty address list still gives
		// "error=1000".
		String answer = "error=" + rCode;
		if (rCode == AMAP_CODE_SUCCESS && result != null && !result.getGeocodeAddressList().isEmpty()) {
			// Only the first match is used when AMap returns several.
			LatLonPoint point = result.getGeocodeAddressList().get(0).getLatLonPoint();
			answer = point.getLatitude() + "," + point.getLongitude();
		}
		// The message's what is GeoCode_id and its obj is the answer string.
		Message msg = MapLua2Java.m_Handler.obtainMessage(MapLua2Java.GeoCode_id, answer);
		MapLua2Java.m_Handler.sendMessage(msg);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	/**
	 * The map's picture is taken when it is next drawn; its PNG's path goes to the SetMapListen
	 * callback.
	 */
	public void getMapScreenShot() {
		aMap.getMapScreenShot(this);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// A fixed name in the app's files directory, so each screenshot overwrites the previous
		// one.
		File file = new File(VenusApplication.appAbsPath, "mapscreenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			// If the write fails, the Lua callback receives nothing.
			return;
		}
		// With no callback id set, the picture is saved but nobody is told.
		if (MapLua2Java.ScreenShot_CallbackId != null) {
			MapLua2Java.mLuareturn.nativeAsyncRet(MapLua2Java.ScreenShot_CallbackId,
					new LuaResult(LuaResult.Status.OK, file.getAbsolutePath()).getJSONString());
		}
	}

	public void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	public void removeAllOverlays() {
		aMap.clear();
	}

	/**
	 * Closes the info windows popped up over the map's markers.
	 */
	public void removeAllPopViews() {
		// Only markers currently on screen are visited.
		for (Marker marker : aMap.getMapScreenMarkers()) {
			marker.hideInfoWindow();
		}
	}
}
