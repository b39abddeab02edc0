/*
 * Drives the Share module through the Lua bridge and checks what each share or sign-in action
 * reports to callback c and what it sends to other apps. Before each test the static instance
 * field of the WeChat, Sina Weibo and QQ Connect managers is reset by reflection, and setListen is
 * called again. Target apps become visible by adding packages or activities to Robolectric's
 * package manager. Each outgoing intent is then read back from the application's list of started
 * activities.
 */
package com.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.elmerex.video.share.QQConnect;
import com.elmerex.video.share.SinaWeiboManager;
import com.elmerex.video.share.WeixinManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

public class ShareTest extends AppTest {
	/**
	 * Every action uses callback id c, the same id setListen is sent with.
	 */
	static void share(String action, String args) {
		lua("Share", action, args, "c");
	}

	/**
	 * Pops the next intent the app started; each call consumes one, so reads must follow the order
	 * of the shares.
	 */
	Intent sent() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Before
	public void newManagersAndListen() {
		// Without this reset a manager built in an earlier test would be reused, along with any
		// token it kept.
		for (Class<?> c : new Class<?>[] { WeixinManager.class, SinaWeiboManager.class, QQConnect.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		share("setListen", "[]");
	}

	/**
	 * Declares pkg.Share as accepting ACTION_SEND of text/plain in the default category, so a
	 * query for text senders finds pkg.
	 */
	void installApp(String pkg) throws Exception {
		ComponentName app = new ComponentName(pkg, pkg + ".Share");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void weixinSharesGoToWeChatAsMessages() throws Exception {
		File png = new File(activity.getFilesDir(), "a.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Arguments are scene, title, description, image path and URL; with WeChat not yet
		// installed the share answers fail.
		share("shareByWeixin", "[0,\"T\",\"D\",\"\",\"http://a.b/c\"]");
		assertTrue(gets("c", "OK", "shareByWeixin=fail"));
		WeChat.install();
		share("shareByWeixin", "[0,\"T\",\"D\",\"\",\"http://a.b/c\"]");
		assertTrue(gets("c", "OK", "shareByWeixin=ok"));
		Bundle msg = sent().getExtras();
		// A URL with no image path yields a web page message, and scene 0 is passed through
		// unchanged.
		assertEquals("T D http://a.b/c 0", msg.getString("_wxobject_title") + " " + msg.getString("_wxobject_description") + " "
				+ msg.getString("_wxwebpageobject_webpageUrl") + " " + msg.getInt("_wxapi_sendmessagetowx_req_scene"));
		// An image path with an empty URL yields an image message instead, and scene 1 comes
		// through.
		share("shareByWeixinFriends", "[1,\"T\",\"D\",\"" + png + "\",\"\"]");
		assertTrue(gets("c", "OK", "shareByWeixinFriends=ok"));
		msg = sent().getExtras();
		assertEquals(png + " 1", msg.getString("_wximageobject_imagePath") + " " + msg.getInt("_wxapi_sendmessagetowx_req_scene"));
	}

	@Test
	public void weChatSignInGoesToWeChat() throws Exception {
		WeChat.install();
		share("authByWechat", "[]");
		assertTrue(gets("c", "OK", "authByWechat=ok"));
		assertEquals("snsapi_userinfo", sent().getStringExtra("_wxapi_sendauth_req_scope"));
	}

	@Test
	public void sinaWeiboSignsInWithTheKeptTokenAndSharesToItsApp() throws Exception {
		// While no token is kept, Weibo sign-in answers cancel.
		share("authBySinaWeibo", "[]");
		assertTrue(gets("c", "OK", "authBySinaWeibo=cancel"));
		// Once setAuthInfoBySinaWeibo has kept the four values, the same sign-in answers ok; both
		// answers are checked after the two calls.
		share("setAuthInfoBySinaWeibo", "[\"tk\",\"s\",\"u\",\"9\"]");
		share("authBySinaWeibo", "[]");
		assertTrue(gets("c", "OK", "setAuthInfoBySinaWeibo=ok"));
		assertTrue(gets("c", "OK", "authBySinaWeibo=ok"));
		share("shareBySinaWeibo", "[0,\"X\",\"\",\"T\",\"U\"]");
		// No installed app takes text/plain sends yet, so the share fails; after installApp the
		// next share goes to com.sina.weibo.
		assertTrue(gets("c", "OK", "shareBySinaWeibo=fail"));
		installApp("com.sina.weibo");
		share("shareBySinaWeibo", "[0,\"X\",\"\",\"T\",\"U\"]");
		assertTrue(gets("c", "OK", "shareBySinaWeibo=ok"));
		assertEquals("com.sina.weibo", sent().getPackage());
	}

	@Test
	public void qqConnectSignsInWithTheKeptTokenAndSharesToEachApp() throws Exception {
		// QQ Connect sign-in answers ok only while a token is kept, and cancel once
		// cancelAuthByQQConnect has dropped it.
		share("setAuthInfoByQQConnect", "[\"tk\",\"s\",\"u\",\"9\"]");
		share("authByQQConnect", "[]");
		assertTrue(gets("c", "OK", "authByQQConnect=ok"));
		share("cancelAuthByQQConnect", "[]");
		share("authByQQConnect", "[]");
		assertTrue(gets("c", "OK", "cancelAuthByQQConnect=ok"));
		assertTrue(gets("c", "OK", "authByQQConnect=cancel"));
		// Targets and actions are paired by index, and each app is installed just before its own
		// share.
		String[] apps = { "com.tencent.mobileqq", "com.qzone", "com.tencent.WBlog" };
		String[] actions = { "shareToQQByQQConnect", "shareToQzoneByQQConnect", "shareToTcByQQConnect" };
		for (int i = 0; i < 3; i++) {
			installApp(apps[i]);
			share(actions[i], "[0,\"X\",\"\",\"T\",\"U\"]");
			assertTrue(gets("c", "OK", actions[i] + "=ok"));
			Intent sent = sent();
			assertEquals(apps[i], sent.getPackage());
			// The fourth argument becomes the subject, and the second and fifth, joined by a
			// space, become the text; the empty third does not appear.
			assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("X U", sent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void missingArgumentIsAJsonErrorAndOtherSharesOnlyTrace() throws Exception {
		// Four arguments instead of five make shareByWeixin answer its own callback e with
		// JSON_EXCEPTION.
		lua("Share", "shareByWeixin", "[0,\"T\",\"D\",\"\"]", "e");
		share("shareByQQ", "[0,\"X\",\"\",\"T\",\"U\"]");
		assertTrue(gets("e", "JSON_EXCEPTION", ""));
		assertTrue(gets("c", "OK", ""));
		// Exactly two engine calls for the whole test, so any further message from these shares
		// would raise the count.
		assertEquals(2, engine().size());
	}
}
