/*
 * Handles the notification-click broadcast. When an activity instance exists and the app is
 * flagged as running, the event string goes straight to VenusActivity.nativesendeventstring and
 * the app is brought forward. Otherwise the string is saved to a file and a message with what = 5
 * is posted to the application handler.
 */
package com.elmerex.video.luatojava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;

public class UtilReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//  获取Action
        String action = intent.getStringExtra("action");
		
        // The "action" extra is only logged; the dispatch below tests the intent's own action.
        Util.Trace("action====UtilReceiver====" + action);
        
        if (intent.getAction().equals(Utils.RECEIVER_SetNotificationById)) {
        	
			// 获得通知参数
			String eventStr = intent.getStringExtra("eventStr");
			
			Util.Trace("$$$ click UtilReceiver eventStr == " + eventStr);
			
				// The event is delivered directly only when both conditions hold; if either one
				// fails, it takes the file-and-message path instead.
				if (VenusActivity.getInstance() != null && VenusApplication.bAppActivityIsRunning) {
					
					Util.Trace("UtilReceiver bAppActivityIsRunning==true=");
					
					// 运行程序时执行通知按钮的执行函数
					VenusActivity.getInstance().nativesendeventstring(VenusActivity.EVENT_NOTIFICATION_CLICK, eventStr);
					
					//使程序切换到前台
					VenusApplication.startAppActivity(0);

				}else{
					Util.Trace("UtilReceiver bAppActivityIsRunning=@@@=false=");
					
					//写入文件，以免程序退出导致msg传送丢失
					writeToFile(eventStr);
					
					Message msgStart = new Message();
					msgStart.what = 5;
					VenusApplication.applicationHandler.sendMessage(msgStart);
					
				}

		}
	}
	
	public void writeToFile(String text){
		
		Util.Trace("writeToFile===text===="+text);
		
		// The file name is fixed, so each call overwrites the previous event and only the latest
		// undelivered click is kept.
		File file = new File(VenusApplication.appAbsPath, "SetNotificationById.txt");
		
		Util.Trace("writeToFile====file.getAbsolutePath=====: " + file.getAbsolutePath());
		
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			// Append mode makes no difference here because the file was just recreated empty, so
			// it ends up holding exactly the given text.
			try (FileWriter writer = new FileWriter(file, true)) {
				writer.write(text);
			}

		} catch (Exception e) {
			// Failures are only printed; the caller is not told, and the event is then lost.
			e.printStackTrace();
		}

	}
		
}
