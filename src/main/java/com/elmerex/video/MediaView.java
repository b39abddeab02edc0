package com.elmerex.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import com.elmerex.video.connection.SystemConnectionManager;
import com.elmerex.video.sysplayer.SysPlayerObserver;

public class MediaView extends SurfaceView implements SurfaceHolder.Callback{
	//Media control command types
	public static final char Enum_CmdType_MP_Create = '\0';
	public static final char Enum_CmdType_MP_SetHandle = '\u0001';
	public static final char Enum_CmdType_MP_SetInfo = '\u0002';
	public static final char Enum_CmdType_MP_Normal = '\u0003';
	public static final char Enum_CmdType_MP_FullScreen = '\u0004';
	public static final char Enum_CmdType_MP_AudioTrack = '\u0005';
	public static final char Enum_CmdType_MP_Stop = '\u0006';
	public static final char Enum_CmdType_MP_Visble = '\u0007';
	public static final char Enum_CmdType_MP_Hidden = '\b';
	public static final char Enum_CmdType_MP_UrlRoute = '\t';
	public static final char Enum_CmdType_MP_MoveWindow = '\n';
	public static final char Enum_CmdType_MP_SetAutoRotateScreen = '\u000b';

	//SurfaceHolder
	public SurfaceHolder m_Holder = null;
	
	//instance
	private VenusActivity m_Instance = null;
	
	//surface
	private final static Object surfaceLock=new Object();
	
	//Player state
	public final static int PLAYER_CLOSE = 0;
	public final static int PLAYER_STOPED = 1;
	public final static int PLAYER_STARTED = 2;
	public final static int PLAYER_GOTINFO = 3;
	public final static int PLAYER_PAUSED = 4;
	public final static int PLAYER_BUFFERING = 5;
	public final static int PLAYER_PLAYING = 6;
	
	
	private int m_State; 
	private int m_TmpcState;
	
	private boolean m_BViewCreated = false;
	
	private boolean m_BAutoRotateScreen = false;
	
	static Rect rect = null;
	
	private int [] m_RawPicture; //video image pixels
	private Bitmap m_Bitmap;
	
	private Canvas m_Canvas;
	private Rect m_RectDest;
	private Matrix m_Matrix;
	private Paint m_Paint;
	private int m_VideoRawWidth;
	private int m_VideoRawHeight;
	
	private int m_PictureX;
	private int m_PictureY;
	private int m_PictureW;
	private int m_PictureH;
	
	private int m_VideoSurfaceX = 0;
	private int m_VideoSurfaceY = 0;
	private int m_VideoSurfaceWidth = 1;
	private int m_VideoSurfaceHeight = 1;
	
	
	public boolean m_VideoIsFull = false;
	
	private int m_g_player_handle = 0;
	private long WAIT_TIME = 15;    /* set play thread wait msecond*/
	
	private int m_RawWidth = 0;     /*video raw width*/
	private int m_RawHeight = 0;    /*video raw height*/
	
	public int m_RealWidth = 0;	/*real surface size*/
	public int m_RealHeight = 0;
	
	public int m_InitWidth = 0;		/*video display window init size*/
	public int m_InitHeight = 0;
	public int m_InitX = 0;
	public int m_InitY = 0;
	
	
	private final static int PE_MEDIA_PLAYER = 2;
	private final static int PE_MEDIA_PALYER_OVERLEY = 4;
	private final static int TMPC_MEDIA_PLAYER = 1;
	private final static int TMPC_MEDIA_PLAYER_PublicSurface = 3;
	private final static int WD_MEDIA_PLAYER_PublicSurface = 5;
	public final static int SYSTEM_MEDIA_PALYER = 6;
	
	public int MEDIA_PLAYER_TYPE = 0; /*one of the *_MEDIA_PLAYER* types above*/
	
	/* AudioTrack */
	public AudioTrack mAudioTrack = null;
	public int audiotrack_buffersize = 0;
	
	
  	private RefreshHandler m_RedrawHandler = new RefreshHandler(Looper.getMainLooper());
  	
