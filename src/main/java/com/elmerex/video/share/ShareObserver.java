/*
 * Routes share and login requests from Lua to per-platform share code and sends asynchronous
 * results back to Lua. execute matches the action string, reads positional arguments from the JSON
 * array and calls a private handler. Some handlers pass the call on to WeixinManager,
 * SinaWeiboManager or QQConnect; the rest only write a trace line. A "setListen" call stores a
 * callback id in a static field that the static m_Handler reads. m_Handler sends each Imessage_id
 * message to Lua under that id, so results posted before any setListen are dropped.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareObserver extends LuaContent {
	/**
	 * Actions are matched with case-sensitive equals, so each constant must match the action
	 * string Lua sends exactly; a string that matches none falls to the final else branch of
	 * execute and still reports OK.
	 */
	private static final String ACTION_SetListen = "setListen";
	private static final String ACTION_shareByWeixin = "shareByWeixin";
	private static final String ACTION_shareByWeixinFriends = "shareByWeixinFriends";
	private static final String ACTION_shareBySinaWeibo = "shareBySinaWeibo";
	private static final String ACTION_shareByTencentWeibo = "shareByTencentWeibo";
	private static final String ACTION_shareByShortMessage = "shareByShortMessage";
	private static final String ACTION_shareByQQ = "shareByQQ";
	private static final String ACTION_shareByQZone = "shareByQZone";
	private static final String ACTION_shareByYiXin = "shareByYiXin";
	private static final String ACTION_shareByRenren = "shareByRenren";
	private static final String ACTION_shareByEverNote = "shareByEverNote";
	private static final String ACTION_AuthBySinaWeibo = "authBySinaWeibo";
	private static final String ACTION_AuthByQQ = "authByQQ";
	private static final String ACTION_AuthByRenren = "authByRenren";
	private static final String ACTION_authByEverNote = "authByEverNote";
	private static final String ACTION_AuthByQQConnect = "authByQQConnect";
	private static final String ACTION_shareToTcByQQConnect = "shareToTcByQQConnect";
	private static final String ACTION_CancelAuthByQQConnect = "cancelAuthByQQConnect";
	private static final String ACTION_setAuthInfoBySinaWeibo = "setAuthInfoBySinaWeibo";
	private static final String ACTION_setAuthInfoByRenren = "setAuthInfoByRenren";
	private static final String ACTION_setAuthInfoByEverNote = "setAuthInfoByEverNote";
	private static final String ACTION_setAuthInfoByQQConnect = "setAuthInfoByQQConnect";
	private static final String ACTION_shareToQQByQQConnect = "shareToQQByQQConnect";
	private static final String ACTION_shareToQzoneByQQConnect = "shareToQzoneByQQConnect";
	
	private static final String ACTION_authByYoudao = "authByYoudao";
	private static final String ACTION_setAuthInfoByYoudao = "setAuthInfoByYoudao";
	private static final String ACTION_shareByYoudao = "shareByYoudao";
	private static final String ACTION_authByWechat = "authByWechat";
	private static final String ACTION_shareByFetion = "shareByFetion";
	private static final String ACTION_shareByFetionFriends = "shareByFetionFriends";
	
	/**
	 * The constructor assigns this field, so getInstance returns the most recently built
	 * ShareObserver, not necessarily the first.
	 */
	private static ShareObserver instance = null;
	/**
	 * The only Message.what value m_Handler acts on; whoever posts it must put a String in
	 * msg.obj.
	 */
	public static final int Imessage_id = 0x101;
	
	/**
	 * Holds the callback id from the latest setListen; it is static so the static handler can read
	 * it, stays null until setListen runs, and a later setListen replaces it so only the newest
	 * listener gets results.
	 */
	private static String Share_Loading = null;
	public Context mContext = null;
	
	/**
	 * Created during class initialization with the no-argument Handler constructor, which binds to
	 * the looper of the thread running that initialization and throws if that thread has none.
	 */
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Imessage_id) {
				// With no listener registered, the message is discarded; nothing is queued for a
				// listener that registers later.
				if (Share_Loading != null) {
					// msg.obj is cast to String, so a message carrying any other object type
					// throws ClassCastException on the handler's thread.
					LuaResult result = new LuaResult(LuaResult.Status.OK,( String)msg.obj);
					// The result goes back to Lua keyed by the stored listener id rather than by
					// the id of the call that started the share.
					LuaManager.getInstance().nativeAsyncRet(Share_Loading, result.getJSONString()); 
				}
			}
		}
	};
	
	public ShareObserver() {
		instance = this;
		// VenusActivity.appContext is read once, here; if it is still null at construction,
		// mContext stays null and that null is what every manager call receives.
		mContext = VenusActivity.appContext;
	}
	
	/**
	 * Creates the instance lazily on the first call when no constructor has run yet.
	 */
	public static ShareObserver getInstance() {
		if (instance == null)
			instance = new ShareObserver();
		return instance;
	}
	@Override
	public LuaResult execute(String action, JSONArray args, String id) {
		
		// In every branch that reaches a result, the result is OK with an empty message once the
		// handler returns; it says the call was dispatched, not that sharing or login succeeded.
		LuaResult.Status status = LuaResult.Status.OK;
		LuaResult result;
		String msg = "";
		
		Util.Trace("[shareSdk]execute...action=="+action);
		try {
			if(action.equals(ACTION_SetListen)) {
				// The args array is ignored here, and the branch returns null instead of a
				// LuaResult, so callers of execute must accept a null result for this action.
				Share_Loading = id;
				result = null;
			} 
			else if(action.equals(ACTION_shareByWeixin)) {
				// All arguments are read before the handler is invoked, so a missing index or a
				// non-convertible value throws JSONException before anything is forwarded; for
				// example, a four-element array fails at getString(4) and yields a JSON_EXCEPTION
				// result.
				shareByWeixin(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByWeixinFriends)) {
				shareByWeixinFriends(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareBySinaWeibo)) {
				shareBySinaWeibo(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByTencentWeibo)) {
				shareByTencentWeibo(args.getInt(0),args.getString(1),args.getString(2));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByShortMessage)) {
				shareByShortMessage(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByQQ)) {
				shareByQQ(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByQZone)) {
				// QZone takes seven values in the order shareType, title, titleurl, text, site,
				// siteurl, imagePath, unlike the text-first order the other five-argument share
				// actions use.
				shareByQZone(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5),args.getString(6));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByYiXin)) {
				// The sixth value, isFriendCircle, is read with getInt, so it must be a number or
				// a numeric string.
				shareByYiXin(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getInt(5));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByRenren)) {
				shareByRenren(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByEverNote)) {
				shareByEverNote(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_AuthBySinaWeibo)) {
				authBySinaWeibo();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_AuthByQQ)) {
				authByQQ();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_AuthByRenren)) {
				authByRenren();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_authByEverNote)) {
				authByEverNote();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_AuthByQQConnect)) {
				authByQQConnect();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareToTcByQQConnect)) {
				shareToTcByQQConnect(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_CancelAuthByQQConnect)) {
				Util.Trace("[shareSdk]execute...ACTION_CancelAuthByQQConnect=="+action);
				cancelAuthByQQConnect();
				result = new LuaResult(status, msg);
			} 
			else if(action.equals(ACTION_setAuthInfoBySinaWeibo)) {
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoBySinaWeibo=="+action);
				// The four auth values come in the fixed order token, tokenSecret, userId,
				// expiresTime; expiresTime is kept as a string and not parsed here.
				setAuthInfoBySinaWeibo(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_setAuthInfoByRenren)) {
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoByRenren=="+action);
				setAuthInfoByRenren(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_setAuthInfoByEverNote)) {
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoByEverNote=="+action);
				// EverNote takes a fifth value, notestoreUrl, at index 4 after the four common
				// auth values.
				setAuthInfoByEverNote(args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_setAuthInfoByQQConnect)) {
				Util.Trace("[shareSdk]execute...ACTION_setAuthInfoByQQConnect=="+action);
				setAuthInfoByQQConnect(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
				result = new LuaResult(status, msg);
			} 
			else if(action.equals(ACTION_shareToQQByQQConnect)) {
				shareToQQByQQConnect(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareToQzoneByQQConnect)) {
				shareToQzoneByQQConnect(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_authByYoudao)) {
				authByYoudao();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_setAuthInfoByYoudao)) {
				Util.Trace("[shareSdk]execute...setAuthInfoByYoudao=="+action);
				setAuthInfoByYoudao(args.getString(0),args.getString(1),args.getString(2),args.getString(3));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByYoudao)) {
				shareByYoudao(args.getInt(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_authByWechat)) {
				authByWechat();
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByFetion)) {
				// optString returns an empty string for a missing index instead of throwing, so
				// the Fetion actions never produce JSON_EXCEPTION; an empty array becomes
				// shareByFetion("", "").
				shareByFetion(args.optString(0),args.optString(1));
				result = new LuaResult(status, msg);
			}
			else if(action.equals(ACTION_shareByFetionFriends)) {
				shareByFetionFriends(args.optString(0),args.optString(1),args.optString(2),args.optString(3),args.optString(4));
				result = new LuaResult(status, msg);
			}
			else {
				// An unknown action gets the same OK result with an empty message as a successful
				// dispatch, so Lua cannot tell the two apart.
				result = new LuaResult(status, msg);
			}
		}catch (JSONException e) {
			result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return result;
	}
	/**
	 * Only writes a trace line with the received values.
	 */
	private void shareByShortMessage(int shareType, String address, String title, String text, String imagePath) {
		Util.Trace("[sharesdk]...shareByShortMessage...shareType=="
				+shareType+"...address=="+address+"...title=="+title+"...text=="+text
				+"...imagePath=="+imagePath);	
	}
	/**
	 * Passes all five values unchanged, and in the same order, to the WeixinManager obtained with
	 * mContext; this is the only share handler declared public.
	 */
	public void shareByWeixin(int shareType, String title, String desc, String imagePath,String url) {
		
		Util.Trace("[sharesdk]...shareByWeixin...shareType=="
				+shareType+"...title=="+title+"...desc=="+desc+"...imagePath=="+imagePath+"...url=="+url);
		
		WeixinManager.getInstance(mContext).shareByWeixin(shareType,title,desc,imagePath,url);	
	}
	private void shareByWeixinFriends(int shareType, String title, String desc, String imagePath,String url) {
		Util.Trace("[sharesdk]...shareByWeixinMoments...shareType=="
				+shareType+"...title=="+title+"...desc=="+desc+"...imagePath=="+imagePath+"...url=="+url);
		
		// Same argument order as shareByWeixin, sent to the friends variant of WeixinManager.
		WeixinManager.getInstance(mContext).shareByWeixinFriends(shareType,title,desc,imagePath,url);		
	}
	private void shareBySinaWeibo(int shareType, String text, String imagePath,String title,String titleurl) {
		Util.Trace("[sharesdk]...shareBySinaWeibo...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath+"...title=="+title+"...titleurl=="+titleurl);	
		
		// Parameter order text, imagePath, title, titleurl matches execute's indexes 1 through 4
		// and is passed on in that order.
		SinaWeiboManager.getInstance(mContext).shareBySinaWeibo(shareType,text,imagePath,title,titleurl);	
	}
	private void shareByTencentWeibo(int shareType, String text, String imagePath) {
		Util.Trace("[sharesdk]...shareByTencentWeibo...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath);			
	}
	private void shareByQQ(int shareType, String text, String imagePath,String title,String titleurl) {
		Util.Trace("[sharesdk]...shareByQQ...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath);	
	}
	/**
	 * Parameter order mirrors execute's QZone branch; the trace shows only shareType, text and
	 * imagePath.
	 */
	private void shareByQZone(int shareType, String title,String titleurl,String text,String site,String siteurl,String imagePath) {
		Util.Trace("[sharesdk]...shareByQZone...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath);	
	}
	/**
	 * isFriendCircle arrives as an int, not a boolean.
	 */
	private void shareByYiXin(int shareType, String title, String desc, String imagePath,String url,int isFriendCircle) {
		Util.Trace("[sharesdk]...shareByYiXin...shareType=="
				+shareType+"...title=="+title+"...desc=="+desc+"...imagePath=="+imagePath+"...url=="+url+"...isFriendCircle=="+isFriendCircle);	
	}
	private void shareByRenren(int shareType, String text,String imagePath,String title,String titleurl,String comment) {
		Util.Trace("[sharesdk]...shareByRenren...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath+"...title=="+title+"...titleurl=="+titleurl );	
	}
	private void shareByEverNote(int shareType, String text,String imagePath,String title,String titleurl) {
		Util.Trace("[sharesdk]...shareByEverNote...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath+"...title=="+title+"...titleurl=="+titleurl);	
	}
	private void authBySinaWeibo() {
		Util.Trace("[sharesdk]...authBySinaWeibo...==");			
		
		// Starts Sina Weibo login through SinaWeiboManager; the execute result does not wait for
		// its outcome.
		SinaWeiboManager.getInstance(mContext).authBySinaWeibo();	
	}
	private void authByQQ() {
		Util.Trace("[sharesdk]...authByQQ...==");	
	}
	private void authByRenren() {
		Util.Trace("[sharesdk]...authByRenren...==");			
	}
	private void authByEverNote() {
		Util.Trace("[sharesdk]...authByEverNote...==");		
	}
	private void authByQQConnect() {
		Util.Trace("[sharesdk]...authByQQConnect...==");			
		// Starts QQ Connect login through the QQConnect instance obtained with mContext.
		QQConnect.getInstance(mContext).authByQQConnect();		
	}
	/**
	 * The title and titleurl received from Lua are logged nowhere but are forwarded as received.
	 */
	private void shareToTcByQQConnect(int shareType, String text, String imagePath,String title,String titleurl) {
		Util.Trace("[sharesdk]...shareToTcByQQConnect...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath);	
		
		QQConnect.getInstance(mContext).shareToTcByQQConnect(shareType,text,imagePath,title,titleurl);	
	}
	private void cancelAuthByQQConnect() {
		Util.Trace("[sharesdk]...cancelAuthByQQConnect...==");	

		// Passes the cancel request to the same QQConnect instance used for login and sharing.
		QQConnect.getInstance(mContext).cancelAuthByQQConnect();	
	}
	private void setAuthInfoBySinaWeibo(String token, String tokenSecret,String userId,String expiresTime) {		
		// The trace includes only userId and expiresTime; token and tokenSecret are passed on to
		// SinaWeiboManager without being logged.
		Util.Trace("[sharesdk]...setAuthInfoBySinaWeibo...userId=="+userId+"...expiresTime=="+expiresTime);	
		
		SinaWeiboManager.getInstance(mContext).setAuthInfoBySinaWeibo(token,tokenSecret,userId,expiresTime);	
	}
	private void setAuthInfoByRenren(String token, String tokenSecret,String userId,String expiresTime) {
		Util.Trace("[sharesdk]...setAuthInfoByRenren...userId=="+userId+"...expiresTime=="+expiresTime);			
	}
	private void setAuthInfoByEverNote(String token, String tokenSecret,String userId,String expiresTime,String notestoreUrl) {
		Util.Trace("[sharesdk]...setAuthInfoByEverNote...userId=="+userId+"...expiresTime=="+expiresTime+
				"...notestoreUrl=="+notestoreUrl);			
	}
	private void setAuthInfoByQQConnect(String token, String tokenSecret,String userId,String expiresTime) {
		// As with Sina Weibo, the trace leaves out token and tokenSecret, and all four values go
		// to QQConnect in the order received.
		Util.Trace("[sharesdk]...setAuthInfoByQQConnect...userId=="+userId+"...expiresTime=="+expiresTime);
		
		QQConnect.getInstance(mContext).setAuthInfoByQQConnect(token,tokenSecret,userId,expiresTime);	
	}
	private void shareToQQByQQConnect(int shareType, String text, String imagePath,String title,String titleurl) {
		Util.Trace("[sharesdk]...shareToQQByQQConnect...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath);		

		// Sends text, imagePath, title and titleurl to QQConnect in the order execute read them.
		QQConnect.getInstance(mContext).shareToQQByQQConnect(shareType,text,imagePath,title,titleurl);	
	}
	private void shareToQzoneByQQConnect(int shareType, String text, String imagePath,String title,String titleurl) {
		Util.Trace("[sharesdk]...shareToQzoneByQQConnect...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath);		

		// Same argument order as the QQ variant, sent to the Qzone method of QQConnect.
		QQConnect.getInstance(mContext).shareToQzoneByQQConnect(shareType,text,imagePath,title,titleurl);		
	}
	private void authByYoudao() {
		Util.Trace("[sharesdk]...authByYoudao...==");		
	}
	private void setAuthInfoByYoudao(String token, String tokenSecret,String userId,String expiresTime) {
		Util.Trace("[sharesdk]...setAuthInfoByYoudao...userId=="+userId+"...expiresTime=="+expiresTime);			
	}
	/**
	 * Receives six values; the trace shows all of them, including comment.
	 */
	private void shareByYoudao(int shareType, String text, String imagePath,String title,String titleurl,String comment) {
		Util.Trace("[sharesdk]...shareByYoudao...shareType=="
				+shareType+"...text=="+text+"...imagePath=="+imagePath+"...title=="+title+"...titleurl=="+titleurl
				+"...comment=="+comment);	
	}
	private void authByWechat() {
		Util.Trace("[sharesdk]...authByWechat...==");			
		
		// Starts WeChat login through the same WeixinManager used for Weixin sharing.
		WeixinManager.getInstance(mContext).authByWechat();	
	}
	/**
	 * Each value comes from optString, so any of them may be an empty string when Lua passes fewer
	 * than five values.
	 */
	private void shareByFetionFriends(String text,String imagePath,String imageThumbPath,String videoUrl,String videoThumbPath) {
		Util.Trace("[sharesdk]...shareByFetionFriends...text=="
				+text+"...imagePath=="+imagePath+"...imageThumbPath=="+imageThumbPath+"...videoUrl=="+videoUrl
				+"...videoThumbPath=="+videoThumbPath);		
	}
	private void shareByFetion(String text,String imagePath) {
		Util.Trace("[sharesdk]...shareByFetion...text=="
				+text+"...imagePath=="+imagePath);
	}
	@Override
	public boolean isSynch(String action) {
		Util.Trace("[shareSdk]isSynch...action=="+action);
		return false;
	}
}
