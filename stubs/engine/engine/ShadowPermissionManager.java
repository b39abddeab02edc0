/*
 * Part of the native engine's stand-in (see Engine): the engine's side of PermissionManager's
 * native method.
 */
package engine;

import com.elmerex.video.PermissionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PermissionManager.class)
public class ShadowPermissionManager {
	@Implementation
	protected static void nativeSendPermissionResult(int cmdID, String selfName) {
		Engine.record("nativeSendPermissionResult", cmdID, selfName);
	}
}
