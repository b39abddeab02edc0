/*
 * Wraps one Android MediaPlayer behind player calls (create, open, play, pause, seek, stop,
 * release) and sends layout requests to the hosting VenusActivity through JavaCreateElement.
 * playerCreate builds the player and a looper thread. UpdateSurface binds the surface holder and
 * registers listeners once the MediaView surface is ready. playerOpen sets the source and prepares
 * asynchronously, and the prepared listener then seeks and starts. The player, status, paused and
 * stopped flags and window rectangle are static, so every instance shares them; listeners write
 * m_nStatus, and playerGetStatus overrides it from isPlaying and the flags.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerex.video.MediaView;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class SysPlayer
{
	/**
	 * Status codes kept in m_nStatus, but InfoListener stores MediaPlayer info codes in the same
	 * field, so values outside this set can appear.
	 */
	private static final int	STATUS_IDLE			= 0;
	private static final int	STATUS_CONNECTING	= 1;
	private static final int	STATUS_READY		= 2;
	private static final int	STATUS_BUFFERING	= 3;
	private static final int	STATUS_PLAYING		= 4;
	private static final int	STATUS_PAUSED		= 5;
	private static final int	STATUS_STOPPED		= 6;
	private static final int	STATUS_FINISHED		= 7;
	private static final int	STATUS_ERROR		= 8;
	private static final int	STATUS_TIMEOUT		= 9;
	private static final int	STATUS_INVALIDURL	= 10;
	/**
	 * MSG_TIMER re-posts itself through RefreshHandler.sleep; MSG_PLAYERQUIT stops the player
	 * thread's looper.
	 */
	private static final int	MSG_TIMER			= 0;
	private static final int	MSG_PLAYERQUIT		= 1;
	/**
	 * Counted down by the player thread once playerHandler is assigned, so playerCreate does not
	 * return before the handler exists.
	 */
	private final CountDownLatch	handlerInitLatch	= new CountDownLatch(1);
	public RefreshHandler		playerHandler;
	/**
	 * Set only by UpdateSurface after it registers the listeners; playerOpen registers them itself
	 * while this is false, and playerRelease clears it.
	 */
	private boolean				m_bInitPlayer		= false;
	private VenusActivity		venusHandle			= null;
	/**
	 * Shared by all instances; null before playerCreate and after playerRelease, and most methods
	 * dereference it without a check.
	 */
	private static MediaPlayer	m_pMediaPlayer		= null;
	private int[]				m_rectDisplay;
	/**
	 * Start offset in milliseconds, derived from seconds in playerOpen; nTime 90 gives 90000.
	 */
	private static int			m_posttime			= 0;
	private static String		m_path				= null;
	private static int			m_nStatus			= STATUS_IDLE;
	private static boolean		m_bIsPaused			= false;
	private static boolean		m_bIsStopped		= false;
	/**
	 * Last windowed rectangle from playerCreate or playerMoveWindow, reused for the show,
	 * normal-size and size-change layouts.
	 */
	private static int			m_nHalfScrLeft		= 0;
	private static int			m_nHalfScrTop		= 0;
	private static int			m_nHalfScrWidth		= 0;
	private static int			m_nHalfScrHeight	= 0;
	/**
	 * Duration in whole seconds cached by playerGetTotalTime; -1 means not yet read, and
	 * playerOpen resets it for each source.
	 */
	private int					totalTime			= -1;
	private static int			m_nBufferingPercent	= 0;	// 获得缓冲百分比[0-100]
	private static String		m_strPath			= "";

	/**
	 * Built at class load on the loading thread's looper; it only traces the code it receives,
	 * such as 100 from ErrorListener.
	 */
	private static Handler		m_Handler			= new Handler() {

														public void handleMessage(Message msg)
														{
															Util.Trace("m_Handler===msg===what : " + msg.what);
														}

													};

	// 监听视频大小更新
	private static final MediaPlayer.OnVideoSizeChangedListener videoSizelistener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			Util.Trace("onVideoSizeChanged===width===" + width + "==height=" + height);
			// The decoded size goes onto the shared video view, then mode 1 lays out a fixed
			// 800x480 element at the origin and any other mode recreates it with the saved width,
			// height, left and top.
			VenusActivity.videoview.m_RealWidth = width;
			VenusActivity.videoview.m_RealHeight = height;
			// display mode 1 is full screen
			if( VenusActivity.getInstance().mDispalyMode == 1 )
			{
				VenusActivity.getInstance().JavaCreateElement(MediaView.Enum_CmdType_MP_FullScreen,
						"PlayerSYS::FullScreen", 800, 480, 0, 0);
			}
			else
			{
				VenusActivity.getInstance().JavaCreateElement(MediaView.Enum_CmdType_MP_Create,
						"PlayerSYS::Create", m_nHalfScrWidth, m_nHalfScrHeight, m_nHalfScrLeft, m_nHalfScrTop);
			}
		}
	};
	private static final MediaPlayer.OnInfoListener InfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			Util.Trace("status : " + what);
			// Returning false reports the info event as unhandled.
			m_nStatus = what;
			return false;
		}
	};
	private static final MediaPlayer.OnBufferingUpdateListener BufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			// 当前缓冲百分比
			Util.Trace("percent : " + percent);
			m_nBufferingPercent = percent;
		}
	};
	private static final MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp)
		{
			// 播放器初始化完成
			m_nStatus = STATUS_READY;
			// Only a positive offset seeks, clamped to the duration: 90000 ms on a 60000 ms clip
			// seeks to 60000. Playback starts either way.
			if( m_posttime > 0 )
			{
				// 从比如上次播放了多少秒的地方播放
				if( m_posttime > mp.getDuration() )
				{
					m_posttime = mp.getDuration();
				}
				mp.seekTo(m_posttime);
			}
			mp.start();

		}
	};
	/**
	 * Returning true reports the error as handled, so MediaPlayer does not go on to call the
	 * completion listener.
	 */
	public static MediaPlayer.OnErrorListener ErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			Util.Trace("onError ===what: " + what + "======extra==:" + extra);
			m_nStatus = STATUS_ERROR;

			Message msg = m_Handler.obtainMessage();
			msg.what = 100;
			m_Handler.sendMessage(msg);
			return true;
		}
	};

	public SysPlayer(VenusActivity va)
	{
		venusHandle = va;
		m_bInitPlayer = false;
		m_bIsPaused = false;
	}

	/**
	 * Precedence is live playing, then the paused flag, then the stopped flag; otherwise the last
	 * stored code is returned unchanged.
	 */
	public int playerGetStatus()
	{
		if( m_pMediaPlayer.isPlaying() )
		{
			m_nStatus = STATUS_PLAYING;

		}
		else if( m_bIsPaused )
		{
			Util.Trace("m_nStatus = STATUS_PAUSED");
			m_nStatus = STATUS_PAUSED;
		}
		else if( m_bIsStopped )
		{
			m_nStatus = STATUS_STOPPED;
		}
		return m_nStatus;
	}

	public boolean playerCreate(int nLeft, int nTop, int nWidth, int nHeight)
	{
		Util.Trace("[SysPlayer playerCreate : " + nLeft + "," + nTop + "," + nWidth + "," + nHeight + "]");
		boolean bFirstTime = false;
		// Only the first call (or the first after playerRelease) builds the player and starts the
		// looper thread and returns true; later calls just store the new rectangle.
		if( m_pMediaPlayer == null )
		{
			bFirstTime = true;
			m_pMediaPlayer = new MediaPlayer();

			m_nHalfScrLeft = nLeft;
			m_nHalfScrTop = nTop;
			m_nHalfScrWidth = nWidth;
			m_nHalfScrHeight = nHeight;

			// handler thread with its own looper; wait until the handler exists
			Runnable playerTask = new Runnable() {
				public void run()
				{
					// The looper is prepared on this thread first so RefreshHandler binds to it
					// rather than to the caller's looper.
					Looper.prepare();
					playerHandler = new RefreshHandler();
					handlerInitLatch.countDown();
					Looper.loop();
				}
			};
			Thread threadPlayer = new Thread(playerTask);
			threadPlayer.start();
			try
			{
				// If interrupted, the wait ends and playerCreate returns even though playerHandler
				// may not be assigned yet.
				handlerInitLatch.await();
			}
			catch( InterruptedException e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			Util.Trace("[SysPlayer playerCreate =====222=====: " + nLeft + "," + nTop + "," + nWidth + "," + nHeight
					+ "]");

			m_nHalfScrLeft = nLeft;
			m_nHalfScrTop = nTop;
			m_nHalfScrWidth = nWidth;
			m_nHalfScrHeight = nHeight;
		}

		return bFirstTime;
	}

	/**
	 * nTime is in seconds. Order is show, mark connecting, clear the cached duration, set the
	 * source, prepare asynchronously; onPrepared later seeks and starts. A caught exception
	 * returns false with status left at connecting.
	 */
	public boolean playerOpen(String path, int nTime)
	{
		m_path = path;
		m_posttime = nTime * 1000;
		try
		{
			Util.Trace("[SysPlayer playerOpen : " + path + "]");
			m_strPath = path;
			playerShow(true);
			m_nStatus = STATUS_CONNECTING;
			totalTime = -1;
			// Needs the player in its idle state, which a fresh player or playerStop's reset
			// provides.
			m_pMediaPlayer.setDataSource(path);		
			m_pMediaPlayer.prepareAsync();

			if( m_bInitPlayer == false )
			{
				m_pMediaPlayer.setOnInfoListener(InfoListener);
				m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
				m_pMediaPlayer.setOnCompletionListener(CompletionListener);
				m_pMediaPlayer.setOnPreparedListener(PreparedListener);
				m_pMediaPlayer.setOnErrorListener(ErrorListener);
				m_pMediaPlayer.setOnVideoSizeChangedListener(videoSizelistener);
			}

			_playerMoveWindowAtBegin(m_nHalfScrLeft, m_nHalfScrTop, m_nHalfScrWidth, m_nHalfScrHeight);
			m_bIsStopped = false;
		}
		catch( IllegalArgumentException e )
		{
			e.printStackTrace();
			return false;
		}
		catch( IllegalStateException e )
		{
			e.printStackTrace();
			return false;
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * If pause throws, the paused flag is cleared and false is returned.
	 */
	public boolean playerPause()
	{
		Util.Trace("playerPause ----Pause");
		try
		{
			Util.Trace("playerPause --STATUS_PLAYING--Pause");			
			m_pMediaPlayer.pause();
			m_bIsPaused = true;

		}
		catch( Exception e )
		{
			m_bIsPaused = false;
			e.printStackTrace();
			return false;
		}

		return true;
	}	

	/**
	 * Returns false without touching the player while the surface is not ready; start runs only
	 * from paused or ready status, and other statuses return true unchanged.
	 */
	public boolean playerPlay()
	{		
		Util.Trace("playerPlay ----Play");
	
		
		MediaView mediaview=(MediaView)	venusHandle.getSurfaceView() ;
		if(mediaview.isSurfaceViewReady()) 
		{
			try
			{
				if( playerGetStatus() == STATUS_PAUSED || playerGetStatus() == STATUS_READY )
				{
					Util.Trace("playerPlay ----STATUS_PAUSED===play");
					m_pMediaPlayer.start();					
					m_bIsPaused = false;
				}
			}
			catch( Exception e )
			{		
				e.printStackTrace();
				return false;
			}
			return true;
		}		

		return false;
	}

	public int playerGetVolume()
	{
		return 0;
	}

	public int playerSetVolume(int nVolume)
	{
		return 0;
	}

	/**
	 * Reports 0 while connecting or after an error; otherwise the duration is read once, 125400 ms
	 * giving 125, and kept until playerOpen clears it.
	 */
	public int playerGetTotalTime()
	{		
		if( m_nStatus == STATUS_CONNECTING || m_nStatus == STATUS_ERROR )
		{
			return 0;
		}
		else
		{
			if( totalTime == -1 )
			{
				totalTime = m_pMediaPlayer.getDuration() / 1000;
			}
		}
		return totalTime;
	}

	/**
	 * Also refreshes the cached duration; both values truncate to seconds, so 61999 ms reports 61.
	 */
	public int playerGetCurTime()
	{
		totalTime = m_pMediaPlayer.getDuration() / 1000;
		return m_pMediaPlayer.getCurrentPosition() / 1000;
	}

	public int playerGetBufferPercent()
	{
		return m_nBufferingPercent;
	}

	public boolean playerStop()
	{
		
		Util.Trace("playerStop========sysplayer======================");
		try
		{
			m_pMediaPlayer.stop();
			// Reset returns the player to idle so a data source can be set again.
			m_pMediaPlayer.reset();
			playerShow(false);
			m_bIsPaused = false;
			m_bIsStopped = true;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Seeks only while playing, converting seconds to milliseconds; in other states nothing moves
	 * and true is still returned.
	 */
	public boolean playerSeek(int nSecond)
	{
		Util.Trace("[SysPlayer playerSeek===playerGetStatus : " + playerGetStatus() + "]");
		try
		{

			if( playerGetStatus() == STATUS_PLAYING )
			{
				Util.Trace("[SysPlayer Seek =====STATUS_PLAYING========playerGetStatus()=======: " + playerGetStatus()
						+ "]");
				m_pMediaPlayer.seekTo(nSecond * 1000);
			}

		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void UpdateSurface()
	{
		Util.Trace("SysPlayer ----UpdateSurface---");		
		MediaView    mediaview=(MediaView)	venusHandle.getSurfaceView() ;
		 		
		if(mediaview.isSurfaceViewReady()) 
		{
			// Later calls only rebind the display to the current holder; the status switch does
			// nothing beyond tracing.
			if( m_bInitPlayer == true )
			{	
				m_pMediaPlayer.setDisplay((venusHandle.getSurfaceView()).getHolder());
				int nStatus = playerGetStatus();
				Util.Trace("SysPlayer ----UpdateSurface--nStatus-" + nStatus);
				switch ( nStatus )
				{

					case STATUS_PAUSED:
						break;
					default:
						Util.Trace("========default==============");
						break;
				}
			}
			else
			{
				// First call with a ready surface binds the display, registers every listener and
				// sets the flag, so playerOpen skips its own registration.
				Util.Trace("SysPlayer ----UpdateSurface---m_bInitPlayer--false");	
				m_pMediaPlayer.setDisplay((venusHandle.getSurfaceView()).getHolder());
				if( m_bInitPlayer == false )
				{
					m_pMediaPlayer.setOnInfoListener(InfoListener);
					m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
					m_pMediaPlayer.setOnCompletionListener(CompletionListener);
					m_pMediaPlayer.setOnPreparedListener(PreparedListener);
					m_pMediaPlayer.setOnErrorListener(ErrorListener);
					m_pMediaPlayer.setOnVideoSizeChangedListener(videoSizelistener);
					m_bInitPlayer = true;
				}			
			}		
		}
		
	}

	/**
	 * The current video size is pushed to the view before the command; hiding uses a 1x1 element
	 * at the origin.
	 */
	public boolean playerShow(boolean bShow)
	{
		VenusActivity.videoview.setRealSize(playerGetWidth(), playerGetHeight());
		if( bShow )
		{
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Visble, "PlayerSYS::Show", m_nHalfScrWidth,
					m_nHalfScrHeight, m_nHalfScrLeft, m_nHalfScrTop);
		}
		else
		{
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Hidden, "PlayerSYS::Show", 1, 1, 0, 0);
		}
		return true;
	}

	public boolean playerMoveWindow(int nLeft, int nTop, int nWidth, int nHeight)
	{
		m_nHalfScrLeft = nLeft;
		m_nHalfScrTop = nTop;
		m_nHalfScrWidth = nWidth;
		m_nHalfScrHeight = nHeight;

		// Only stores the rectangle and forwards it; the activity performs the resize.
		venusHandle.sendMoveWindowMessage(nLeft, nTop, nWidth, nHeight);

		return true;
	}

	public boolean FullScreen(boolean bFullScreen)
	{
		if( bFullScreen )
		{
			// Full screen uses a fixed 800x480; leaving it restores the saved windowed rectangle.
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_FullScreen, "PlayerSYS::FullScreen", 800, 480, 0, 0);
		}
		else
		{

			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Normal, "PlayerSYS::FullScreen",
					m_nHalfScrWidth, m_nHalfScrHeight, m_nHalfScrLeft, m_nHalfScrTop);
		}
		return true;
	}

	public boolean playerRelease()
	{
		// The quit message is handled on the player thread, so that looper may still be running
		// when release returns. The next playerCreate builds a new player with its listeners.
		playerHandler.sendEmptyMessageDelayed(MSG_PLAYERQUIT, 0);
		// After this, calls other than playerCreate reach a null player until a new one is built.
		m_pMediaPlayer.release();
		m_pMediaPlayer = null;
		m_bInitPlayer = false;
		return true;
	}

	public int playerGetWidth()
	{
		Util.Trace("video true Width is : " + m_pMediaPlayer.getVideoWidth());
		return m_pMediaPlayer.getVideoWidth();
	}

	public int playerGetHeight()
	{
		Util.Trace("video true Height is : " + m_pMediaPlayer.getVideoHeight());
		return m_pMediaPlayer.getVideoHeight();
	}

	private boolean _playerMoveWindowAtBegin(int nLeft, int nTop, int nWidth, int nHeight)
	{
		venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Visble, "test", nWidth, nHeight,
				nLeft, nTop);
		return true;
	}

	/**
	 * A player that is not playing goes through playerPlay, so it needs a ready surface and a
	 * paused or ready status.
	 */
	public void playerSwitchPausePlay()
	{
		if( m_pMediaPlayer.isPlaying() )
		{
			playerPause();
		}
		else
		{
			playerPlay();
		}
	}

	/**
	 * Reopens the last path synchronously with prepare then start, without the start offset; the
	 * flag flips only if all three succeed, and errors are printed and swallowed.
	 */
	public void playerSwitchStopOpen()
	{
		if( m_bIsStopped == true )
		{			
			try
			{
				Util.Trace("playerSwitchStopOpen------to open");
				playerShow(true);				

				m_pMediaPlayer.setDataSource(m_path);
				m_pMediaPlayer.prepare();
				m_pMediaPlayer.start();
				m_bIsStopped = !m_bIsStopped;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			Util.Trace("playerSwitchStopOpen------to stop");
			playerStop();
		}
	}

	/**
	 * Runs on the thread started by playerCreate.
	 */
	public class RefreshHandler extends Handler
	{
		private static final int	SLEEP_TIME		= 500;
		private boolean				HandlerRun		= false;
		private boolean				m_bIsRunning	= true;
	

		@Override
		public void handleMessage(Message msg)
		{
			long updatetime;
			// Once quit has been handled, any message still queued is ignored.
			if( m_bIsRunning == false )
			{
				return;
			}
			switch ( msg.what )
			{
				// Each tick re-posts itself 500 ms later and traces the status, so polling
				// continues until quit.
				case MSG_TIMER:
					updatetime = System.currentTimeMillis();
					sleep(updatetime);
					Util.Trace("playerGetStatus is : " + playerGetStatus());
					break;
				case MSG_PLAYERQUIT:
					m_bIsRunning = false;
					// myLooper is the player thread's looper, since this handler runs there.
					Looper.myLooper().quit();
					break;
			}
		}

		// reschedules the timer message after SLEEP_TIME; the argument is not used
		public void sleep(long delayMillis)
		{
			this.removeMessages(MSG_TIMER);
			this.sendMessageDelayed(obtainMessage(MSG_TIMER), SLEEP_TIME);
		}

	}

	/**
	 * An instance field, unlike the other listeners; registered by playerOpen or UpdateSurface, it
	 * marks the end of playback as finished.
	 */
	private final MediaPlayer.OnCompletionListener	CompletionListener	= new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			m_nStatus = STATUS_FINISHED;
		}
	};
}
