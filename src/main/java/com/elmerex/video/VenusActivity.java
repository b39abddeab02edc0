/*
 * The activity lays out a full-screen engine view and a hidden 1x1 video view, and sets the shared
 * statics that other classes read. It forwards lifecycle calls to LuaManager and permission
 * answers to PermissionManager. Activity results are routed by request code, with unrecognised
 * codes passed to CameraObserver. Engine calls that touch views are posted to the main thread, and
 * most other answers return to the engine through nativesendeventstring. The native methods come
 * from the "venus" library loaded in the static block.
 */
package com.elmerex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.elmerex.video.luatojava.LuaManager;
import com.elmerex.video.luatojava.Utils;
import com.elmerex.video.videorecord.videorecord;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one activity: it holds the engine's view and the video view, and answers the engine's
 * calls. Results without a Lua callback go to the engine as string events.
 */
public class VenusActivity extends Activity {
	static {
		// Runs when the class is initialised, before any native method can be called; if the
		// library cannot be loaded, initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("venus");
	}

	/**
	 * Values of javaGetMachineInfo's type; any value other than 1 is treated as IMEI.
	 */
	public static final int EMachineInfo_IMSI = 1;
	public static final int EMachineInfo_IMEI = 2;

	// Events sent by nativesendeventstring; the data is the value, or "error=" and the result code.
	public static final int EVENT_NOTIFICATION_CLICK = 26;
	public static final int EVENT_MACHINE_INFO_IMSI = 27;
	public static final int EVENT_MACHINE_INFO_IMEI = 28;
	public static final int EVENT_PICK_CONTACT = 29;
	public static final int EVENT_CONTACTS = 30;
	public static final int EVENT_CAMERA = 31;
	public static final int EVENT_ALBUM = 32;

	/**
	 * Kept apart from CameraObserver's 101 and 102, which reach it through onActivityResult's
	 * default branch.
	 */
	public static final int REQUEST_VIDEO_RECORD = 104;
	public static final int REQUEST_PICK_CONTACT = 105;
	public static final int REQUEST_PICK_VIDEO = 106;

	public static Activity appActivity = null;
	public static Context appContext = null;
	/**
	 * The most recently created activity, returned by getInstance; it stays null until onCreate
	 * runs.
	 */
	private static VenusActivity instance = null;
	public static MediaView videoview = null;

	// SMS arguments kept while the permission is asked for.
	public static String mAddress = null;
	public static String mContent = null;
	public static boolean isSilent = false;

	public Surface mSurface = null;
	public Handler venusEventHandler = null;
	public SharedPreferences mSharePrefs = null;
	/** Whether the pages show the status bar outside full-screen video. */
	public boolean mHaveStatusBar = true;
	/** Whether the status bar shows now. */
	public boolean mRealityHaveStatusBar = false;
	/** 1 shows the system player full screen. */
	public int mDispalyMode = 0;
	/** The view the engine renders its pages into. */
	public View venusView = null;
	public CameraObserver cameraObserver = null;
	public CallObserver callObserver = null;

	public static VenusActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The statics are set first so that code reached later in onCreate, which may use
		// getInstance, appActivity or appContext, sees this activity.
		instance = this;
		appActivity = this;
		appContext = getApplicationContext();
		VenusApplication.bAppActivityIsRunning = true;
		// Must exist before the engine calls JavaCreateElement or sendMoveWindowMessage, which
		// post through it.
		venusEventHandler = new Handler(Looper.getMainLooper());
		// The same preferences hold the "paperExternStoragePermission" source written by
		// CameraObserver and AppUpdateObserver.
		mSharePrefs = getSharedPreferences("venus", MODE_PRIVATE);
		setBarVisibility(mHaveStatusBar);

