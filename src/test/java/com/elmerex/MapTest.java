/*
 * Exercises the map feature through Lua calls to MapLua2Java (zoom, geocoding, screenshots, toasts
 * and overlay removal), checking the returned JSON, the callbacks and the map's own state.
 */
package com.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.elmerex.lib.map.MapLua2Java;
import com.elmerex.video.VenusApplication;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest {
	/**
	 * Every call goes under callback id m, so asynchronous answers are looked for there.
	 */
	static String map(String action, String args) {
		return lua("MapLua2Java", action, args, "m");
	}

	@Test
	public void zoomSetIsReadBack() {
		assertNull(map("SetMapZoom", "[12]"));
		// The zoom comes back as the text of a float.
		assertEquals(result("OK", "12.0"), map("GetMapZoom", "[]"));
		assertEquals(result("JSON_EXCEPTION", ""), map("SetMapZoom", "[]"));
	}

	@Test
	public void geoCodeAnswerReachesTheCallback() throws Exception {
		assertNull(map("GeoCode", "[\"1 Tianhe Road\",\"Guangzhou\"]"));
		// The geocode answer arrives later, so gets polls for it for up to 5 s.
		assertTrue(gets("m", "OK", "error=1806"));
	}

	@Test
	public void screenShotOfTheDrawnMapGoesToTheListener() throws Exception {
		// Registers callback l as the listener that receives the screenshot path.
		assertEquals(result("OK", ""), lua("MapLua2Java", "SetMapListen", "[]", "l"));
		assertNull(map("GetMapScreenShot", "[]"));
		View view = MapLua2Java.mapManager.getMapView();
		// The map is measured, laid out and drawn at 200 by 200 so there is a picture to save; the
		// width check below relies on that size.
		int spec = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 200, 200);
		view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		File png = new File(VenusApplication.appAbsPath, "mapscreenshot.png");
		// result builds the JSON by hand, so each slash in the path is written as a backslash
		// followed by a slash to match the escaped message.
		assertTrue(gets("l", "OK", png.getPath().replace("/", "\\/")));
		assertEquals(200, BitmapFactory.decodeFile(png.getPath()).getWidth());
	}

	@Test
	public void showsToast() {
		assertNull(map("ShowToast", "[\"hello\"]"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removesOverlaysAndPopViews() {
		AMap aMap = ((MapView) MapLua2Java.mapManager.getMapView()).getMap();
		Marker marker = aMap.addMarker(new MarkerOptions().position(aMap.getCameraPosition().target).title("a"));
		marker.showInfoWindow();
		// The info window is shown through the looper, so the looper is idled before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(marker.isInfoWindowShown());
		assertEquals(1, aMap.getMapScreenMarkers().size());
		assertEquals(result("OK", ""), map("RemoveAllOverlays", "[]"));
		assertTrue(aMap.getMapScreenMarkers().isEmpty());
		assertFalse(marker.isInfoWindowShown());
	}
}
