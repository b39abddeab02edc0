/*
 * Bridges script calls to Android features: execute matches the action name against the ACTION_
 * constants and either returns a LuaResult at once or starts work whose outcome arrives later.
 * Deferred results all take one path. The caller's callbackId is saved in a static field. A worker
 * thread, a dialog listener or sendMsg then posts a Message whose what value picks a branch in
 * m_Handler, which hands msg.obj to LuaManager.nativeAsyncRet under the saved id. The shared
 * instance from getInstance holds the context, the audio manager and the timer handler.
 */
package com.elmerex.video.luatojava;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.RemoteViews;
import android.widget.TimePicker;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.LuaResult.Status;
import com.elmerex.video.PermissionManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;
import com.elmerex.video.appupdate.AppUpdateObserver;
import com.elmerex.video.uzip.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils extends LuaContent {
    /**
     * Captures VenusActivity.appActivity as mContext and takes its audio service, so appActivity
     * must already be set when the shared instance is first built, or the audio lookup throws
     * NullPointerException.
     */
    public Utils() {
        mContext = VenusActivity.appActivity;
        audioMgr = (AudioManager) VenusActivity.appActivity.getSystemService(Context.AUDIO_SERVICE);
    }
    private static Utils instance = null;
    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards,
     * so mContext and audioMgr stay bound to the activity present at that first call.
     */
    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * Message what codes that m_Handler switches on; each value selects which callback field
     * receives msg.obj.
     */
    public static final int Imessage_id = 257;
    public static final int ZipSuccess_id = 258;
    public static final int UnZipSuccess_id = 259;
    public static final int Imessage_SystemTimer = 260;
    public static final int Imessage_RunSystemVideoPicker = 261;
    /**
     * Broadcast action carried by the PendingIntent from setNotificationById, so tapping the
     * notification broadcasts it with the eventStr extra.
     */
    public final static String RECEIVER_SetNotificationById = "com.elmerex.sample.setNotificationByIdOnClick";
    /**
     * Action names sent from the script side; execute compares them with equals, so the script
     * must use exactly these spellings.
     */
    private static final String ACTION_EXISTS = "exists";
    private static final String ACTION_GetDate = "getDate";
    private static final String ACTION_GetTime = "getTime";
    private static final String ACTION_AppRecommend = "appRecommend";
    private static final String ACTION_GetStorageSize = "getStorageSize";
    private static final String ACTION_AddStatusBar = "addStatusBar";
    private static final String ACTION_ClearStatusBar = "clearStatusBar";
    private static final String ACTION_GetRealScreenWidth = "getRealScreenWidth";
    private static final String ACTION_GetRealScreenHeight = "getRealScreenHeight";
    private static final String ACTION_NativeZip = "nativeZip";
    private static final String ACTION_scaleImageAsJpgByNative= "scaleImageAsJpgByNative";
    private static final String ACTION_checkX86= "checkX86";
    private static final String ACTION_AppUpdate= "appUpdate";
    private static final String ACTION_ClearNotificationById= "clearNotificationById";
    private static final String ACTION_ClearAllNotification= "clearAllNotification";
    private static final String ACTION_GetRealUserAgent = "getRealUserAgent";
    private static final String ACTION_StartSystemTimer = "startSystemTimer";
    private static final String ACTION_REQUESTANDROIDPERMISSION = "requsetAndroidPermission";
    private static final String ACTION_pickSystemContact = "pickSystemContact";
    private static final String ACTION_getSystemMaxVolume = "getSystemMaxVolume";
    private static final String ACTION_getSystemCurrentVolume = "getSystemCurrentVolume";
    private static final String ACTION_setSystemCurrentVolume = "setSystemCurrentVolume";
    private static final String ACTION_NativeUnZip = "nativeUnZip";
    private static final String ACTION_RunSystemVideoPicker = "runSystemVideoPicker";
    private static final String ACTION_SetNotificationById = "setNotificationById";
    private static final String ACTION_goNavigationByBaiduUriSdk = "goNavigationByBaiduUriSdk";
    private static final String ACTION_goPlayUrlByNativePlayer = "goPlayUrlByNativePlayer";
    private static final String ACTION_SetDateOrTimeListen = "setDateOrTimeListen";
    @Override
    public boolean isSynch(String action) {
        return true;
    }
    @Override
    public LuaResult execute(String action, JSONArray args, String callbackId) {
        Status status = Status.OK;
        String result = "";
        Util.Trace("[Utils]...action =" +action+"...callbackId=="+callbackId);
        try {
             // Only stores the callback for the pickers; getDate and getTime deliver through
             // Utils_Loading, so this action must run first or m_Handler's null check drops their
             // results.
             if (action.equals(ACTION_SetDateOrTimeListen)) {
                Utils_Loading = callbackId;
            } else if (action.equals(ACTION_GetDate)) {
                getDate();
            } else if (action.equals(ACTION_GetTime)) {
                getTime();
            } else if (action.equals(ACTION_GetStorageSize)) {
                // Whole megabytes from getStorageSize; argument 1 chooses available space (0) or
                // total space (anything else).
                result = String.valueOf(getStorageSize(args.getString(0),args.getInt(1)));
            }  else if (action.equals(ACTION_AppRecommend)) {
                appRecommend(args.getString(0));
            }   else if (action.equals(ACTION_EXISTS)) {
                // The result is the string "true" or "false", not a JSON boolean.
                result = isWXAppInstalledAndSupported();
                Util.Trace("result ==ACTION_EXISTS="+result);
            }  else if (action.equals(ACTION_AddStatusBar)) {
                Util.Trace("action ==ACTION_AddStatusBar=");
                // Returns null, so the script gets no result; the window change applies directly.
                addStatusBar();
                return null;
            } else if (action.equals(ACTION_ClearStatusBar)) {
                Util.Trace("action ==ACTION_ClearStatusBar=");
                clearStatusBar();
                return null;
            } else if (action.equals(ACTION_GetRealScreenWidth)) {
                Util.Trace("action ==ACTION_GetRealScreenWidth=");
                result = String.valueOf(getRealScreenWidth());
                Util.Trace("action ==ACTION_GetRealScreenWidth=result="+ result);
            } else if (action.equals(ACTION_GetRealScreenHeight)) {
                Util.Trace("action ==ACTION_GetRealScreenHeight=");
                result = String.valueOf(getRealScreenHeight());
                Util.Trace("action ==ACTION_GetRealScreenHeight=result="+ result);
            } else if (action.equals(ACTION_NativeZip)) {
                Util.Trace("action ==ACTION_NativeZip=");
                // Only one zip callback is kept, so a second zip started before the first ends
                // overwrites it, and both outcomes then go to the newer id.
                Utils_NativeZip = callbackId;
                final String filePaths = args.getString(0);
                final String zipFilePath = args.getString(1);
                // Compression runs off the calling thread; the outcome returns through m_Handler,
                // so the callback runs on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // "zip fail" when no listed file existed or writing the archive failed.
                        boolean zipped = nativeZip(filePaths,zipFilePath);
                        Message msg = m_Handler.obtainMessage();
                        msg.what = ZipSuccess_id;
                        msg.obj = zipped ? "zip ok" : "zip fail";
                        m_Handler.sendMessage(msg);
                    }
                }).start();

            } else if (action.equals(ACTION_NativeUnZip)) {
                Util.Trace("action ==ACTION_NativeUnZip=");
                // The same single-slot rule as nativeZip applies: a second unzip before the first
                // ends sends both results to the latest id.
                Utils_NativeUnZip = callbackId;
                final String StrZipPath = args.getString(0);
                final String strUnzipPath = args.getString(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File zipFile = new File(StrZipPath);
                        Message msg = m_Handler.obtainMessage();
                        try {
                            ZipUtils.upZipFile(zipFile,strUnzipPath);
                            msg.obj = "zip ok";
                        } catch (ZipException e) {
                            msg.obj = "zip fail";
                            e.printStackTrace();
                        } catch (IOException e) {
                            msg.obj = "zip fail";
                            e.printStackTrace();
                        }
                        // The what code is set after the try, so success and failure share the
                        // UnZipSuccess_id branch and only the text in obj tells them apart.
                        msg.what = UnZipSuccess_id;
                        m_Handler.sendMessage(msg);
                    }
                }).start();

            } else if (action.equals(ACTION_AppUpdate)) {
                Util.Trace("action ==ACTION_AppUpdate=");
                appUpdate(args.getString(0));
                return null;
            } else if (action.equals(ACTION_checkX86)) {
                Util.Trace("action ==ACTION_checkX86=");
                // The answer is encoded as "1" for an x86 CPU and "0" otherwise.
                if(VenusApplication.getInstance().checkCPUX86()){
                    result = "1";
                }else{
                    result = "0";
                }
                Util.Trace("isX86 ==ACTION_checkX86="+result);
            } else if (action.equals(ACTION_scaleImageAsJpgByNative)) {
                Util.Trace("action ==ACTION_scaleImageAsJpgByNative=");
                // Arguments are source path, destination path, target width and height, fitness
                // and JPEG quality; the action returns OK even when the source cannot be decoded.
                scaleImageAsJpgByNative(args.getString(0), args.getString(1),args.getInt(2),args.getInt(3),args.getInt(4),args.getInt(5));
            } else if (action.equals(ACTION_ClearNotificationById)) {
                Util.Trace("action ==ACTION_ClearNotificationById=");
                // The id arrives as a string; it must equal the id used by setNotificationById to
                // remove that notification.
                int msgId = Integer.parseInt(args.getString(0));
                clearNotificationById(msgId);
            } else if (action.equals(ACTION_ClearAllNotification)) {
                Util.Trace("action ==ACTION_ClearAllNotification=");
                clearAllNotification();
            } else if (action.equals(ACTION_GetRealUserAgent)) {
                Util.Trace("action ==ACTION_GetRealUserAgent=");
                result =getRealUserAgent();
                Util.Trace("action ==ACTION_GetRealUserAgent==ua=result="+ result);
            } else if (action.equals(ACTION_StartSystemTimer)) {
                Util.Trace("action ==ACTION_StartSystemTimer=");
                // Both values are decimal strings: the event value to send when the timer fires
                // and the delay in seconds.
                int msg = Integer.parseInt(args.getString(0));
                int time = Integer.parseInt(args.getString(1));
                startSystemTimer(msg,time);
                return null;
            } else if (action.equals(ACTION_REQUESTANDROIDPERMISSION)) {
                Util.Trace("action ==ACTION_REQUESTANDROIDPERMISSION===param1==="+args.getInt(0)+"===param2===="+args.getString(1));
                int mPermission = args.getInt(0);
                mRequsetAndroidPermissionMethod= args.getString(1);
                // Only the storage type has a case; any other type falls through, so the action
                // returns OK with an empty result and no permission result is sent.
                switch(mPermission){
                    case PermissionManager.TYPE_ACTION_INFO_STORAGE: {
                        // On Lollipop or later without the grant, a preference key is stored with
                        // RSPCODE_PERMISSION_FILECOPY_STORAGE before the system request; commit
                        // writes synchronously, so the value is saved before the request is
                        // issued.
                        if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP && !PermissionManager.isGranted(PermissionManager.STORAGE)) {
                            SharedPreferences.Editor editor = VenusActivity.getInstance().mSharePrefs.edit();
                            editor.putInt("paperExternStoragePermission", PermissionManager.RSPCODE_PERMISSION_FILECOPY_STORAGE);
                            editor.commit();
                            PermissionManager.requestPermission(PermissionManager.STORAGE, PermissionManager.RSPCODE_PERMISSION_STORAGE);
                        } else {
                            // 已授权或系统版本较低时直接回传授权结果
                            PermissionManager.nativeSendPermissionResult(Util.buildInt8((short) PermissionManager.TYPE_ACTION_INFO_STORAGE, (short) 1), mRequsetAndroidPermissionMethod);
                        }
                    }
                        break;
                }
            }else if (action.equals(ACTION_pickSystemContact)) {
                Log.d("abc","action ==ACTION_pickSystemContact=");
                // The picked contact comes back to appActivity's onActivityResult under
                // REQUEST_PICK_CONTACT, not through this return value.
                VenusActivity.appActivity.startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI), VenusActivity.REQUEST_PICK_CONTACT);
                return null;
            } else if (action.equals(ACTION_getSystemMaxVolume)) {
                Util.Trace("action ==ACTION_getSystemMaxVolume=");
                // Every volume action uses the music stream, so this maximum bounds the values to
                // pass to setSystemCurrentVolume.
                int maxStreamVolume =  audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Util.Trace("action ==ACTION_getSystemMaxVolume=maxStreamVolume==="+ maxStreamVolume);
                result = String.valueOf(maxStreamVolume);
            } else if (action.equals(ACTION_getSystemCurrentVolume)) {
                Util.Trace("action ==ACTION_getSystemCurrentVolume=");
                int mCurrentVolume =  audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                Util.Trace("action ==ACTION_getSystemCurrentVolume=mCurrentVolume==="+ mCurrentVolume);
                result = String.valueOf(mCurrentVolume);
            } else if (action.equals(ACTION_setSystemCurrentVolume)) {
                Util.Trace("action ==ACTION_setSystemCurrentVolume===setVolume===="+args.getString(0));
                int mVolume = Integer.parseInt(args.getString(0));
                // Flags 0 changes the level without showing the system volume panel.
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume,0);
                return null;
            }
            else if (action.equals(ACTION_RunSystemVideoPicker)) {
                Util.Trace("action ==ACTION_RunSystemVideoPicker===setVolume===="+args.getString(0));
                // The choice is later forwarded to this id when a message with
                // Imessage_RunSystemVideoPicker reaches m_Handler.
                runSystemVideoPicker_callback = callbackId;
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); //"android.intent.action.GET_CONTENT"
                innerIntent.setType("video/*"); //查看类型
                // createChooser makes the system show its chooser over every app that can supply a
                // video, instead of opening a default app.
                Intent wrapperIntent = Intent.createChooser(innerIntent, null);

                VenusActivity.appActivity.startActivityForResult(wrapperIntent,VenusActivity.REQUEST_PICK_VIDEO);
                return null;
            }else if (action.equals(ACTION_SetNotificationById)) {
                Log.d("abc","action ==ACTION_SetNotificationById======getString(0)===="+ args.getString(0)+"======getString(1)======="+args.getString(1));
                int msgId = Integer.parseInt(args.getString(0));
                // Arguments are id, title, content and the event string that is broadcast when the
                // notification is tapped.
                setNotificationById(msgId,args.getString(1),args.getString(2),args.getString(3));
            }else if (action.equals(ACTION_goNavigationByBaiduUriSdk)) {
                Log.d("abc","action ==ACTION_goNavigationByBaiduUriSdk======getString(0)===="+ args.getString(0));
                String mAddress = args.getString(0);
                Intent intent =new Intent();
                // Uri.encode percent-encodes the address so spaces and non-ASCII text stay one
                // query value; if no installed app handles this scheme, startActivity throws
                // ActivityNotFoundException, which is not caught here.
                intent.setData(Uri.parse("baidumap://map/navi?query="+Uri.encode(mAddress)));
                VenusActivity.appActivity.startActivity(intent);
            }else if (action.equals(ACTION_goPlayUrlByNativePlayer)) {
                Log.d("abc","action ==ACTION_goPlayUrlByNativePlayer======getString(0)===="+ args.getString(0));
                String mPlayUrl = args.getString(0);
                Intent intent = new Intent();
                // The target is named by package and class explicitly; the URL travels as the
                // mPlayUrl extra, and FLAG_ACTIVITY_NEW_TASK starts it in a new task.
                ComponentName cn = new ComponentName("com.seltelio.warmmall", "com.elmerex.activity.NativePlayerActivity");
                intent.setComponent(cn);
                intent.putExtra("mPlayUrl", mPlayUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VenusActivity.appActivity.startActivity(intent);
            }else {
                return new LuaResult(Status.INVALID_ACTION);
            }
        } catch (JSONException e) {
            return new LuaResult(Status.JSON_EXCEPTION);
        }
        return new LuaResult(status, result);
    }

    /**
     * Callback ids for deferred results, one slot per kind. For the first three, null means
     * m_Handler drops the result.
     */
    public static String Utils_Loading = null;
    public static String Utils_NativeZip = null;
    public static String Utils_NativeUnZip = null;
    public static String runSystemVideoPicker_callback = null;
    /**
     * Script method name passed with the permission outcome to nativeSendPermissionResult; each
     * permission request replaces it.
     */
    public static String mRequsetAndroidPermissionMethod = "";
    /**
     * Lets other code deliver a deferred result: id picks the m_Handler branch and str becomes the
     * text sent to that branch's callback.
     */
    public static void sendMsg(String str,int id){
        Message msg = m_Handler.obtainMessage();
        msg.what = id;
        msg.obj = str;
        m_Handler.sendMessage(msg);
    }

    private static NotificationManager m_NotificationManager = null;
    /**
     * Built during class initialization with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that first loads Utils and runs every branch there. String.valueOf
     * turns a null obj into "null", and unknown what values are ignored.
     */
    public static Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            Util.Trace("[Utils]...msg.what =="+ msg.what);
            switch (msg.what) {
                // Shared by the date and time pickers, so whichever dialog was confirmed sends its
                // text to the same Utils_Loading id.
                case Imessage_id: {
                    if (Utils_Loading != null) {
                        Util.Trace("[Utils]...Utils_Loading =="+ Utils_Loading);
                        LuaManager.getInstance().nativeAsyncRet(Utils_Loading,
                                new LuaResult(Status.OK, String.valueOf(msg.obj)).getJSONString());
                    }
                }
                break;
                case ZipSuccess_id: {

                    if (Utils_NativeZip != null) {
                        Util.Trace("[Utils]...Utils_NativeZip =="+ Utils_NativeZip);
                        LuaManager.getInstance().nativeAsyncRet(Utils_NativeZip,
                                new LuaResult(Status.OK, String.valueOf(msg.obj)).getJSONString());
                    }
                }
                break;
                case UnZipSuccess_id: {

                    if (Utils_NativeUnZip != null) {
                        Util.Trace("[Utils]...Utils_NativeUnZip =="+ Utils_NativeUnZip);
                        LuaManager.getInstance().nativeAsyncRet(Utils_NativeUnZip,
                                new LuaResult(Status.OK, String.valueOf(msg.obj)).getJSONString());
                    }
                }
                break;
                // This branch checks that the activity exists rather than that the callback id is
                // set.
                case Imessage_RunSystemVideoPicker:{
                    Util.Trace("[Utils]...Imessage_RunSystemVideoPicker ="+"msg.arg1="+msg.arg1);
                    if(VenusActivity.getInstance() != null  ){
                        Util.Trace("[Utils]...Imessage_RunSystemVideoPicker ="+"VenusActivity.getInstance() != null=");
                        LuaManager.getInstance().nativeAsyncRet(runSystemVideoPicker_callback,
                                new LuaResult(Status.OK, String.valueOf(msg.obj)).getJSONString());
                    }
                } break;
            }
        }
    };


    /**
     * Read when the timer fires, not when it starts, so a restart before firing changes the value
     * sent.
     */
    private int mSystemTimerMsg;
    private void startSystemTimer(int msg,int time){
        Util.Trace("msg==startSystemTimer="+msg);
        Util.Trace("time==startSystemTimer="+time);
        mSystemTimerMsg = msg;
        handler.removeCallbacks(runnable);
        // The delay is in seconds, converted in long arithmetic. Removing the pending runnable
        // first means a new start replaces the running timer instead of adding a second one.
        handler.postDelayed(runnable, time*1000L);
    }

    private TimerTask task;
    /**
     * Instance handler bound to the Looper of the thread that built the shared Utils; the timer
     * runnable runs on that thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
            Util.Trace("[Utils]...Imessage_SystemTimer =="+Imessage_SystemTimer);
            if(VenusActivity.getInstance() != null  ){
                Util.Trace("[Utils]...Imessage_SystemTimer ="+"VenusActivity.getInstance() != null=");
                // Sends the stored value as the third argument after two fixed ones, and only
                // while the activity instance exists; otherwise that firing is lost.
                VenusActivity.getInstance().nativesendevent(280,8,mSystemTimerMsg);
            }
        }
    };
    /**
     * Builds a throwaway WebView only to read its default user agent, then destroys it so the view
     * is not kept after the value is taken.
     */
    private String getRealUserAgent(){
        WebView webview = new WebView(VenusActivity.appActivity);
        webview.layout(0, 0, 0, 0);
        WebSettings settings = webview.getSettings();
        String userAgent = settings.getUserAgentString();
        webview.destroy();
        Util.Trace("userAgent=="+"@@@="+userAgent);
        return userAgent;
    }

    public Context mContext = null;
    private final Timer timer = new Timer();
    private AudioManager audioMgr = null;
    /**
     * Shows a date dialog preset to today. Nothing is returned here: the chosen date reaches the
     * script only after the user confirms, through Imessage_id and Utils_Loading, and cancelling
     * sends nothing.
     */
    private void getDate() {
        Util.Trace("[Utils]...getDate");
        // The locale changes calendar rules such as the first day of the week, not the time zone,
        // so the preset values come from the device's default zone.
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based and is sent one-based, with no padding, so the
                // fifth of January in year Y is sent as "Y-1-5".
                String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                Message msg = m_Handler.obtainMessage();
                msg.what = Imessage_id;
                msg.obj = str;
                m_Handler.sendMessage(msg);
            }
        };
        DatePickerDialog dia = new DatePickerDialog(mContext, d,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));
        dia.show();
    }
    /**
     * Shows a 24-hour time dialog preset to now; hour and minute are sent without zero padding, so
     * 9:05 becomes "9:5".
     */
    private void getTime() {
        Util.Trace("[Utils]...getTime");
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateAndTime.set(Calendar.MINUTE, minute);
                String str = hourOfDay + ":" + minute;
                Message msg = m_Handler.obtainMessage();
                msg.what = Imessage_id;
                msg.obj = str;
                m_Handler.sendMessage(msg);
            }
        };
        TimePickerDialog dia = new TimePickerDialog(mContext, t,
                dateAndTime.get(Calendar.HOUR_OF_DAY),
                dateAndTime.get(Calendar.MINUTE), true);
        dia.show();
    }
    /*
    * @parm int nNeedType 0 == available size, other to  for all size
    * */
    public static int getStorageSize(String path,int nNeedType) {
        int nSize = 0;
        File pPath = new File(path);
        if( !pPath.exists() ) {
            return 0;
        }
        StatFs statfs = new StatFs(pPath.getPath());
        long blockSize = statfs.getBlockSize();
        if (0 == nNeedType) {
            long availableBlocks = statfs.getAvailableBlocks();
            nSize = (int) (availableBlocks * blockSize / 1024 / 1024);
            Util.Trace("getStorageSize path: " + path + ", availablesize: " + nSize);
        } else {
            long allBlocks = statfs.getBlockCount();
            nSize  = (int) (allBlocks * blockSize / 1024 / 1024 );
            Util.Trace("getStorageSize path: " + path + ", allsize: " + nSize);
        }
        return nSize;
    }
    private void addStatusBar(){
        Util.Trace("[Utils]......addStatusBar==");
        // Leaving fullscreen shows the status bar. The flag is updated before the render size is
        // read, and the view is laid out again at the origin with that size.
        VenusActivity.appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VenusActivity.getInstance().mRealityHaveStatusBar = true;
        VenusActivity.getInstance().venusView.setLayoutParams(
                new AbsoluteLayout.LayoutParams(VenusActivity.getInstance().javaGetRenderWidth(),
                        VenusActivity.getInstance().javaGetRenderHeight(), 0, 0));
    }
    /**
     * Mirror of addStatusBar: enters fullscreen, clears the flag and lays the view out the same
     * way.
     */
    private void clearStatusBar(){
        Util.Trace("[Utils]......clearStatusBar==");
        VenusActivity.appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VenusActivity.getInstance().mRealityHaveStatusBar = false;
        VenusActivity.getInstance().venusView.setLayoutParams(
        new AbsoluteLayout.LayoutParams(VenusActivity.getInstance().javaGetRenderWidth(),
                VenusActivity.getInstance().javaGetRenderHeight(), 0, 0));
    }
    /**
     * Takes the size from the activity's render size rather than querying the display.
     */
    private int getRealScreenWidth() {
        int width = VenusActivity.getInstance().javaGetRenderWidth();
        Util.Trace("[Utils]......getRealScreenWidth=width="+width);
        return width;
    }
    private int getRealScreenHeight(){
        int height =  VenusActivity.getInstance().javaGetRenderHeight();
        Util.Trace("[Utils]......getRealScreenHeight=height="+height);
        return height;
    }
    /**
     * Scans every installed package for one fixed package name and returns "true" if found; it
     * checks presence only, not version or any feature support.
     */
    private String isWXAppInstalledAndSupported() {
        Util.Trace("isWXAppInstalledAndSupported===");
        String id = "com.tencent.mm";
        String appInfo = "";
        List<PackageInfo> packages = VenusActivity.appActivity.getPackageManager().getInstalledPackages(0);
        Util.Trace("[getInstalledAppInfoById] id ="+id);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if(packageInfo.packageName.equals(id)){
                appInfo = packageInfo.packageName;
            }
        }
        Util.Trace("[getInstalledAppInfoById] appInfo"+appInfo);
        String s;
        if(!appInfo.equals("")){
            Util.Trace("appInfo==not=equals=kong==");
            s = "true";
        }else{
            s = "false";
        }
        return s;
    }
    /**
     * Opens the URL with ACTION_VIEW so the system picks a handler; a URL no app handles makes
     * startActivity throw ActivityNotFoundException, which execute does not catch.
     */
    private void appRecommend(String url){
        Util.Trace("[Utils]...appRecommend...url=="+url);
        Uri content_url = Uri.parse(url);
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(content_url);
        VenusActivity.appActivity.startActivity(intent);
    }
    /**
     * Runs on the worker thread started by execute; returns true only when at least one listed
     * path exists and ZipUtils.zipFiles completes without IOException.
     */
    private boolean nativeZip(String filePaths,String zipFilePath){
        // paths是要处理的文件路径，每个文件名由分号（;）隔开。
        String[] paths = filePaths.split(";");
        ArrayList<File> resFileList = new ArrayList<File>();

        // Entries that do not exist are skipped, including the empty entry produced by a trailing
        // ";". If none remain, no archive is written and false is returned.
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            if (!file.exists()) {
                Util.Trace("paths[i] is not exists");
            } else {
                resFileList.add(file);
            }
        }

        File zipFile = new File(zipFilePath);   // 目标压缩文件
        // 执行压缩
        if (!resFileList.isEmpty()) {
            try {
                ZipUtils.zipFiles(resFileList, zipFile);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Util.Trace("NativeZip parm is error");
        }
        return false;
    }

    /**
     * Decodes the whole source into memory; if BitmapFactory cannot decode it, for example a
     * missing file or an unknown format, nothing is written and no failure is reported.
     */
    private void scaleImageAsJpgByNative(String src,String dest,int newWidth,int newHeight,int fitness,int quality){
        Util.Trace("[Utils]......scaleImageAsJpgByNative="+"src="+src+
                "==dest===="+dest+
                "==newWidth===="+newWidth+
                "==newHeight===="+newHeight+
                "==fitness===="+fitness+
                "==quality===="+quality);
        Bitmap bm = BitmapFactory.decodeFile(src);
         if(bm != null) {
             zoomImg(bm, dest, newWidth, newHeight,fitness,quality);
         }
    }

    /**
     * Scales width and height independently, so the aspect ratio is not kept: 800x600 to 400x400
     * gives factors 0.5 and about 0.667. The true filter argument smooths the result, and
     * try-with-resources closes the file even if compress fails.
     */
    public static void zoomImg(Bitmap bm, String dest,int newWidth , int newHeight, int fitness, int quality) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // The output is JPEG at the given quality whatever the extension of dest is.
            newbm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the URL to the app update observer; the script gets no result.
     */
    private void appUpdate(String url){
        Util.Trace("[Utils]......appUpdate="+"url="+url);
        AppUpdateObserver.getInstance().startAppUpdate(url);
    }

    /**
     * Removes the notification posted under this id; NotificationManager ignores an id that is not
     * showing.
     */
    private void clearNotificationById(int id){
        Util.Trace("[Utils]......clearNotificationById="+"id="+id);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    private void clearAllNotification(){
        Util.Trace("[Utils]......clearAllNotification="+"id=");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Always returns true, and execute ignores the value and reports OK.
     */
    private boolean setNotificationById(int nID, String showTitle, String showContent , String eventString){
        boolean result = false;
        Intent intent = new Intent(RECEIVER_SetNotificationById);
        intent.putExtra("eventStr", eventString);
        // nID doubles as the request code, so each notification id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the eventStr extra when an id is reused, and newer Android
        // releases require an explicit mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pIntent = PendingIntent.getBroadcast(VenusApplication.getInstance().getApplicationContext(), nID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Resources are looked up by name at runtime and a missing name gives 0, so the drawable,
        // layout and view ids must exist under these exact names in the app package.
        int notification_icon_Id = mContext.getResources().getIdentifier("notification","drawable",mContext.getPackageName());
        Notification m_notification = new Notification(notification_icon_Id, showTitle, System.currentTimeMillis());
        m_notification.contentIntent = pIntent;

        //刚创建一个Notification其flags为0；
        int notifiLayoutId = mContext.getResources().getIdentifier("notification_view","layout",mContext.getPackageName());
        m_notification.contentView = new RemoteViews(VenusApplication.getInstance().getPackageName(), notifiLayoutId);

        //设置默认的灯光和声音
        m_notification.defaults = Notification.DEFAULT_LIGHTS;
        m_notification.defaults |= Notification.DEFAULT_SOUND;

        m_notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除通知

        // The time shown is when the notification was built, in 24-hour HH:mm form using the
        // default locale and zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String strTime = formatter.format(new Date());
        int notification_Time_Id = mContext.getResources().getIdentifier("notification_Time","id",mContext.getPackageName());
        m_notification.contentView.setTextViewText(notification_Time_Id, strTime);

        int notification_title_Id = mContext.getResources().getIdentifier("notification_title","id",mContext.getPackageName());
        m_notification.contentView.setTextViewText(notification_title_Id, showTitle);

        int notification_text_Id = mContext.getResources().getIdentifier("notification_text","id",mContext.getPackageName());
        m_notification.contentView.setTextViewText(notification_text_Id, showContent);

        m_notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The manager is fetched once from the application and cached in a static field; notify
        // with an id already showing replaces that notification instead of adding another.
        if (m_NotificationManager == null) {
            m_NotificationManager = (NotificationManager) VenusApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        m_NotificationManager.notify(nID, m_notification);

        result = true;
        return result;
    }



}