		AbsoluteLayout layout = new AbsoluteLayout(this);
		venusView = new View(this);
		// The engine view covers the whole display from the top-left corner, sized in pixels.
		layout.addView(venusView, new AbsoluteLayout.LayoutParams(javaGetRenderWidth(), javaGetRenderHeight(), 0, 0));
		videoview = new MediaView(this, this);
		videoview.MEDIA_PLAYER_TYPE = MediaView.SYSTEM_MEDIA_PALYER;
		videoview.setVisibility(View.INVISIBLE);
		layout.addView(videoview, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		setContentView(layout);

		new PermissionManager(this, this);
		cameraObserver = new CameraObserver(this);
		callObserver = new CallObserver(this);
		// init must come before onCreate: init creates the onload features, and onCreate forwards
		// only to features that already exist.
		LuaManager.getInstance().init(this, layout);
		LuaManager.getInstance().onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A notification clicked while the activity was not running left its event here.
		File file = new File(VenusApplication.appAbsPath, "SetNotificationById.txt");
		// The file is read whole, sent as UTF-8 text, then deleted even if reading failed, so the
		// event is sent at most once.
		if (file.exists()) {
			byte[] text = new byte[(int) file.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				in.readFully(text);
				nativesendeventstring(EVENT_NOTIFICATION_CLICK, new String(text, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			file.delete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LuaManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// Features are told before super.onPause, the reverse of onResume's order.
		LuaManager.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		LuaManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LuaManager.getInstance().onDestroy();
		VenusApplication.bAppActivityIsRunning = false;
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ok needs both RESULT_OK and a non-null intent. The camera result is not checked against
		// ok here, because a photo taken with EXTRA_OUTPUT can return null data.
		boolean ok = resultCode == RESULT_OK && data != null;
		String error = "error=" + resultCode;
		switch (requestCode) {
			case REQUEST_VIDEO_RECORD:
				videorecord.onActivityResult(requestCode, resultCode, data);
				break;
			case REQUEST_PICK_CONTACT:
				// The picked contact URI's last segment is used as CONTACT_ID, so the event holds
				// a JSON array of that contact's numbers.
				nativesendeventstring(EVENT_PICK_CONTACT, ok ? readContacts(Phone.CONTACT_ID + "=?",
						new String[] { data.getData().getLastPathSegment() }) : error);
				break;
			case REQUEST_PICK_VIDEO:
				// Unlike the other results, the picked video's path goes out through Utils.sendMsg
				// rather than as an event.
				Utils.sendMsg(ok ? getPath(data.getData()) : error, Utils.Imessage_RunSystemVideoPicker);
				break;
			default:
				// Any other code, including 101 and 102, goes to CameraObserver, which ignores
				// codes it does not know.
				cameraObserver.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * The file path of a picked media item.
	 */
	public String getPath(Uri uri) {
		String path = null;
		// The path is null when the cursor is null or empty.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * The contacts' names and numbers as a JSON array of {"name", "number"} objects.
	 */
	private String readContacts(String selection, String[] selectionArgs) {
		JSONArray contacts = new JSONArray();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// One object per phone row, so a contact with two numbers appears twice. A
					// JSONException stops the loop but keeps the rows already added.
					contacts.put(new JSONObject().put("name", cursor.getString(0)).put("number", cursor.getString(1)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return contacts.toString();
	}

	public void setBarVisibility(boolean visible) {
		if (visible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Records the state chosen by the last call, whichever direction it went.
		mRealityHaveStatusBar = visible;
	}

	public int javaGetRenderWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int javaGetRenderHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The engine's command to the video view, run on the main thread.
	 */
	public void JavaCreateElement(final int cmd, final String name, final int p1, final int p2, final int p3, final int p4) {
		// May be called from the engine's thread. The command runs later on the main thread, so
		// this call returns before the video view changes.
		venusEventHandler.post(new Runnable() {
			@Override
			public void run() {
				videoview.mediaControl(cmd, name, p1, p2, p3, p4);
			}
		});
	}

	public void sendMoveWindowMessage(final int x, final int y, final int w, final int h) {
		venusEventHandler.post(new Runnable() {
			@Override
			public void run() {
				videoview.sendMoveWindowMessage(x, y, w, h);
			}
		});
	}

	public SurfaceView getSurfaceView() {
		return videoview;
	}

	/**
	 * Sends the IMSI or IMEI to the engine, asking for the phone permission first.
	 */
	public void javaGetMachineInfo(int type) {
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.READ_PHONE_STATE)) {
			// The request code depends on type so that the permission's answer knows which value
			// to send.
			PermissionManager.requestPermission(PermissionManager.READ_PHONE_STATE, type == EMachineInfo_IMSI
					? PermissionManager.RSPCODE_PERMISSION_IMSI : PermissionManager.RSPCODE_PERMISSION_IMEI);
			return;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (type == EMachineInfo_IMSI) {
			nativesendeventstring(EVENT_MACHINE_INFO_IMSI, tm.getSubscriberId());
		} else {
			nativesendeventstring(EVENT_MACHINE_INFO_IMEI, tm.getDeviceId());
		}
	}

	/**
	 * Sends the text with SmsManager when silent, else hands it to the SMS app.
	 */
	public void javaSendSMS(String address, String content, boolean silent) {
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.SMS)) {
			// Stored so that the permission's answer can resend the message.
			mAddress = address;
			mContent = content;
			isSilent = silent;
			PermissionManager.requestPermission(PermissionManager.SMS, PermissionManager.RSPCODE_PERMISSION_SMS);
			return;
		}
		if (silent) {
			// No sent or delivery intents are passed, so no result is reported back.
			SmsManager.getDefault().sendTextMessage(address, null, content, null, null);
		} else {
			// The smsto: URI and the sms_body extra prefill the SMS app's message.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
			intent.putExtra("sms_body", content);
			startActivity(intent);
		}
	}

	/**
	 * Reads the contacts off the main thread and sends them to the engine as one event.
	 */
	public void getContactsAsync() {
		if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.CONTACTS)) {
			PermissionManager.requestPermission(PermissionManager.CONTACTS, PermissionManager.RSPCODE_PERMISSION_CONTACTS);
			return;
		}
		// Each call starts a new thread, so the event is sent from that thread, not from the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				nativesendeventstring(EVENT_CONTACTS, readContacts(null, null));
			}
		}).start();
	}

	// Implemented in the native engine.
	public native void nativesendeventstring(int event, String data);

	public native void nativesendevent(int event, int arg1, int arg2);

	public native void nativeupdatesurface();

	public native int tmpcGetPlayerState(int handle);

	public native boolean tmpcBeginShow();

	public native void tmpcEndShow();

	public native int tmpcGetRawPicture(int[] pixels, int bytes);
}