	public int gWidth = 0;
	public int gHeight = 0;
	public int gleft = 0;
	public int gtop = 0;
  	
	/*** Functions **********/
  	
	public MediaView(Context context) {
		super(context);
	}
  	
	public MediaView(Context context, VenusActivity instance) {
		super(context);
		
		m_Instance = instance;		
		SurfaceHolder holder = getHolder();
		
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		holder.addCallback(this);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		
		Util.Trace("===surfaceChanged===Start===");
		Util.Trace("*** changed rawWidth: " + m_RawWidth + " rawHeight: " + m_RawHeight);
		m_Holder = holder;
		
		m_Instance.mSurface = holder.getSurface();
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			update2();
			m_Instance.nativeupdatesurface();
		}else if ((MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER) || (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)) {
			setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			holder.setFormat(PixelFormat.RGB_565);
		}else if(MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY){
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_Holder.setFormat(PixelFormat.TRANSLUCENT);
			Rect  rect = holder.getSurfaceFrame();
			m_VideoSurfaceX      = rect.left;
			m_VideoSurfaceY      = rect.top;
			m_VideoSurfaceWidth  = rect.right - rect.left;
			m_VideoSurfaceHeight = rect.bottom - rect.top;
			m_Instance.nativeupdatesurface();			
		}else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);			
			m_Instance.mSurface = holder.getSurface();
			m_Instance.nativeupdatesurface();
		}else if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			 m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			 SysPlayerObserver.getInstance(m_Instance).UpdateSurface();
			 
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		Util.Trace("===surfaceCreated===Start===");
		Util.Trace("*** created rawWidth: " + m_RawWidth + " rawHeight: " + m_RawHeight);
		Util.Trace("===surfaceCreated===MEDIA_PLAYER_TYPE ="+MEDIA_PLAYER_TYPE);
		m_Holder = holder;
		
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			holder.setFixedSize(m_RawWidth, m_RawHeight);
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Instance.mSurface = holder.getSurface();
			m_Instance.nativeupdatesurface();
		}else if((MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER) || (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			holder.setFormat(PixelFormat.RGB_565);
			m_Instance.mSurface = holder.getSurface();
			setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);
		}else if(MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY){
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_Holder.setFormat(PixelFormat.TRANSLUCENT);
			m_Instance.mSurface = m_Holder.getSurface();
			setPictureFixToHolder(m_RawWidth, m_RawHeight, m_Holder);
			m_Instance.nativeupdatesurface();
		}else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Instance.mSurface = holder.getSurface();
			m_Instance.nativeupdatesurface();
			setVisibility(true);
		}
		
		if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			Util.Trace("surfaceCreated==SYSTEM_MEDIA_PALYER=");
			 holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			 SysPlayerObserver.getInstance(m_Instance).UpdateSurface();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Util.Trace("==222==>surfaceDestroyed");
		
		m_Instance.mSurface = null;
		if(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface)
		{
			m_Instance.nativeupdatesurface();
		}	
	}
	
	
	private void update(){
		
		long updatetime=System.currentTimeMillis();
	
		m_TmpcState = m_Instance.tmpcGetPlayerState(m_g_player_handle);
		m_State = m_TmpcState;
		
		/**************************************** 
		 * first update: make the view background transparent
		 */ 
		if (!m_BViewCreated) {
			setBackgroundColor(Color.TRANSPARENT);
			m_BViewCreated = true;
		}
		
		/**************************************** 
		 * TMPC video decode
		 */
		if (m_State > PLAYER_STOPED) {
			rawPictureSizeChanged(m_VideoRawWidth, m_VideoRawHeight);
			if (m_Instance.tmpcBeginShow()) {
				
				if (m_RawPicture == null || m_RawPicture.length == 0) {
					m_Instance.tmpcEndShow();
					Util.Trace("...................... rawPicture == null!!!");
					return;
				}
				
				int length = m_Instance.tmpcGetRawPicture(m_RawPicture, m_RawPicture.length<<2); 			
				if (length <= 0 || m_RawPicture == null) {	
					Util.Trace("..................... NO pictureBuffer");
				}else {
					m_Bitmap.setPixels(m_RawPicture, 0, m_RawWidth, 0, 0, m_RawWidth, m_RawHeight);
						synchronized (surfaceLock) {
							if (m_Instance.mSurface != null && m_RectDest != null) {
								try {
									m_Canvas = m_Instance.mSurface.lockCanvas(m_RectDest);
								} catch (Exception e) {
									m_Canvas = null;
									e.printStackTrace();
								}
								if (m_Canvas != null) {
									m_Canvas.concat(m_Matrix);
									m_Canvas.drawBitmap(m_Bitmap, m_PictureX, m_PictureY, m_Paint);
									m_Instance.mSurface.unlockCanvasAndPost(m_Canvas);
								}else {
									Util.Trace("...................... canvas = null");
								}
							}else {
								Util.Trace("...................... surface = null");
							}
						}
				}

				m_Instance.tmpcEndShow();
			}
		}
		
		updatetime= System.currentTimeMillis()-updatetime;
		updatetime=WAIT_TIME-updatetime;
		if(updatetime<RefreshHandler.SLEEP_TIME){
			updatetime=RefreshHandler.SLEEP_TIME;
		}
			
		if(m_RedrawHandler.isRun()){
			m_RedrawHandler.sleep(updatetime);
		}else {
			Util.Trace("---STOP REFRESH HANDLER---");
			Util.Trace("---rawWidth=" + m_RawWidth + "  rawHeight=" + m_RawHeight + "---");
			if(m_RawWidth != 0 && m_RawHeight != 0)
			{
				int length = m_RawWidth*m_RawHeight;
				m_RawPicture = new int[length];
				if(m_RawPicture != null){
					for(int i=0; i< length; i++){
						m_RawPicture[i] = 0;
					}
					if(m_Bitmap == null) {
						m_Bitmap = Bitmap.createBitmap(m_RawWidth, m_RawHeight, Bitmap.Config.RGB_565);
					}
					m_Bitmap.setPixels(m_RawPicture, 0, m_RawWidth, 0, 0, m_RawWidth, m_RawHeight);
					synchronized (surfaceLock) {
						if (m_Instance.mSurface != null && m_RectDest != null) {
							try {
								m_Canvas = m_Instance.mSurface.lockCanvas(m_RectDest);
							} catch (Exception e) {
								m_Canvas = null;
								e.printStackTrace();
							}
							if (m_Canvas != null) {
								m_Canvas.concat(m_Matrix);
								m_Canvas.drawBitmap(m_Bitmap, m_PictureX, m_PictureY, m_Paint);
								m_Instance.mSurface.unlockCanvasAndPost(m_Canvas);
							}
						}
					}
				}
			}
		}	
	}
	
	private void update2() {
		long updatetime =System.currentTimeMillis();
		
		m_TmpcState = m_Instance.tmpcGetPlayerState(m_g_player_handle);
		rawPictureSizeChanged2(m_VideoRawWidth, m_VideoRawHeight);
		
		updatetime = System.currentTimeMillis() - updatetime;
		updatetime = WAIT_TIME - updatetime;
		if(updatetime< RefreshHandler.SLEEP_TIME) {
			updatetime = RefreshHandler.SLEEP_TIME;
		}
		
		if(m_RedrawHandler.isRun()) {
			m_RedrawHandler.sleep(updatetime);
		}
		
	}
	
	class RefreshHandler extends Handler {

		public static final int SLEEP_TIME = 5;

		private boolean HandlerRun=false;

		public RefreshHandler(Looper l){
			super(l);
			if(MEDIA_PLAYER_TYPE==PE_MEDIA_PLAYER){		
				Thread mThread=Looper.getMainLooper().getThread();
				mThread.setPriority(Thread.MAX_PRIORITY);	
			}
		}
		@Override
		public void handleMessage(Message msg) {
			if((MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER) || (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)) {
				update();
			}else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
				update2();
			}
		}
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		public void enable(boolean en){
			HandlerRun=en;
		}
		
		public boolean isRun(){
			return HandlerRun;
		}
	};

	private void rawPictureSizeChanged(int rawW, int rawH){
		if ((m_RawWidth != rawW || m_RawHeight != rawH) && rawW > 0 && rawH > 0) {
			m_RawWidth = rawW;
			m_RawHeight = rawH;
			Util.Trace("rawPictureSizeChanged");
			
			Util.Trace("rawW =" + m_RawWidth + "  rawH = " + m_RawHeight);
			
			
			synchronized(surfaceLock) {
				Util.Trace("new rawPicture");
				m_RawPicture = new int[m_RawWidth*m_RawHeight];
				m_Bitmap = Bitmap.createBitmap(m_RawWidth, m_RawHeight, Bitmap.Config.RGB_565);
			}
			
			SurfaceHolder holder = getHolder();
			setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);
		}		
	}
	
	private void rawPictureSizeChanged2(int rawW, int rawH) {
		if((m_RawWidth != rawW || m_RawHeight != rawH) && rawW>0 && rawH>0 ) {
			m_RawWidth = rawW;
			m_RawHeight = rawH;
			
			if(m_Holder != null) {
				m_Holder.setFixedSize(m_RawWidth, m_RawHeight);
				m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}
	}
	
	
	private void setPictureFixToHolder(int w, int h, SurfaceHolder holder){
		
		if (holder == null) {
			Util.Trace("TMPCPlayer::setPictureFixToHolder: holder = null");
		}else if ((w > 0) && (h > 0)) {
			Util.Trace("setPictureFixToHolder0");
			synchronized(surfaceLock) {
				Util.Trace("setPictureFixToHolder1");
				m_Instance.mSurface = holder.getSurface();
				m_RectDest = holder.getSurfaceFrame();
				m_Matrix = new Matrix();
				
				int rectw = m_RectDest.right - m_RectDest.left;
				int recth = m_RectDest.bottom - m_RectDest.top;
				Util.Trace("rect = " + m_RectDest.left + " " + m_RectDest.top+ " " + m_RectDest.right + " " + 
						 m_RectDest.bottom);
				// rotation = 0 (horizontal), rotation = 90 (vertical)
				int rotation = 0;
				Util.Trace("setPictureFixToHolder2 :" + rectw + "*" + recth + " => " + w + "*" + h);				
				if(  (w >  h && rectw <  recth  ) || /* video horizontal, surface vertical */
					 (w < h && rectw  > recth  )  )	/* surface horizontal, video vertical */		
				 { 
					rotation = 90;
					Util.Trace("rotation = 90");
				}
				
				float h_scale = 0.0f;
				float v_scale = 0.0f;
				float scale = 1.0f;
				
				if (rotation == 0) {
					h_scale = (float)rectw/w;
					v_scale = (float)recth/h;
					if(h_scale < v_scale){
						scale = h_scale;
					}else{
						scale = v_scale;
					}
					m_PictureW = (int) (w*scale);
					m_PictureH = (int) (h*scale);
					
					if (m_PictureW < rectw) {
						m_PictureX = (rectw - m_PictureW)/2;
					}else {
						m_PictureX = 0;
					}
					if (m_PictureH < recth ) {
						m_PictureY = (recth - m_PictureH)/2;
					}else {
						m_PictureY = 0;
					}
				}else if(rotation==90) {
					h_scale = (float)recth/w;
					v_scale = (float)rectw/h;
					if(h_scale < v_scale){
						scale = h_scale;
					}else{
						scale = v_scale;
					}
					
					m_PictureW = (int) (w*scale);
					m_PictureH = (int) (h*scale);
					
					if (m_PictureW < recth) {
						m_PictureX = (recth - m_PictureW)/2;
					}else {
						m_PictureX = 0;
					}
					if (m_PictureH < rectw ) {
						m_PictureY = (rectw - m_PictureH)/2 - rectw;
					}else {
						m_PictureY = -rectw;
					}
				}
				
				m_PictureX = (int) (m_PictureX / scale);
				m_PictureY = (int) (m_PictureY / scale);
				
				m_Paint = null; //m_paint: give filter and shader and color ect. parameters
				if (scale != 1.0f) {
					m_Paint = new Paint();
					m_Paint.setFlags(Paint.FILTER_BITMAP_FLAG);	/* FILTER_BITMAP_FLAG: smooth the scaled bitmap */
				}
				m_Matrix.postScale(scale, scale);
				m_Matrix.postRotate(rotation);				
			}
		} else {
			Util.Trace("TMPCPlayer::setPictureFixToHolder: width = " + w + "; height = " + h);
		}
	}
	
	public void cleanSurface(int width,int height){
		if(m_Holder==null || m_Holder.getSurfaceFrame()==null){
			return;
		}
		Rect rectDest= m_Holder.getSurfaceFrame();
		Util.Trace("rectDest===cleanSurface==rectDest.left="+rectDest.left);
		Matrix matrix  = new Matrix();
		int rectw = rectDest.right - rectDest.left;
		int recth = rectDest.bottom - rectDest.top;
		
		float h_scale = (float)rectw/width;
		float v_scale = (float)recth/height;

		float scale=((h_scale < v_scale) ? h_scale: v_scale);

		m_PictureW = (int) (width*scale);
		m_PictureH = (int) (height*scale);
		m_PictureX=0;
		m_PictureY=0;
		matrix.postScale(scale, scale);
		
		m_VideoSurfaceWidth = width;
		m_VideoSurfaceHeight = height;
		
		if(m_VideoSurfaceWidth != 0 && m_VideoSurfaceHeight != 0)
		{
			int length = m_VideoSurfaceWidth*m_VideoSurfaceHeight;
			int[] mRrawPicture = new int[length];
			Bitmap mBitmap=null;
			Canvas mCanvas=null;
			boolean mBitmapcreat = false;

			if(mRrawPicture != null){

				for(int i=0; i< length; i++){
					mRrawPicture[i] = 0;
				}
				if(!mBitmapcreat) {
						mBitmap = Bitmap.createBitmap(m_VideoSurfaceWidth, m_VideoSurfaceHeight, Bitmap.Config.RGB_565);
				}
				mBitmap.setPixels(mRrawPicture, 0, m_VideoSurfaceWidth, 0, 0, m_VideoSurfaceWidth, m_VideoSurfaceHeight);
				synchronized (surfaceLock) {
					if (m_Instance.mSurface != null && rectDest != null) {					
							try {
								mCanvas = m_Instance.mSurface.lockCanvas(rectDest);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						if (mCanvas != null) {
							mCanvas.concat(matrix);
							mCanvas.drawBitmap(mBitmap, m_PictureX, m_PictureY, m_Paint);
							m_Instance.mSurface.unlockCanvasAndPost(mCanvas);
						}
					}
				}
			}
		}	
	}

	public int mediaControl(int CmdType, String Param, int P1, int P2, int P3, int P4){
		Util.Trace(CmdType+"  "+Param+" "+P1+" "+P2+" "+P3+" "+P4);
		switch (CmdType) {
		case Enum_CmdType_MP_Create:
			create(P3, P4, P1, P2);
			break;
		case Enum_CmdType_MP_SetHandle:
			setTMPCHandle(P1);
			break;
		case Enum_CmdType_MP_SetInfo:
			setVideoRewSize(P1, P2);
			break;
		case Enum_CmdType_MP_Normal:
			changeWindow(P3, P4, P1, P2);
			break;
		case Enum_CmdType_MP_FullScreen:
			fullScreen();
			break;
		case Enum_CmdType_MP_Visble:
			Util.Trace("Enum_CmdType_MP_Visble: width="+P1+", height="+P2);
			setVisibility(true);
			break;
		case Enum_CmdType_MP_Hidden:
			setVisibility(false);
			break;
		case Enum_CmdType_MP_Stop:
			stop();
			break;
		case Enum_CmdType_MP_UrlRoute:
			changeRoute(Param);
			break;
		case Enum_CmdType_MP_MoveWindow:
			changeWindow(P3, P4, P1, P2);
			break;
		case Enum_CmdType_MP_SetAutoRotateScreen:
			setAutoRotateScreen(P1);
			break;
		case Enum_CmdType_MP_AudioTrack:
			creatAudioTrack(P1, P2, P3);     /*freq, bits per sample, channels*/
			break;
		}
		return 0;
	}
	
	private void creatAudioTrack(int freq,int width,int chnls) {
		Util.Trace("demo: creatAudioTrack ");
		AudioTrack audiotrack;
		int chnlsconfig = 0, format = 0, buffersize = 0;
		switch (width) {
		case 8:
			format = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 16:
			format = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			Util.Trace("format Error");
			return;
		}

		switch (chnls) {
		case 1:
			chnlsconfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			break;
		case 2:
			chnlsconfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;
		default:
			Util.Trace("channels Error");
			return;
		}

		buffersize = AudioTrack.getMinBufferSize(freq, chnlsconfig, format);
		audiotrack_buffersize = buffersize;
		audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC, freq, chnlsconfig, format, buffersize,
				AudioTrack.MODE_STREAM);

		mAudioTrack = audiotrack;
		Util.Trace("buffsersize = " + buffersize);
		return;
	}
	
	
	public void GetRealSurfaceSize(int rawWidth, int rawHeight){
		m_RealWidth = rawWidth;
		m_RealHeight = rawHeight;
		m_Instance.venusEventHandler.post(new Runnable() {
			
			@Override
			public void run() {
				m_Holder.setFixedSize(m_RealWidth, m_RealHeight);
				invalidate();
				WDPictureSizeChanged(m_VideoSurfaceWidth,m_VideoSurfaceHeight,m_VideoSurfaceX,m_VideoSurfaceY);
			}
		});
	}
	public void setRealSize(int RealWidth,int RealHeight){
		m_RealWidth = RealWidth;
		m_RealHeight = RealHeight;
	}
	/**
	 * Fits the view into the given window keeping the aspect ratio of the real surface size
	 * when that size is portrait; otherwise uses the window as it is.
	 */
	public void WDPictureSizeChanged(int surfaceWidth, int surfaceHeight, int surfaceX,int surfaceY) {
		
		Util.Trace("WDPictureSizeChanged==@@@==width"+surfaceWidth+",height:"+surfaceHeight+",x:"+surfaceX+",y:"+surfaceY+",m_RealWidth:"+m_RealWidth+",m_RealHeight:"+m_RealHeight);
		int fullScreenWidth = 0;
		int fullScreenHeight = 0;
		if(m_RealWidth > 0 && m_RealHeight > 0 && (m_RealWidth < m_RealHeight) ){
			float v_scale = (float)surfaceWidth/m_RealWidth;
			float h_scale = (float)surfaceHeight/m_RealHeight;
			float scale=((h_scale < v_scale) ? h_scale: v_scale);
			fullScreenWidth = (int) (m_RealWidth*scale);
			fullScreenHeight = (int) (m_RealHeight*scale);
			int fullScreenX;
			int fullScreenY;
			if (fullScreenWidth < surfaceWidth) {
				fullScreenX = surfaceX + (surfaceWidth - fullScreenWidth)/2;
			}else {
				fullScreenX = surfaceX;
			}
			if (fullScreenHeight < surfaceHeight) {
				fullScreenY = surfaceY + (surfaceHeight - fullScreenHeight)/2;
			}else {
				fullScreenY = surfaceY;
			}
			Util.Trace("WDPictureSizeChanged====fullScreenX:"+fullScreenX+",fullScreenY:"+fullScreenY);
			
			Util.Trace("WDPictureSizeChanged0====width"+surfaceWidth+",height:"+surfaceHeight+",fullScreenWidth:"+fullScreenWidth+",fullScreenHeight:"+fullScreenHeight);
			setLayoutParams(new AbsoluteLayout.LayoutParams(fullScreenWidth, fullScreenHeight, fullScreenX, fullScreenY));
		}else {
			Util.Trace("WDPictureSizeChanged1====width"+surfaceWidth+",height:"+surfaceHeight+",realWidth:"+m_RealWidth+",realHeight:"+m_RealHeight+",fullScreenWidth:"+fullScreenWidth+",fullScreenHeight:"+fullScreenHeight);
            setLayoutParams(new AbsoluteLayout.LayoutParams(surfaceWidth,surfaceHeight, surfaceX, surfaceY));
		}
	}
	
	public int GetSurfaceViewWidth()
	{
		int width = 0;
		if(m_Holder != null)
		rect = m_Holder.getSurfaceFrame();
		if(rect != null)
		{
			width = rect.width();
		}
		return width;
	}
	
	public int GetSurfaceViewHeight()
	{
		int height = 0;
		if(m_Holder != null)
		rect = m_Holder.getSurfaceFrame();
		if(rect != null)
		{
			height = rect.height();
		}
		return height;
	}	
	
	private void create(int x, int y, int width, int height){
		
		if (!m_BViewCreated) {
			if(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)
				setBackgroundColor(Color.BLACK);
		}
		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			WDPictureSizeChanged(width,height,x,y);
		}
		else
		{
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		}
			
		m_VideoSurfaceX = x;
		m_VideoSurfaceY = y;
		m_VideoSurfaceWidth = width;
		m_VideoSurfaceHeight = height;
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
			m_State = PLAYER_PLAYING;
			m_RedrawHandler.enable(true);
			Message msgupdate = m_RedrawHandler.obtainMessage(11);
			m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
		}
		setVisibility(VISIBLE);
	}
	public void setVisibility(boolean bVisible) {
		if (bVisible) {
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
				m_State = PLAYER_PLAYING;
				m_RedrawHandler.enable(true);
				Message msgupdate = m_RedrawHandler.obtainMessage(11);
				m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
			}
			setVisibility(VISIBLE);
			
		}else {
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER)
				cleanSurface(m_RawWidth, m_RawHeight);
			
			setVisibility(INVISIBLE);
		}
	}
	public void setTMPCHandle(int Handle){
		m_g_player_handle = Handle;		
	}
	public void setVideoRewSize(int widht ,int height){
		m_VideoRawWidth = widht;
		m_VideoRawHeight = height;
		
		Util.Trace("Enum_CmdType_MP_SetInfo: [" + m_VideoRawWidth + ", " + m_VideoRawHeight + "]");
		
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			rawPictureSizeChanged2(m_VideoRawWidth, m_VideoRawHeight);
		}
	}
	public void fullScreen(){
		Util.Trace("fullScreen");
		m_Instance.setBarVisibility(false);
		m_VideoIsFull = true;//mark for MediaView flag
		
		if(m_BAutoRotateScreen)
			VenusActivity.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		DisplayMetrics dm = new DisplayMetrics();
		VenusActivity.appActivity.getWindowManager() .getDefaultDisplay().getMetrics(dm);
		
		Util.Trace("fullScreen========widthPixels======"+dm.widthPixels+"==heightPixels======="+dm.heightPixels);
		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface  || MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			WDPictureSizeChanged(dm.widthPixels,dm.heightPixels,0,0);
		}
		else
		{
			setLayoutParams(new AbsoluteLayout.LayoutParams(dm.widthPixels, dm.heightPixels, 0, 0));
		}
			
		
		m_VideoSurfaceX = 0;
		m_VideoSurfaceY = 0;
		m_VideoSurfaceWidth  = dm.widthPixels;
		m_VideoSurfaceHeight = dm.heightPixels;
		Util.Trace("fullScreen========m_VideoSurfaceWidth======"+m_VideoSurfaceWidth+"==m_VideoSurfaceHeight======="+m_VideoSurfaceHeight);
	}
	
	public void changeWindow(int x, int y, int w, int h){
		Util.Trace("Enum_CmdType_MP_Normal: width=" + w + ", height=" + h);
		m_InitWidth = w;
		m_InitHeight = h;
		m_InitX = x;
		m_InitY = y;/*careful for the view x and y*/
		
		m_VideoIsFull = false;
		m_Instance.setBarVisibility(m_Instance.mHaveStatusBar);
		if(m_BAutoRotateScreen)
			VenusActivity.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface  || MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			WDPictureSizeChanged(w,h,x,y);
		}
		else
		{
			setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		}
		
		
		m_VideoSurfaceX = x;
		m_VideoSurfaceY = y;
		m_VideoSurfaceWidth = w;
		m_VideoSurfaceHeight = h;
	}
	public void stop(){
		
		m_Instance.setBarVisibility(m_Instance.mHaveStatusBar);
		m_VideoIsFull = false;
		if(m_BAutoRotateScreen)
			VenusActivity.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (m_RedrawHandler != null) {

			m_RedrawHandler.enable(false);
			
		}
		
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {

			cleanSurface(m_RawWidth, m_RawHeight);
			
		
		}
		
		setVisibility(INVISIBLE);
	}
	public void changeRoute(String newUrl){
		if (newUrl == null || newUrl.length()==0) {
			return;
		}
		Bundle bundle=new Bundle();        
		bundle.putString("route", newUrl);
		SystemConnectionManager.getInstance().PostEvent(SystemConnectionManager.EVENT_ROUTE, bundle);
	}
	
	public void setAutoRotateScreen(int bAutoRotateScreen)
	{
		if(bAutoRotateScreen==0)
			m_BAutoRotateScreen = false;
		else if(bAutoRotateScreen==1)
			m_BAutoRotateScreen = true;
	}
    public void restMediaRect() {
    	Util.Trace("restMediaRect========MEDIA_PLAYER_TYPE======"+MEDIA_PLAYER_TYPE);
    	Util.Trace("restMediaRect========m_VideoSurfaceWidth======"+m_VideoSurfaceWidth+"==m_VideoSurfaceHeight======="+m_VideoSurfaceHeight+"==m_VideoSurfaceX======="+m_VideoSurfaceX+ "==m_VideoSurfaceY======="+m_VideoSurfaceY);
    	if (MEDIA_PLAYER_TYPE != WD_MEDIA_PLAYER_PublicSurface && MEDIA_PLAYER_TYPE != SYSTEM_MEDIA_PALYER) {	    
	    		if(m_Instance.mDispalyMode==1)
	    		
	    			setLayoutParams(new AbsoluteLayout.LayoutParams(m_VideoSurfaceWidth, m_VideoSurfaceHeight, m_VideoSurfaceX,m_VideoSurfaceY));	    		
	    		else setLayoutParams(new AbsoluteLayout.LayoutParams(m_VideoSurfaceWidth, m_VideoSurfaceHeight, m_VideoSurfaceX,m_VideoSurfaceY));
    	}else {
    		if(m_Instance.mDispalyMode==1)
    			WDPictureSizeChanged(m_VideoSurfaceWidth, m_VideoSurfaceHeight, m_VideoSurfaceX,m_VideoSurfaceY);
    		else
    			WDPictureSizeChanged(m_VideoSurfaceWidth,m_VideoSurfaceHeight,m_VideoSurfaceX, m_VideoSurfaceY);
    	}
    }
    
   
    
    public boolean isSurfaceViewReady()
    {
    	if(m_Holder != null)
    		return true;
    	else 
    		return false;
    }
    
    public void sendMoveWindowMessage(int x, int y, int w, int h)
    {
    	Util.Trace("sendMoveWindowMessage====width:"+w+",height:"+h+",x:"+x+",y:"+y);
    	m_VideoSurfaceX = x;
		m_VideoSurfaceY = y;
		m_VideoSurfaceWidth = w;
		m_VideoSurfaceHeight = h;
		WDPictureSizeChanged(m_VideoSurfaceWidth,m_VideoSurfaceHeight,m_VideoSurfaceX,m_VideoSurfaceY);
    }

}
