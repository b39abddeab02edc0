package com.elmerex.lib.luatojava.base;

/**
 * One Lua feature: the name Lua calls it by, the class that implements it, and whether it is
 * created when the activity starts rather than on its first call.
 */
public class LuaConfig {
	public final String name;
	public final String className;
	public final boolean onload;

	public LuaConfig(String name, String className, boolean onload) {
		this.name = name;
		this.className = className;
		this.onload = onload;
	}
}
