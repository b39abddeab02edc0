package com.elmerex.video.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.sysplayer.SysPlayerObserver;

/**
 * Events about the system player's connection, handled on the main thread.
 */
public class SystemConnectionManager {
	/** A new stream URL under "route": the player reopens there at its current time. */
	public static final int EVENT_ROUTE = 0;

	private static SystemConnectionManager instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == EVENT_ROUTE) {
				SysPlayerObserver player = SysPlayerObserver.getInstance(VenusActivity.getInstance());
				int time = player.playerGetCurTime();
				player.playerStop();
				player.playerOpen(msg.getData().getString("route"), time);
			}
		}
	};

	public static SystemConnectionManager getInstance() {
		if (instance == null) {
			instance = new SystemConnectionManager();
		}
		return instance;
	}

	public void PostEvent(int event, Bundle data) {
		Message msg = handler.obtainMessage(event);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
