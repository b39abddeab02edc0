/*
 * Answers action calls made through LuaContent.execute with Android TrafficStats counters. execute
 * compares the action string against fixed names, calls the matching wrapper method, and returns
 * the number as a string in an OK LuaResult. The counters cover bytes and packets over mobile-only
 * or all interfaces, plus received and sent bytes for one uid, which is taken from the first
 * argument. A static instance is kept for getInstance, and a separate helper logs per-app traffic
 * for installed non-system apps.
 */
package com.elmerex.video.netflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/***
 * 功能讲解
 * 1.统计手机总下载流量
 * 2.统计手机总上传流量
 * 3.统计应用的下载流量
 * 4.统计应用的上传流量
 * 
 * 支持的action
 *  getMobileRxBytes
 *  getMobileRxPackets 
 *  getMobileTxBytes 
 *  getMobileTxPackets 
 *  getTotalRxBytes 
 *  getTotalRxPackets 
 *  getTotalTxBytes 
 *  getTotalTxPackets 
 *  getUidRxBytes 
 *  getUidTxBytes 
 */

@SuppressLint("NewApi")
public class NetFlowObserver extends LuaContent {

	
	private static final String ACTION_GetMobileRxBytes = "getMobileRxBytes";
	private static final String ACTION_GetMobileRxPackets = "getMobileRxPackets";
	private static final String ACTION_GetMobileTxBytes = "getMobileTxBytes";
	private static final String ACTION_GetMobileTxPackets = "getMobileTxPackets";
	private static final String ACTION_GetTotalRxBytes = "getTotalRxBytes";
	private static final String ACTION_GetTotalRxPackets = "getTotalRxPackets";
	private static final String ACTION_GetTotalTxBytes = "getTotalTxBytes";
	private static final String ACTION_getTotalTxPackets = "getTotalTxPackets";
	private static final String ACTION_GetUidRxBytes = "getUidRxBytes";	
	private static final String ACTION_getUidTxBytes = "getUidTxBytes";
	
	/**
	 * The constructor sets this field on every call, so getInstance returns the most recently
	 * built object, including one created elsewhere with new rather than through getInstance.
	 */
	private static NetFlowObserver instance;
	private Context context;
	public static NetFlowObserver getInstance(){
		if(instance == null){
			instance = new NetFlowObserver();
		}
		return instance;
	}
	
	public NetFlowObserver(){
		instance = this;
		this.context = VenusActivity.appContext;
	}
	
	@Override
	public LuaResult execute(String action,  JSONArray args, String callbackId) {		
		LuaResult.Status status = LuaResult.Status.OK;
		String result = "";
		Log.d("WriteLogs", "action =" + action);
		// Action names are matched case-sensitively with equals, and each branch only fills
		// result; status stays OK throughout.
		if(action.equals(ACTION_GetMobileRxBytes)){
			result = String.valueOf(getMobileRxBytes());
		}
		else if(action.equals(ACTION_GetMobileRxPackets)){
			return null;
		}
		else if(action.equals(ACTION_GetMobileTxBytes)){
			result = String.valueOf(getMobileTxBytes());
		}
		else if(action.equals(ACTION_GetMobileTxPackets)){
			result = String.valueOf(getMobileTxPackets());
		}
		else if(action.equals(ACTION_GetTotalRxBytes)){
			result = String.valueOf(getTotalRxBytes());
		}
		else if(action.equals(ACTION_GetTotalRxPackets)){
			result = String.valueOf(getTotalRxPackets());
		}
		else if(action.equals(ACTION_GetTotalTxBytes)){
			result = String.valueOf(getTotalTxBytes());
		}
		
		else if(action.equals(ACTION_getTotalTxPackets)){
			result = String.valueOf(getTotalTxPackets());
		}
		else if(action.equals(ACTION_GetUidRxBytes)){
			// optInt(0) yields 0 when there is no first element or it can't be read as a number,
			// so a missing uid queries uid 0; a JSON string "10123" is parsed to 10123.
			result = String.valueOf(getUidRxBytes(args.optInt(0)));
		}
		else if(action.equals(ACTION_getUidTxBytes)){
			result = String.valueOf(getUidTxBytes(args.optInt(0)));
		}

		
		// An action that matches no branch reaches here unchanged and returns OK with an empty
		// result string.
		return new LuaResult(status, result);
	}
	

	
	/**
	 * Each wrapper returns the TrafficStats value unchanged, so where the device doesn't support a
	 * counter the caller gets TrafficStats.UNSUPPORTED, which is -1 and rendered as "-1".
	 */
	public long getMobileRxBytes(){
		return TrafficStats.getMobileRxBytes();
	}

	public long getMobileRxPackets(){
		return TrafficStats.getMobileRxPackets();
	} 
	public long getMobileTxBytes(){
		return TrafficStats.getMobileTxBytes();
	}
	
	public long getMobileTxPackets(){
		return TrafficStats.getMobileTxPackets();
	}
	public long getTotalRxBytes(){
		return TrafficStats.getTotalRxBytes();
	}
	
	public long getTotalRxPackets(){
		return TrafficStats.getTotalRxPackets();
	}
	
	public long getTotalTxBytes(){
		return TrafficStats.getTotalTxBytes();
	}
		
	public long getTotalTxPackets(){
		return TrafficStats.getTotalTxPackets();
	}
			
	/**
	 * The uid counters are totals since device boot for that uid, not for the current session.
	 */
	public long getUidRxBytes(int uid){
		return TrafficStats.getUidRxBytes(uid);
	}
	
	public long getUidTxBytes(int uid){
		return TrafficStats.getUidTxBytes(uid);
	}
		
	/***
	 * 获取全部安装程序的列表
	 * @param context是Context
	 * 
	 * 如果想要获取单个应用程序的流量，可以使用TrafficStats.getUidRxBytes()
	 */
	public void getAllApps(Context context) {
		 List<PackageInfo> apps = new ArrayList <PackageInfo>();
		 PackageManager pManager = context.getPackageManager();

		 //获取手机内所有应用
		 List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		 
		 for(int i=0;i<paklist.size();i++){
			 PackageInfo pinfo = paklist.get(i);
			 
			 // FLAG_SYSTEM is a single bit, so the masked value is either 0 or that bit, and <= 0
			 // keeps only apps without it. For example, flags 0x1 gives 1 and the app is skipped,
			 // while flags 0x0 gives 0 and the app is logged.
			 if((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0){

				 pManager.getApplicationIcon(pinfo.applicationInfo);
				 
				 int uid = pinfo.applicationInfo.uid; 	//应用的uid
				 String appName = pManager.getApplicationLabel(pinfo.applicationInfo).toString();
				 String packageName = pinfo.applicationInfo.packageName;
				 // Each kept app is traced with its label, package name and uid, together with its
				 // received and sent byte totals from the per-uid wrappers above.
				 Util.Trace("appName=" + appName + ", packageName=" +  packageName + ",uid="+uid+"" 
						 		+ "\n接受数据流量："+NetFlowObserver.this.getUidRxBytes(uid) + "\n发送数据量："+ NetFlowObserver.this.getUidTxBytes(uid)
						); 
				
				 apps.add(pinfo); 
			 }
			 
		 }

	}
}
