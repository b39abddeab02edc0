/*
 * Part of the native engine's stand-in (see Engine): the engine's side of LuaManager's native
 * method.
 */
package engine;

import com.elmerex.video.luatojava.LuaManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LuaManager.class)
public class ShadowLuaManager {
	@Implementation
	protected void nativeAsyncRet(String callbackId, String json) {
		Engine.record("nativeAsyncRet", callbackId, json);
	}
}
