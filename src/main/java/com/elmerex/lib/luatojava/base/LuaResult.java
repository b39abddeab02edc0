package com.elmerex.lib.luatojava.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a plugin answers to Lua: a status and a message, sent as a JSON object.
 */
public class LuaResult {
	public enum Status {
		OK, INVALID_ACTION, JSON_EXCEPTION, CLASS_NOT_FOUND_EXCEPTION
	}

	private final Status status;
	private final String message;

	public LuaResult(Status status) {
		this(status, "");
	}

	public LuaResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getJSONString() {
		try {
			return new JSONObject().put("status", status.name()).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
