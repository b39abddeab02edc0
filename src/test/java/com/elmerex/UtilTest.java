/*
 * Exercises the Util module's actions through the Lua bridge under Robolectric, one test per
 * feature: pickers, storage, intents, screen and status bar, images, notifications, timers,
 * volume, content pickers, zip, app update and permissions. util packs its varargs into a JSON
 * array. Some actions return a JSON answer whose message msg extracts, while asynchronous ones
 * report through nativeAsyncRet, which await finds in the engine call log. Engine events are
 * checked as recorded strings such as nativesendevent[280, 8, 4], usually through last. Android
 * state is faked with Robolectric shadows and a local HTTP server for the update download.
 */
package com.elmerex;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.elmerex.activity.NativePlayerActivity;
import com.elmerex.video.PermissionManager;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;
import com.elmerex.video.appupdate.AppUpdateObserver;
import com.seltelio.warmmall.R;
import com.sun.net.httpserver.HttpServer;


import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class UtilTest extends AppTest {
	private static final String STORAGE = PermissionManager.STORAGE;

	/**
	 * The callback id may be null. Arguments keep their JSON types, so util("startSystemTimer",
	 * null, "3", "2") sends ["3","2"] while ints go as numbers.
	 */
	private static String util(String action, String cb, Object... args) {
		return lua("Util", action, new JSONArray(Arrays.asList(args)).toString(), cb);
	}

	/**
	 * getString throws when there is no message field, so an answer of the wrong shape fails the
	 * test.
	 */
	private static String msg(String json) throws Exception {
		return new JSONObject(json).getString("message");
	}

	/**
	 * With no recorded call, get(-1) throws IndexOutOfBoundsException.
	 */
	private static String last() {
		List<String> calls = engine();
		return calls.get(calls.size() - 1);
	}

	/** The message of the latest nativeAsyncRet to cb, waited for. */
	private static String await(String cb) throws Exception {
		// Records take the form name[arg, arg], so the JSON argument starts right after this
		// prefix.
		String head = "nativeAsyncRet[" + cb + ", ";
		String call = poll(() -> {
			List<String> calls = engine();
			// Searching from the newest record back means that, after several answers to one id,
			// the latest one is used.
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (calls.get(i).startsWith(head)) {
					return calls.get(i);
				}
			}
			return null;
		});
		// Strips the prefix and the closing bracket: nativeAsyncRet[cbD, {...}] leaves {...},
		// whose message is returned.
		return msg(call.substring(head.length(), call.length() - 1));
	}

	@Test
	public void datePickerAndTimePickerAnswerTheListenCallback() throws Exception {
		// Both pickers answer the id registered here; getDate and getTime themselves pass a null
		// callback.
		util("setDateOrTimeListen", "cbD");
		util("getDate", null);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2024, 0, 5 reports as "2024-1-5", without zero
		// padding.
		date.updateDate(2024, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2024-1-5", await("cbD"));
		util("getTime", null);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Time is also unpadded: 9:05 reports as "9:5".
		time.updateTime(9, 5);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		assertEquals("9:5", await("cbD"));
	}

	@Test
	public void storageSizeInMegabytes() throws Exception {
		File dir = activity.getFilesDir();
		// With the shadow's 4096-byte blocks, 1024 blocks make 4 MB in total and 512 available
		// blocks make 2 MB. Flag 1 reports the total, flag 0 the smaller figure, and a path
		// without stats reports 0.
		ShadowStatFs.registerStats(dir, 1024, 600, 512);
		assertEquals("2", msg(util("getStorageSize", null, dir.getPath(), 0)));
		assertEquals("4", msg(util("getStorageSize", null, dir.getPath(), 1)));
		assertEquals("0", msg(util("getStorageSize", null, dir + "/none", 1)));
	}

	@Test
	public void appRecommendAndBaiduNavigationStartTheirUris() {
		util("appRecommend", null, "http://example.com/app");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/app", view.getDataString());
		// The destination goes into the query parameter of a baidumap navi URI.
		util("goNavigationByBaiduUriSdk", null, "Beijing");
		assertEquals("baidumap://map/navi?query=Beijing", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void existsTellsWhetherWeChatIsInstalled() throws Exception {
		// Only the package com.tencent.mm is looked for.
		assertEquals("false", msg(util("exists", null)));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wx);
		assertEquals("true", msg(util("exists", null)));
	}

	@Test
	public void statusBarTogglesFullscreenAndRelaysAtTheRenderSize() throws Exception {
		int w = Integer.parseInt(msg(util("getRealScreenWidth", null)));
		int h = Integer.parseInt(msg(util("getRealScreenHeight", null)));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, w);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, h);
		// A 1x1 size first, so the size check below proves that addStatusBar resized the view.
		activity.venusView.setLayoutParams(new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		// addStatusBar returns null, clears FLAG_FULLSCREEN and sizes the render view to the real
		// screen.
		assertNull(util("addStatusBar", null));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup.LayoutParams p = activity.venusView.getLayoutParams();
		assertEquals(w + "x" + h, p.width + "x" + p.height);
		util("clearStatusBar", null);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void checkX86FollowsTheAbi() throws Exception {
		// An x86_64 ABI reports 1, and an ARM-only list reports 0.
		ShadowBuild.setSupportedAbis(new String[] { "x86_64" });
		assertEquals("1", msg(util("checkX86", null)));
		ShadowBuild.setSupportedAbis(new String[] { "arm64-v8a", "armeabi-v7a" });
		assertEquals("0", msg(util("checkX86", null)));
	}

	@Test
	public void scaleImageWritesAJpegAtTheGivenSize() throws Exception {
		File src = new File(activity.getFilesDir(), "s.png"), dest = new File(activity.getFilesDir(), "d.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Arguments are source, destination, width 20 and height 10; the last two values are not
		// checked here.
		util("scaleImageAsJpgByNative", null, src.getPath(), dest.getPath(), 20, 10, 0, 80);
		Bitmap scaled = BitmapFactory.decodeFile(dest.getPath());
		assertEquals("20x10", scaled.getWidth() + "x" + scaled.getHeight());
		// FF D8 is the JPEG start-of-image marker, so the output is JPEG despite its .png name.
		byte[] head = Arrays.copyOf(Files.readAllBytes(dest.toPath()), 2);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
	}

	@Test
	public void notificationClickReachesTheEngineOrWaitsForTheNextStart() throws Exception {
		ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// Setting id 7 twice replaces the first notification, so the click must carry ev7, not
		// ev0.
		util("setNotificationById", null, "7", "T0", "X0", "ev0");
		util("setNotificationById", null, "7", "T7", "X7", "ev7");
		util("setNotificationById", null, "8", "T8", "X8", "ev8");
		Notification n7 = nm.getNotification(7), n8 = nm.getNotification(8);
		assertEquals(R.drawable.notification, n7.icon);
		assertEquals(R.layout.notification_view, n7.contentView.getLayoutId());
		// While the activity is alive, the click reaches the engine as event 26 with the text once
		// the main looper runs.
		n7.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals("nativesendeventstring[26, ev7]", last());
		util("clearNotificationById", null, "7");
		assertNull(nm.getNotification(7));
		assertNotNull(nm.getNotification(8));
		// After destroy, the click can't reach the engine: ev8 is written to
		// SetNotificationById.txt and a new VenusActivity start is issued instead.
		controller.pause().stop().destroy();
		// Earlier starts are cleared, so the next one read is the start caused by the click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		n8.contentIntent.send();
		ShadowLooper.idleMainLooper();
		File file = new File(VenusApplication.appAbsPath, "SetNotificationById.txt");
		assertEquals("ev8", new String(Files.readAllBytes(file.toPath())));
		assertFalse(engine().contains("nativesendeventstring[26, ev8]"));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VenusActivity.class.getName(), start.getComponent().getClassName());
		// Starting from that intent delivers the saved ev8 and deletes the file; activity is
		// replaced so later util calls reach the live one.
		controller = Robolectric.buildActivity(VenusActivity.class, start).setup();
		activity = controller.get();
		assertTrue(engine().contains("nativesendeventstring[26, ev8]"));
		assertFalse(file.exists());
		util("clearAllNotification", null);
		assertTrue(nm.getAllNotifications().isEmpty());
	}

	@Test
	public void realUserAgentIsTheWebViewDefault() throws Exception {
		String ua = msg(util("getRealUserAgent", null));
		assertFalse(ua.isEmpty());
		assertEquals(new WebView(activity).getSettings().getUserAgentString(), ua);
	}

	@Test
	public void systemTimerFiresTheLatestStartAfterItsDelay() throws Exception {
		ShadowLooper main = shadowOf(activity.getMainLooper());
		// The second value is the delay in seconds. Starting again drops the pending timer: 3
		// would fire at 2.0 s, but the restart at 1.9 s makes 4 fire between 3.8 and 4.0 s.
		util("startSystemTimer", null, "3", "2");
		main.idleFor(Duration.ofMillis(1900));
		util("startSystemTimer", null, "4", "2");
		main.idleFor(Duration.ofMillis(1900));
		assertFalse(engine().toString().contains("nativesendevent[280"));
		main.idleFor(Duration.ofMillis(200));
		assertEquals("nativesendevent[280, 8, 4]", last());
		assertFalse(engine().contains("nativesendevent[280, 8, 3]"));
		// past 2147483 s an int delay would overflow and fire at once
		util("startSystemTimer", null, "5", "3000000");
		// A day is far short of 3,000,000 s (about 34.7 days), so nothing may fire.
		main.idleFor(Duration.ofDays(1));
		assertFalse(engine().contains("nativesendevent[280, 8, 5]"));
	}

	@Test
	public void musicVolumeIsReadAndSet() throws Exception {
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The audio shadow keeps volumes, so a value set on the music stream is seen by the later
		// reads.
		shadowOf(am).setStreamMaxVolume(12);
		assertEquals("12", msg(util("getSystemMaxVolume", null)));
		util("setSystemCurrentVolume", null, "7");
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("7", msg(util("getSystemCurrentVolume", null)));
	}

	@Test
	public void pickedContactReachesTheEngine() {
		// The provider registered for the contacts authority answers the lookup of the picked
		// contact.
		Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
		util("pickSystemContact", null);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 105 marks the contact pick, and the result is fed back with that same
		// intent.
		assertEquals(105, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
		// The contact is sent as a JSON array of name and number objects under EVENT_PICK_CONTACT.
		assertEquals("nativesendeventstring[" + VenusActivity.EVENT_PICK_CONTACT + ", [{\"name\":\"Ann\",\"number\":\"13800138000\"}]]", last());
	}

	@Test
	public void pickedVideoPathReachesTheCallback() throws Exception {
		Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
		util("runSystemVideoPicker", "cbV", "");
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(106, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		assertEquals("video/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/9")));
		// The path is what the registered media provider gives for the picked URI, delivered to
		// cbV.
		assertEquals("/sdcard/DCIM/a.jpg", await("cbV"));
	}

	@Test
	public void nativePlayerStartsWithTheUrl() {
		util("goPlayUrlByNativePlayer", null, "http://h/v.mp4");
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(NativePlayerActivity.class.getName(), play.getComponent().getClassName());
		// Resolving proves the player activity is declared, not just named.
		assertNotNull(activity.getPackageManager().resolveActivity(play, 0));
		assertEquals("http://h/v.mp4", play.getStringExtra("mPlayUrl"));
	}

	@Test
	public void zipAndUnzipRoundTripAndFail() throws Exception {
		File dir = activity.getFilesDir(), a = new File(dir, "a.txt"), b = new File(dir, "b.txt");
		File zip = new File(dir, "z.zip"), out = new File(dir, "out");
		Files.write(a.toPath(), "aaa".getBytes());
		Files.write(b.toPath(), "bb".getBytes());
		// Inputs are separated by semicolons; a missing path among existing files still gives zip
		// ok.
		util("nativeZip", "cbZ", a + ";" + b + ";" + dir + "/none", zip.getPath());
		assertEquals("zip ok", await("cbZ"));
		util("nativeUnZip", "cbU", zip.getPath(), out.getPath());
		assertEquals("zip ok", await("cbU"));
		assertEquals("aaa", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
		assertEquals("bb", new String(Files.readAllBytes(new File(out, "b.txt").toPath())));
		// nothing to zip; an archive that can't be written; not a zip
		util("nativeZip", "cbZ1", dir + "/none", dir + "/z1.zip");
		// Each case uses its own callback id, because await takes the newest answer to an id and
		// an earlier zip ok would satisfy it at once.
		assertEquals("zip fail", await("cbZ1"));
		// Nothing to add leaves no archive behind.
		assertFalse(new File(dir, "z1.zip").exists());
		// The parent folder no does not exist, so the archive can't be created.
		util("nativeZip", "cbZ2", a.getPath(), dir + "/no/z2.zip");
		assertEquals("zip fail", await("cbZ2"));
		// a.txt is plain text, not a zip archive.
		util("nativeUnZip", "cbU1", a.getPath(), out.getPath());
		assertEquals("zip fail", await("cbU1"));
	}

	@Test
	public void appUpdateAsksForStorageThenDownloadsAndInstalls() throws Exception {
		byte[] apk = "APK".getBytes();
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/u.apk", x -> {
			x.sendResponseHeaders(200, apk.length);
			x.getResponseBody().write(apk);
			x.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/u.apk";
			// Without storage permission appUpdate returns null, keeps the URL, stores 3 under
			// paperExternStoragePermission and asks for storage with request code 6.
			setGranted(STORAGE, false);
			assertNull(util("appUpdate", null, url));
			assertEquals(url, AppUpdateObserver.mUrl);
			assertEquals(3, activity.mSharePrefs.getInt("paperExternStoragePermission", 0));
			PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
			assertEquals(6, ask.requestCode);
			assertArrayEquals(new String[] { STORAGE }, ask.requestedPermissions);
			setGranted(STORAGE, true);
			// Earlier starts are cleared, so the poll sees only the installer start.
			shadowOf(activity).clearNextStartedActivities();
			activity.onRequestPermissionsResult(6, ask.requestedPermissions, new int[] { PERMISSION_GRANTED });
			// The install start comes after the download, so it is polled for rather than read at
			// once.
			Intent install = poll(() -> shadowOf(activity).getNextStartedActivity());
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file named by the intent's data URI must hold exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void storagePermissionResultGoesToTheEngine() {
		// With storage granted, type 6 answers at once with 1537 and the name m1, without asking.
		util("requsetAndroidPermission", null, 6, "m1");
		assertEquals("nativeSendPermissionResult[1537, m1]", last());
		setGranted(STORAGE, false);
		util("requsetAndroidPermission", null, 6, "m2");
		PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
		assertEquals(6, ask.requestCode);
		assertArrayEquals(new String[] { STORAGE }, ask.requestedPermissions);
		// A denial sends 1536 and shows the permission tip toast.
		activity.onRequestPermissionsResult(6, ask.requestedPermissions, new int[] { PERMISSION_DENIED });
		assertEquals("nativeSendPermissionResult[1536, m2]", last());
		assertEquals(activity.getString(R.string.permission_granted_tips), ShadowToast.getTextOfLatestToast());
		setGranted(STORAGE, true);
		// A later grant for the same request sends 1537 with the same name m2.
		activity.onRequestPermissionsResult(6, ask.requestedPermissions, new int[] { PERMISSION_GRANTED });
		assertEquals("nativeSendPermissionResult[1537, m2]", last());
	}
}
