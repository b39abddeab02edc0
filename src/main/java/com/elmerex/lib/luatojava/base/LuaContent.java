package com.elmerex.lib.luatojava.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.json.JSONArray;

/**
 * Base of every Lua feature. LuaManager creates the feature, hands it the context and the return
 * path, forwards the activity's lifecycle to it and calls execute for each Lua call.
 */
public abstract class LuaContent {
	protected Context context;
	protected OnLuaReturn luaReturn;

	public void setConext(Context context) {
		this.context = context;
	}

	public void setLuaReturn(OnLuaReturn luaReturn) {
		this.luaReturn = luaReturn;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * The view a feature created at start shows in the activity's layout, or null for none.
	 */
	public View initView() {
		return null;
	}

	/**
	 * Returns the result of the action, or null when there is none to send now.
	 */
	public abstract LuaResult execute(String action, JSONArray args, String callbackId);

	/**
	 * True when the result of the action is returned to the caller; false when it goes out
	 * through the callback id.
	 */
	public boolean isSynch(String action) {
		return true;
	}
}
