/*
 * Tests the video window commands, the audio track, the system MediaPlayer wrapper and the
 * stand-alone native player activity under Robolectric. Commands go through JavaCreateElement, and
 * the looper is idled after each because their effect on the view is posted. Window placement is
 * read back from the MediaView's AbsoluteLayout parameters. Player states seen are 4 playing, 5
 * paused, 6 stopped and 8 error.
 */
package com.elmerex;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

import com.elmerex.activity.NativePlayerActivity;
import com.elmerex.video.MediaView;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.sysplayer.SysPlayer;
import com.elmerex.video.sysplayer.SysPlayerObserver;
import com.seltelio.warmmall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MediaTest extends AppTest {
	static final String A = "http://127.0.0.1/a.mp4", B = "http://127.0.0.1/b.mp4";
	MediaView v;
	SysPlayerObserver p;
	MediaPlayer mp;

	@Before
	public void view() {
		// VenusActivity keeps the media view in a static field.
		v = VenusActivity.videoview;
		// SysPlayer keeps an earlier test's (released) MediaPlayer in a static field.
		ReflectionHelpers.setStaticField(SysPlayer.class, "m_pMediaPlayer", null);
	}

	private void cmd(int cmd, String name, int p1, int p2, int p3, int p4) {
		activity.JavaCreateElement(cmd, name, p1, p2, p3, p4);
		ShadowLooper.idleMainLooper();
	}

	private void assertWindow(int x, int y, int w, int h) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		assertEquals(asList(x, y, w, h), asList(lp.x, lp.y, lp.width, lp.height));
	}

	private boolean barShown() {
		// The status bar counts as shown while the window lacks FLAG_FULLSCREEN.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}

	@Test
	public void videoWindowCommands() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The arguments run width, height, x, y: here 320 by 180 at (10, 20).
		cmd(0, "Create", 320, 180, 10, 20);
		assertWindow(10, 20, 320, 180);
		assertEquals(VISIBLE, v.getVisibility());
		// With auto-rotate on, full screen also turns the activity to landscape, and Normal turns
		// it back to portrait.
		cmd(11, "AutoRotate", 1, 0, 0, 0);
		cmd(4, "FullScreen", 0, 0, 0, 0);
		assertWindow(0, 0, dm.widthPixels, dm.heightPixels);
		assertFalse(barShown());
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		cmd(3, "Normal", 160, 90, 5, 6);
		assertWindow(5, 6, 160, 90);
		assertTrue(barShown());
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		cmd(10, "MoveWindow", 200, 100, 1, 2);
		assertWindow(1, 2, 200, 100);
		cmd(8, "Hidden", 0, 0, 0, 0);
		assertEquals(INVISIBLE, v.getVisibility());
		cmd(7, "Visible", 0, 0, 0, 0);
		assertEquals(VISIBLE, v.getVisibility());
		cmd(4, "FullScreen", 0, 0, 0, 0);
		// Stop from full screen hides the view and brings the status bar back.
		cmd(6, "Stop", 0, 0, 0, 0);
		assertEquals(INVISIBLE, v.getVisibility());
		assertTrue(barShown());
	}

	@Test
	public void audioTrackOnlyFor8Or16BitsAnd1Or2Channels() {
		// The arguments are sample rate, bits and channels; 24 bits or 6 channels make no track.
		cmd(5, "AudioTrack", 44100, 24, 2, 0);
		cmd(5, "AudioTrack", 44100, 16, 6, 0);
		assertNull(v.mAudioTrack);
		cmd(5, "AudioTrack", 44100, 16, 2, 0);
		AudioTrack t = v.mAudioTrack;
		assertEquals(asList(44100, AudioFormat.ENCODING_PCM_16BIT, 2), asList(t.getSampleRate(), t.getAudioFormat(), t.getChannelCount()));
		cmd(5, "AudioTrack", 8000, 8, 1, 0);
		t = v.mAudioTrack;
		assertEquals(asList(8000, AudioFormat.ENCODING_PCM_8BIT, 1), asList(t.getSampleRate(), t.getAudioFormat(), t.getChannelCount()));
	}

	// The system player playing A from 30 s of 95.5 s, its window at (10, 20) 320 x 180.
	private void play() {
		// Both sources last 95500 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new MediaInfo(95500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new MediaInfo(95500, 0));
		p = SysPlayerObserver.getInstance(activity);
		assertTrue(p.playerCreate(10, 20, 320, 180));
		mp = ReflectionHelpers.getStaticField(SysPlayer.class, "m_pMediaPlayer");
		// The surface callbacks are called by hand so the player gets this holder, which is
		// checked below.
		v.surfaceCreated(v.getHolder());
		v.surfaceChanged(v.getHolder(), 0, 320, 180);
		assertTrue(p.playerOpen(A, 30));
		ShadowLooper.idleMainLooper();
		assertSame(v.getHolder(), ReflectionHelpers.getField(mp, "mSurfaceHolder"));
		assertEquals(4, p.playerGetStatus());
		assertEquals(30, p.playerGetCurTime());
	}

	@Test
	public void systemPlayer() {
		play();
		// 95500 ms is reported as whole seconds, 95.
		assertEquals(95, p.playerGetTotalTime());
		assertEquals(VISIBLE, v.getVisibility());
		// The device reports a portrait video and buffering.
		ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 360, 640);
		ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 40);
		ShadowLooper.idleMainLooper();
		// A 360 x 640 video fitted into 320 x 180 keeps the height, 180, and gets width 180 * 360
		// / 640 = 101. It is centred at x = 10 + (320 - 101) / 2 = 119.
		assertWindow(119, 20, 101, 180);
		assertEquals(40, p.playerGetBufferPercent());
		p.playerPause();
		assertEquals(5, p.playerGetStatus());
		p.playerPlay();
		assertEquals(4, p.playerGetStatus());
		p.playerSeek(60);
		ShadowLooper.idleMainLooper();
		assertEquals(60, p.playerGetCurTime());
		p.playerMoveWindow(0, 0, 180, 160);
		ShadowLooper.idleMainLooper();
		// The same fit in 180 x 160 at (0, 0) gives height 160, width 160 * 360 / 640 = 90, and x
		// = (180 - 90) / 2 = 45.
		assertWindow(45, 0, 90, 160);
		p.FullScreen(true);
		ShadowLooper.idleMainLooper();
		assertTrue(v.m_VideoIsFull);
		p.FullScreen(false);
		ShadowLooper.idleMainLooper();
		// Leaving full screen restores the last window, not the one given at create.
		assertWindow(45, 0, 90, 160);
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(8, p.playerGetStatus());
		p.playerStop();
		ShadowLooper.idleMainLooper();
		assertEquals(6, p.playerGetStatus());
		assertEquals(INVISIBLE, v.getVisibility());
		// After a stop, this reopens the same source A and plays again.
		p.playerSwitchStopOpen();
		assertEquals(DataSource.toDataSource(A), shadowOf(mp).getDataSource());
		assertEquals(4, p.playerGetStatus());
		p.playerRelease();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		// the next video gets a new player
		assertTrue(p.playerCreate(10, 20, 320, 180));
		assertTrue(p.playerOpen(B, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(4, p.playerGetStatus());
	}

	@Test
	public void routeReopensNewUrlAtCurrentTime() {
		play();
		// Ten seconds of clock move playback from 30 to 40.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		// Command 9 with an empty name keeps the current source. With a url, it reopens that url
		// at the current time, 40.
		cmd(9, "", 0, 0, 0, 0);
		assertEquals(DataSource.toDataSource(A), shadowOf(mp).getDataSource());
		cmd(9, B, 0, 0, 0, 0);
		assertEquals(DataSource.toDataSource(B), shadowOf(mp).getDataSource());
		assertEquals(4, p.playerGetStatus());
		assertEquals(40, p.playerGetCurTime());
	}

	@Test
	public void nativePlayerPlaysResumesAndFinishesOnCompletion() {
		Intent i = new Intent(activity, NativePlayerActivity.class).putExtra("mPlayUrl", A);
		// The url comes in the mPlayUrl extra.
		ActivityController<NativePlayerActivity> c = Robolectric.buildActivity(NativePlayerActivity.class, i).setup();
		VideoView vv = c.get().findViewById(R.id.video1);
		ShadowVideoView s = shadowOf(vv);
		assertEquals(A, s.getVideoURIString());
		assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
		vv.seekTo(4000);
		c.pause(); // without a stop, as under a dialog
		// Moved to 0 so the check after resume proves that position 4000 was put back.
		vv.seekTo(0);
		c.resume();
		assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
		assertEquals(4000, vv.getCurrentPosition());
		c.pause().stop();
		assertEquals(ShadowVideoView.STOP, s.getCurrentVideoState());
		vv.seekTo(0); // stopPlayback drops the position (the shadow keeps it)
		c.restart().start().resume();
		assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
		assertEquals(4000, vv.getCurrentPosition());
		s.getOnCompletionListener().onCompletion(null);
		// Completion of the video finishes the activity.
		assertTrue(c.get().isFinishing());
	}
}
