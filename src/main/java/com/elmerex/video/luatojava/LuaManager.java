package com.elmerex.video.luatojava;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elmerex.lib.luatojava.base.LuaConfig;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.OnLuaReturn;
import com.elmerex.video.Util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Joins the Lua engine to the features of Constants.wapFeatureList. The engine calls execute; a
 * result that is not returned at once goes back through nativeAsyncRet.
 */
public class LuaManager implements OnLuaReturn {
	private static LuaManager instance = null;

	private final Map<String, LuaConfig> configs = new LinkedHashMap<String, LuaConfig>();
	private final Map<String, LuaContent> plugins = new LinkedHashMap<String, LuaContent>();
	private Activity activity;

	private LuaManager() {
		for (LuaConfig config : Constants.wapFeatureList) {
			configs.put(config.name, config);
		}
	}

	public static LuaManager getInstance() {
		if (instance == null) {
			instance = new LuaManager();
		}
		return instance;
	}

	/**
	 * Called by the activity at start: features listed with onload are created now and their views
	 * added to the layout.
	 */
	public void init(Activity activity, ViewGroup layout) {
		this.activity = activity;
		plugins.clear();
		for (LuaConfig config : configs.values()) {
			if (config.onload) {
				LuaContent plugin = getPlugin(config.name);
				View view = plugin == null ? null : plugin.initView();
				if (view != null) {
					layout.addView(view);
				}
			}
		}
	}

	private LuaContent getPlugin(String feature) {
		LuaContent plugin = plugins.get(feature);
		LuaConfig config = configs.get(feature);
		if (plugin == null && config != null) {
			try {
				plugin = (LuaContent) Class.forName(config.className).newInstance();
			} catch (Exception e) {
				Util.Trace("[LuaManager] cannot create " + config.className + ": " + e);
				return null;
			}
			plugin.setConext(activity);
			plugin.setLuaReturn(this);
			plugins.put(feature, plugin);
		}
		return plugin;
	}

	/**
	 * The engine's call. Returns the JSON of the result when the action is synchronous, else null;
	 * an asynchronous action's result goes out through nativeAsyncRet.
	 */
	public String execute(String feature, String action, String jsonArgs, String callbackId) {
		Util.Trace("[LuaManager] " + feature + "." + action + " " + jsonArgs + " " + callbackId);
		LuaContent plugin = getPlugin(feature);
		if (plugin == null) {
			return new LuaResult(LuaResult.Status.CLASS_NOT_FOUND_EXCEPTION, feature).getJSONString();
		}
		LuaResult result;
		try {
			result = plugin.execute(action, new JSONArray(jsonArgs == null ? "[]" : jsonArgs), callbackId);
		} catch (JSONException e) {
			result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		String json = result == null ? null : result.getJSONString();
		if (plugin.isSynch(action)) {
			return json;
		}
		if (json != null) {
			nativeAsyncRet(callbackId, json);
		}
		return null;
	}

	public void onCreate(Bundle savedInstanceState) {
		for (LuaContent plugin : plugins.values()) {
			plugin.onCreate(savedInstanceState);
		}
	}

	public void onPause() {
		for (LuaContent plugin : plugins.values()) {
			plugin.onPause();
		}
	}

	public void onResume() {
		for (LuaContent plugin : plugins.values()) {
			plugin.onResume();
		}
	}

	public void onStop() {
		for (LuaContent plugin : plugins.values()) {
			plugin.onStop();
		}
	}

	public void onDestroy() {
		for (LuaContent plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}

	/**
	 * Implemented in the native engine: delivers json to the Lua callback callbackId.
	 */
	public native void nativeAsyncRet(String callbackId, String json);
}
