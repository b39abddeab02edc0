package com.elmerex.lib.luatojava.base;

/**
 * The path by which a plugin's later result goes back to the Lua callback that waits for it.
 */
public interface OnLuaReturn {
	void nativeAsyncRet(String callbackId, String json);
}
