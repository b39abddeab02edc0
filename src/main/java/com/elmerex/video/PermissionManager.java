/*
 * Requests Android runtime permissions and routes the answers back into the app. The constructor
 * caches the package manager, package name, context and activity in static fields. On API 21 and
 * above it also looks up Activity.requestPermissions,
 * Activity.shouldShowRequestPermissionRationale and Context.checkSelfPermission by reflection. The
 * static methods depend on these fields, so an instance must be built before any of them is
 * called. requestPermission sends one permission with a request code, and
 * onRequestPermissionsResult switches on that code: a grant resumes the pending action through the
 * activity or its observers, while a denial reports a zero status to native code and shows a
 * toast.
 */
package com.elmerex.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.elmerex.video.appupdate.AppUpdateObserver;
import com.elmerex.video.luatojava.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    /**
     * Statics set by the constructor and read by every static method, so a later constructor call
     * replaces them for all callers at once.
     */
    private static PackageManager mPM;
    private static String mPackageName;
    private static Context mContext;
    private static VenusActivity mVa;

    /**
     * These stay null until the constructor runs on API 21 or higher, and also stay null if a
     * lookup throws; invoking a null Method throws NullPointerException, which
     * requestDetailPermission and shouldShowDialog catch.
     */
    public static Method mshouldShowRequestPermissionRationale;
    public static Method mCheckSelfPermission;
    public static Method mRequestPermissions;

    /**
     * Permission names passed to requestPermission; CAMEAR and STORAGE are also the keys checked
     * in the camera branch of onRequestPermissionsResult.
     */
    public static String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static String CAMEAR = Manifest.permission.CAMERA;
    public static String AUDIO = Manifest.permission.RECORD_AUDIO;
    public static String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String SMS = Manifest.permission.SEND_SMS;
    public static String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static String CONTACTS = Manifest.permission.READ_CONTACTS;

    /**
     * Request codes handed to requestPermission and read back as requestCode in
     * onRequestPermissionsResult, where each value selects one case of its switch.
     */
    public final static int RSPCODE_PERMISSION_IMSI = 1;
    public final static int RSPCODE_PERMISSION_IMEI = 2;
    public final static int RSPCODE_PERMISSION_CAMERA = 3;
    public final static int RSPCODE_PERMISSION_CALL = 4;
    public final static int RSPCODE_PERMISSION_AUDIO = 5;
    public final static int RSPCODE_PERMISSION_STORAGE = 6;
    public final static int RSPCODE_PERMISSION_SMS = 7;
    public final static int RSPCODE_PERMISSION_QRC = 8;
    public final static int RSPCODE_PERMISSION_LOCATION = 9;
    public final static int RSPCODE_PERMISSION_CONTACTS = 10;

    // 存储权限申请的来源类别
    public static final int RSPCODE_PERMISSION_ALBUM_STORAGE = 1;
    public static final int RSPCODE_PERMISSION_CAMERA_STORAGE = 2;
    public static final int RSPCODE_PERMISSION_APPUPDATE_STORAGE =3;
    public static final int RSPCODE_PERMISSION_FILECOPY_STORAGE =4;
    // 自定义的硬件权限，给页面回调的操作类别
    public final static int TYPE_ACTION_INFO_IMSI = 1;
    public final static int TYPE_ACTION_INFO_IMEI = 2;
    public final static int TYPE_ACTION_INFO_CAMERA = 3;
    public final static int TYPE_ACTION_INFO_CALL = 4;
    public final static int TYPE_ACTION_INFO_AUDIO = 5;
    public final static int TYPE_ACTION_INFO_STORAGE = 6;
    public final static int TYPE_ACTION_INFO_SMS = 7;
    public final static int TYPE_ACTION_INFO_QRC = 8;
    public final static int TYPE_ACTION_INFO_LOCATION = 9;
    public final static int TYPE_ACTION_INFO_CONTACTS = 10;


    /**
     * The package manager comes from VenusActivity.appActivity and the package name from
     * VenusActivity.appContext rather than from the context argument, so both must already be set;
     * context itself becomes the target of the reflective calls and of the toasts.
     */
    public PermissionManager(Context context, VenusActivity va) {
        Util.Trace("context===: "+context);
        mContext = context;
        mPM = VenusActivity.appActivity.getPackageManager();
        mPackageName = VenusActivity.appContext.getPackageName();
        mVa = va;

        // Below API 21 the lookups are skipped and the Method fields stay null, which is fine
        // because requestPermission never uses them on those versions.
        if (Util.GetSDK() >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // getDeclaredMethod only searches the named class; if a lookup throws
                // NoSuchMethodException, the error is logged and that field and every field looked
                // up after it stay null.
                mRequestPermissions = Activity.class.getDeclaredMethod("requestPermissions",
                        new Class[] {String[].class, int.class});
                mshouldShowRequestPermissionRationale = Activity.class.getDeclaredMethod(
                        "shouldShowRequestPermissionRationale", new Class[] {String.class});
                mCheckSelfPermission = Context.class.getDeclaredMethod("checkSelfPermission",
                        new Class[] {String.class});
            } catch (NoSuchMethodException e) {
                Util.Trace("error message: " +e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Below API 21 no request is made and only the toast from showReason appears; otherwise one
     * permission is requested, and resCode is the value that onRequestPermissionsResult later
     * switches on.
     */
    public static void requestPermission(String permission,int resCode) {
        // 判断sdk版本
        int version = Util.GetSDK();
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            showReason();
        } else
            requestDetailPermission(permission,resCode);
    }

    private static void requestDetailPermission(String permission,int resCode) {
        // 申请权限
        try {
            // requestPermissions is invoked on mContext, so mContext must be an Activity; any
            // failure, such as a null Method or a context of another type, is only logged and no
            // request is made.
            mRequestPermissions.invoke(mContext, new String[] { permission }, resCode);
        } catch (Exception e) {
            Util.Trace("exception: "+e.getMessage());
        }
    }

    /**
     * 提示用户手动授权
     */
    @SuppressWarnings("deprecation")
	private static void showReason() {
        // 提示用户到设置中授权
        Toast.makeText(mContext, VenusApplication.getInstance().getResString("permission_granted_tips"), Toast.LENGTH_LONG).show();
    }

    /**
     * 是否弹框提示用户自己选择
     *@return true 是;  false 否
     */
    private static boolean shouldShowDialog(String permission) {
        // Starts false and is returned unchanged when the reflective call throws, so a failed
        // lookup gives the same answer as "no rationale needed".
        boolean show = false;
        try {
        	Util.Trace("shouldShowDialog permission: "+permission);
            show = (Boolean)mshouldShowRequestPermissionRationale.invoke(mContext,
                                                                         permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * 检查权限是否被授权
     * @return true 已被授权; false 未被授权
     */
    public static boolean isGranted(String permission) {
        // Uses PackageManager.checkPermission for this package instead of the reflective
        // checkSelfPermission, so it works on every API level; it throws NullPointerException if
        // no instance has been built, because mPM is still null.
        boolean isGranted = true;
        Util.Trace("mPM==isGranted=: "+mPM);
        if (mPM.checkPermission(permission, mPackageName) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        Util.Trace(permission + " is granted?" + isGranted);
        return isGranted;
    }

    /**
     * 处理权限申请的结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
    	Util.Trace("onRequestPermissionsResul====requestCode===: "+requestCode);
        // requestCode is one of the RSPCODE_PERMISSION_ values 1 to 10. The storage source codes 1
        // to 4 reuse the same numbers but come from shared preferences, not from requestCode. An
        // interrupted request comes with empty arrays and counts as a denial.
        if (grantResults.length == 0) {
            grantResults = new int[] { PackageManager.PERMISSION_DENIED };
        }
        switch (requestCode) {
            case RSPCODE_PERMISSION_IMSI:
                // 请求IMSI权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("READ_PHONE_STATE permssion is granted.");
                    mVa.javaGetMachineInfo(VenusActivity.EMachineInfo_IMSI);
                } else {
                    Util.Trace("READ_PHONE_STATE permssion isn't granted.");
                    // A denial packs the action type with status 0 and sends an empty name; for
                    // example type 1 with status 0 tells native code that the IMSI request was
                    // refused.
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_IMSI, (short)(0)), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_IMEI:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("READ_PHONE_STATE permssion is granted.");
                    mVa.javaGetMachineInfo(VenusActivity.EMachineInfo_IMEI);
                } else {
                    Util.Trace("READ_PHONE_STATE permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_IMEI, (short)(0)), "");
                    showReason();
                }                       
                break;
            case RSPCODE_PERMISSION_CAMERA:
                Util.Trace("onRequestPermissionsResul====RSPCODE_PERMISSION_CAMERA===: ");
                // Both camera and storage start as granted, and the returned results then
                // overwrite them, so a permission that was not part of this request counts as
                // granted; a granted request for CAMERA alone therefore still runs the camera.
                Map<String,Integer> perms = new HashMap<String, Integer>();
                perms.put(CAMEAR,PackageManager.PERMISSION_GRANTED);
                perms.put(STORAGE,PackageManager.PERMISSION_GRANTED);
                // grantResults[i] is read for each entry of permissions, so the two arrays must
                // have the same length.
                for(int i =0 ;i < permissions.length; i++){
                    perms.put(permissions[i],grantResults[i]);
                }
                // Both keys were put in the map above, so get never returns null here and the
                // Integer unboxes safely for the comparison.
                if (perms.get(CAMEAR)== PackageManager.PERMISSION_GRANTED && perms.get(STORAGE)== PackageManager.PERMISSION_GRANTED){
                    Util.Trace("CAMERA And Storage permssion is granted.");
                    mVa.cameraObserver.runCamera();
                }else {
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_CAMERA, (short)(0)), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_CALL:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CALL permssion is granted.");
                    // Retries the call with the phone number, type and call value held by the call
                    // observer.
                    mVa.callObserver.initCall(mVa.callObserver.getPhoneNumber(), mVa.callObserver.getType(),mVa.callObserver.getCall());
                } else {
                    Util.Trace("CALL permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_CALL, (short)(0) ), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_AUDIO:
                // For AUDIO, QRC and LOCATION a grant only writes a log line; nothing pending is
                // resumed, and only a denial reaches native code.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("AUDIO permssion is granted.");
                } else {
                    Util.Trace("AUDIO permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_AUDIO, (short)(0) ), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("STORAGE permssion is granted.");
                    // The stored source decides what resumes after the grant. The default 0
                    // matches no case, so it does nothing.
                    int paperStoragePermission = VenusActivity.getInstance().mSharePrefs.getInt("paperExternStoragePermission", 0);
                    Util.Trace("paperStoragePermission = " +paperStoragePermission);
                    switch (paperStoragePermission)
                    {
                        case RSPCODE_PERMISSION_ALBUM_STORAGE:
                            // runAlbum is passed the source code itself as its argument.
                            mVa.cameraObserver.runAlbum(RSPCODE_PERMISSION_ALBUM_STORAGE);
                            break;
                        case RSPCODE_PERMISSION_CAMERA_STORAGE:
                            mVa.cameraObserver.runCamera();
                            break;
                        case RSPCODE_PERMISSION_APPUPDATE_STORAGE:
                            AppUpdateObserver.getInstance().startAppUpdate(AppUpdateObserver.mUrl);
                            break;
                        case RSPCODE_PERMISSION_FILECOPY_STORAGE:
                            Util.Trace("paperStoragePermission default==== ");
                            // File copy is the only source that reports on a grant: it sends
                            // status 1 here and status 0 on a denial, and passes
                            // Utils.mRequsetAndroidPermissionMethod where the other cases pass an
                            // empty name.
                            nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_STORAGE, (short)(1) ), Utils.mRequsetAndroidPermissionMethod);
                            break;
                    }
                } else {
                    Util.Trace("STORAGE permssion isn't granted.");
                    // The denial path reads the same preference: album, camera and app update each
                    // report storage status 0 with an empty name, while an unset value of 0
                    // reports nothing but still shows the toast.
                    int paperStoragePermission = VenusActivity.getInstance().mSharePrefs.getInt("paperExternStoragePermission", 0);
                    Util.Trace("paperStoragePermission =======isn't granted=== " +paperStoragePermission );
                    switch (paperStoragePermission)
                    {
                        case RSPCODE_PERMISSION_ALBUM_STORAGE:
                            nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_STORAGE, (short)(0)), "");
                            break;
                        case RSPCODE_PERMISSION_CAMERA_STORAGE:
                            nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_STORAGE, (short)(0)), "");
                            break;
                        case RSPCODE_PERMISSION_APPUPDATE_STORAGE:
                            nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_STORAGE, (short)(0)), "");
                            break;
                        case RSPCODE_PERMISSION_FILECOPY_STORAGE:
                            Util.Trace("paperStoragePermission default==== ");
                            nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_STORAGE, (short)(0) ), Utils.mRequsetAndroidPermissionMethod);
                            break;
                        default:
                            break;
                    }

                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_SMS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("SMS permssion is granted.");
                    // Sends the message with the address, content and silent flag held in
                    // VenusActivity's static fields.
                    mVa.javaSendSMS(VenusActivity.mAddress, VenusActivity.mContent, VenusActivity.isSilent);
                } else {
                    Util.Trace("SMS permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_SMS, (short)(0)), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_QRC:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CAMERA permssion is granted.");
                } else {
                    Util.Trace("CAMERA permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_QRC, (short)(0)), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("LOCATION permssion is granted.");
                } else {
                    Util.Trace("LOCATION permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_LOCATION, (short)(0)), "");
                    showReason();
                }
                break;
            case RSPCODE_PERMISSION_CONTACTS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.Trace("CONTACTS permssion is granted.");
                    // On a grant, starts the asynchronous read of the contacts.
                    mVa.getContactsAsync();
                } else {
                    Util.Trace("CONTACTS permssion isn't granted.");
                    nativeSendPermissionResult(Util.buildInt8((short)TYPE_ACTION_INFO_CONTACTS, (short)(0) ), "");
                    showReason();
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Implemented in native code. cmdID carries the action type and status packed by
	 * Util.buildInt8, and selfName is an extra string, empty in every call except the file-copy
	 * case.
	 */
	public static native void nativeSendPermissionResult(int cmdID, String selfName);
}
