/*
 * Drives the Lua-to-Java bridge the way the engine does, through LuaManager.execute, and checks
 * both kinds of answer. A call either returns a JSON result at once, or returns null and later
 * sends its result to the engine as nativeAsyncRet under the call's callback id. The tests cover
 * errors for bad calls, the map feature made at start-up and tied to the activity lifecycle, the
 * network counters and video capture.
 */
package com.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.TrafficStats;
import android.os.Process;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.elmerex.lib.map.MapLua2Java;
import com.elmerex.video.luatojava.LuaManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowViewGroup;

public class LuaBridgeTest extends AppTest {
	@Test
	public void returnsSyncResultsAndSendsAsyncOnes() {
		assertEquals(result("OK", "" + activity.javaGetRenderWidth()), lua("Util", "getRealScreenWidth", "[]", "c1"));
		// An unknown Share action returns null and still sends an OK with an empty message to
		// callback c2.
		assertNull(lua("Share", "shareByNobody", "[]", "c2"));
		assertEquals("nativeAsyncRet[c2, " + result("OK", "") + "]", engine().get(0));
	}

	@Test
	public void answersBadCallsWithErrors() {
		assertEquals(result("INVALID_ACTION", ""), lua("Util", "noSuchAction", "[]", "c"));
		// getStorageSize fails with JSON_EXCEPTION for an empty list, a two-item list, and text
		// that is not JSON.
		assertEquals(result("JSON_EXCEPTION", ""), lua("Util", "getStorageSize", "[]", "c"));
		assertEquals(result("JSON_EXCEPTION", ""), lua("Util", "getStorageSize", "[\"/\",\"x\"]", "c"));
		assertEquals(result("JSON_EXCEPTION", ""), lua("Util", "getStorageSize", "not json", "c"));
		for (String feature : new String[] { "NoSuch", "Clutter", "Guitui", "Umeng" }) {
			// A feature with no class behind it answers with its own name as the message.
			assertEquals(result("CLASS_NOT_FOUND_EXCEPTION", feature), lua(feature, "x", "[]", "c"));
		}
	}

	@Test
	@Config(shadows = MapLifecycle.class)
	public void createsOnloadFeatureAtStartAndHandsItTheActivityLifecycle() {
		ViewGroup layout = (ViewGroup) activity.venusView.getParent();
		MapView map = (MapView) MapLua2Java.mapManager.getMapView();
		assertSame(layout, map.getParent());
		assertSame(LuaManager.getInstance(), MapLua2Java.mLuareturn);
		// The first resume is the one setup gave in startApp. Each later pause and resume reaches
		// the map, while stop and destroy add nothing.
		controller.pause().resume().pause().stop().destroy();
		assertEquals("[resume, pause, resume, pause]", MapLifecycle.calls.toString());
		// A second start makes a fresh map view rather than reusing the destroyed one.
		startApp();
		assertNotSame(map, MapLua2Java.mapManager.getMapView());
	}

	// Records the map's lifecycle calls (the SDK's own effect is not visible).
	@Implements(MapView.class)
	public static class MapLifecycle extends ShadowViewGroup {
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected void onResume() {
			calls.add("resume");
		}

		@Implementation
		protected void onPause() {
			calls.add("pause");
		}
	}

	@Test
	public void netFlowAnswersEachCounter() {
		String[] actions = { "getMobileRxBytes", "getMobileTxBytes", "getMobileTxPackets", "getTotalRxBytes",
				"getTotalRxPackets", "getTotalTxBytes", "getTotalTxPackets" };
		ShadowTrafficStats.setMobileRxBytes(10);
		ShadowTrafficStats.setMobileTxBytes(11);
		ShadowTrafficStats.setMobileTxPackets(12);
		ShadowTrafficStats.setTotalRxBytes(13);
		ShadowTrafficStats.setTotalRxPackets(14);
		ShadowTrafficStats.setTotalTxBytes(15);
		ShadowTrafficStats.setTotalTxPackets(16);
		// The counters were set to 10 through 16 in the same order as actions, so action i expects
		// 10 + i; for example, getTotalRxBytes at index 3 gives 13.
		for (int i = 0; i < actions.length; i++) {
			assertEquals(result("OK", "" + (10 + i)), lua("NetFlow", actions[i], "[]", "n"));
		}
		// getMobileRxPackets answers null instead of a result.
		assertNull(lua("NetFlow", "getMobileRxPackets", "[]", "n"));
		int uid = Process.myUid();
		assertEquals(result("OK", "" + TrafficStats.getUidRxBytes(uid)), lua("NetFlow", "getUidRxBytes", "[" + uid + "]", "n"));
		assertEquals(result("OK", "" + TrafficStats.getUidTxBytes(uid)), lua("NetFlow", "getUidTxBytes", "[" + uid + "]", "n"));
	}

	@Test
	public void videoRecordSendsTheRecordedFileOrTheError() {
		Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
		// The arguments are quality and duration limit: [1,30] gives the intent
		// EXTRA_VIDEO_QUALITY 1 and EXTRA_DURATION_LIMIT 30, under request code 104.
		assertEquals(result("OK", ""), lua("VideoRecord", "startVideo", "[1,30]", "v"));
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(104, capture.requestCode);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		assertEquals(1, capture.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		assertEquals(30, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/7")));
		// Event 8 gets the recorded file's DATA path from Rows, error=0 for a cancel, and error=-1
		// when the uri cannot be resolved.
		assertEquals("[nativesendeventstring[8, /sdcard/DCIM/a.jpg], nativesendeventstring[8, error=0], nativesendeventstring[8, error=-1]]", engine().toString());
		// Without the duration, the call fails with JSON_EXCEPTION.
		assertEquals(result("JSON_EXCEPTION", ""), lua("VideoRecord", "startVideo", "[1]", "v"));
	}
}
