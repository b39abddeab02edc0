/*
 * Checks the activity's device jobs (phone identifiers, calls, text messages, contacts, camera and
 * album) through Android's runtime permission flow under Robolectric. Each test takes the
 * permission away with setGranted so the job has to ask, answers the request itself through
 * answer, then checks what reached the engine or which activity was started. Request codes are
 * fixed per job: 1 IMSI, 2 IMEI, 3 camera, 4 call, 6 storage, 7 SMS, 10 contacts.
 */
package com.elmerex;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.elmerex.video.VenusActivity;
import com.seltelio.warmmall.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DeviceJobsTest extends AppTest {
	// Answers the last permission request (which must be perm with code) as the system would.
	private void answer(String perm, int code, boolean grant) {
		// The activity's request shows up as a started ACTION_REQUEST_PERMISSIONS intent. Reading
		// it here also consumes it, so the next getNextStartedActivity sees the job's own intent.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
		assertEquals(code, r.requestCode);
		assertArrayEquals(new String[] { perm }, r.requestedPermissions);
		setGranted(perm, grant);
		// Android's Activity answers any new permission request with empty arrays while this flag
		// is set, and only the system's own dispatch clears it. Calling onRequestPermissionsResult
		// directly leaves it set.
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // as the system's answer does
		activity.onRequestPermissionsResult(code, r.requestedPermissions, new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void machineInfoSendsImsiAndImeiAfterGrant() {
		ShadowTelephonyManager tm = shadowOf(activity.getSystemService(TelephonyManager.class));
		tm.setSubscriberId("460011234567890");
		tm.setDeviceId("861234567890123");
		setGranted(READ_PHONE_STATE, false);
		activity.javaGetMachineInfo(VenusActivity.EMachineInfo_IMSI);
		assertTrue(engine().isEmpty());
		answer(READ_PHONE_STATE, 1, true);
		// Taken away again so that the IMEI job asks anew, under code 2.
		setGranted(READ_PHONE_STATE, false);
		activity.javaGetMachineInfo(VenusActivity.EMachineInfo_IMEI);
		answer(READ_PHONE_STATE, 2, true);
		// Event 27 carries the subscriber id and 28 the device id, in the order asked.
		assertEquals(asList("nativesendeventstring[27, 460011234567890]", "nativesendeventstring[28, 861234567890123]"), engine());
	}

	@Test
	public void callStartsAfterGrant() {
		setGranted(CALL_PHONE, false);
		activity.callObserver.initCall("10086", 1, 1);
		answer(CALL_PHONE, 4, true);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:10086", i.getDataString());
	}

	@Test
	public void smsSentSilentlyAfterGrantElseBySmsApp() {
		setGranted(SEND_SMS, false);
		activity.javaSendSMS("10086", "hello", true);
		answer(SEND_SMS, 7, true);
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", p.getDestinationAddress());
		assertEquals("hello", p.getText());
		// With the silent flag false, the SMS app is opened with the number and text, and no
		// permission is asked.
		activity.javaSendSMS("10010", "hi", false);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:10010", i.getDataString());
		assertEquals("hi", i.getStringExtra("sms_body"));
	}

	@Test
	public void contactsSentAfterGrant() throws InterruptedException {
		Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
		setGranted(READ_CONTACTS, false);
		activity.getContactsAsync();
		answer(READ_CONTACTS, 10, true);
		// The contact list reaches the engine later than the grant, so poll keeps the looper
		// running until something is sent.
		poll(() -> engine().isEmpty() ? null : true);
		assertEquals(asList("nativesendeventstring[30, [{\"name\":\"Ann\",\"number\":\"13800138000\"}]]"), engine());
	}

	@Test
	public void cameraAsksCameraThenStorageAndSendsPhotoPath() {
		Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
		setGranted(CAMERA, false);
		setGranted(WRITE_EXTERNAL_STORAGE, false);
		activity.cameraObserver.runCamera();
		answer(CAMERA, 3, true);
		// The storage request comes only after the camera grant.
		answer(WRITE_EXTERNAL_STORAGE, 6, true);
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// Rows.call records the argument the activity passed to the media provider; that same path
		// is later sent as event 31.
		assertTrue(Rows.scanned.endsWith(".jpg"));
		shadowOf(activity).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals(asList("nativesendeventstring[31, " + Rows.scanned + "]"), engine());
	}

	@Test
	public void albumAsksStorageAndSendsPickedPath() {
		Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
		setGranted(WRITE_EXTERNAL_STORAGE, false);
		activity.cameraObserver.runAlbum(1);
		answer(WRITE_EXTERNAL_STORAGE, 6, true);
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, i.getAction());
		// A cancelled pick sends error=0. A picked content uri is looked up through Rows and sent
		// as its DATA column.
		shadowOf(activity).receiveResult(i, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(asList("nativesendeventstring[32, error=0]", "nativesendeventstring[32, /sdcard/DCIM/a.jpg]"), engine());
	}

	/**
	 * Runs one job with its permission denied, expects the tips toast, then grants the permission
	 * again. The runCamera case under code 6 relies on this: CAMERA is then held, so only storage
	 * is asked.
	 */
	private void deny(String perm, int code, Runnable action) {
		setGranted(perm, false);
		ShadowToast.reset();
		action.run();
		answer(perm, code, false);
		assertEquals(activity.getString(R.string.permission_granted_tips), ShadowToast.getTextOfLatestToast());
		setGranted(perm, true);
	}

	@Test
	public void denialSendsTypeWithZeroAndShowsTips() {
		deny(READ_PHONE_STATE, 1, () -> activity.javaGetMachineInfo(VenusActivity.EMachineInfo_IMSI));
		deny(READ_PHONE_STATE, 2, () -> activity.javaGetMachineInfo(VenusActivity.EMachineInfo_IMEI));
		deny(CAMERA, 3, activity.cameraObserver::runCamera);
		deny(CALL_PHONE, 4, () -> activity.callObserver.initCall("10086", 1, 1));
		deny(WRITE_EXTERNAL_STORAGE, 6, activity.cameraObserver::runCamera);
		deny(SEND_SMS, 7, () -> activity.javaSendSMS("10086", "hi", true));
		deny(READ_CONTACTS, 10, activity::getContactsAsync);
		// A request that ends with empty arrays, as an interrupted one does, also counts as a
		// denial of code 10.
		activity.onRequestPermissionsResult(10, new String[0], new int[0]); // interrupted
		// Each denial sends the request code times 256 with an empty string; for example,
		// contacts' 10 gives 2560.
		assertEquals(asList("nativeSendPermissionResult[256, ]", "nativeSendPermissionResult[512, ]",
				"nativeSendPermissionResult[768, ]", "nativeSendPermissionResult[1024, ]",
				"nativeSendPermissionResult[1536, ]", "nativeSendPermissionResult[1792, ]",
				"nativeSendPermissionResult[2560, ]", "nativeSendPermissionResult[2560, ]"), engine());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
