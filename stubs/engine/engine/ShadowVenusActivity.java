/*
 * Part of the native engine's stand-in (see Engine): the engine's side of VenusActivity's native
 * methods.
 */
package engine;

import com.elmerex.video.VenusActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(VenusActivity.class)
public class ShadowVenusActivity extends ShadowActivity {
	@Implementation
	protected void nativesendeventstring(int event, String data) {
		Engine.record("nativesendeventstring", event, data);
	}

	@Implementation
	protected void nativesendevent(int event, int arg1, int arg2) {
		Engine.record("nativesendevent", event, arg1, arg2);
	}

	@Implementation
	protected void nativeupdatesurface() {
		Engine.record("nativeupdatesurface");
	}

	@Implementation
	protected int tmpcGetPlayerState(int handle) {
		Engine.record("tmpcGetPlayerState", handle);
		return 0;
	}

	@Implementation
	protected boolean tmpcBeginShow() {
		Engine.record("tmpcBeginShow");
		return false;
	}

	@Implementation
	protected void tmpcEndShow() {
		Engine.record("tmpcEndShow");
	}

	@Implementation
	protected int tmpcGetRawPicture(int[] pixels, int bytes) {
		Engine.record("tmpcGetRawPicture", bytes);
		return 0;
	}
}
