/*
 * Keeps one system player per activity: getInstance builds a new one when none exists or when the
 * stored one belongs to a different VenusActivity, such as a recreated one.
 */
package com.elmerex.video.sysplayer;

import com.elmerex.video.VenusActivity;

/**
 * The activity's one system player.
 */
public class SysPlayerObserver extends SysPlayer {
	private static SysPlayerObserver instance = null;
	private final VenusActivity activity;

	private SysPlayerObserver(VenusActivity va) {
		super(va);
		activity = va;
	}

	public static SysPlayerObserver getInstance(VenusActivity va) {
		if (instance == null || instance.activity != va) {
			instance = new SysPlayerObserver(va);
		}
		return instance;
	}
}
