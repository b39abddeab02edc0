/*
 * Holds one public static table that pairs each short feature name with the fully qualified name,
 * given as a string, of the class registered for it, along with a boolean flag.
 */
package com.elmerex.video.luatojava;

import com.elmerex.lib.luatojava.base.LuaConfig;

public class Constants {


	/**
	 * The array is not final, so other code can replace it as well as read it; only the
	 * MapLua2Java entry sets the flag to true.
	 */
	public static LuaConfig[] wapFeatureList = new LuaConfig[] { 

			new LuaConfig("Clutter", "com.elmerex.video.luatojava.ClutterLuaContent", false),
			new LuaConfig("MapLua2Java", "com.elmerex.lib.map.MapLua2Java", true),
			new LuaConfig("Util", "com.elmerex.video.luatojava.Utils", false),
			new LuaConfig("Guitui", "com.elmerex.video.getui.GuituiObserver", false),	
			new LuaConfig("Share", "com.elmerex.video.share.ShareObserver", false),
			new LuaConfig("Alipay", "com.elmerex.video.alipay.AlipayObserver", false),
			new LuaConfig("Wxpay", "com.elmerex.video.wxpay.WxpayObserver", false),
			new LuaConfig("Umeng", "com.elmerex.video.umeng.UmengObserver", false),
			new LuaConfig("NetFlow", "com.elmerex.video.netflow.NetFlowObserver", false),
			new LuaConfig("VideoRecord", "com.elmerex.video.videorecord.videorecord", false),
			
	};
}
