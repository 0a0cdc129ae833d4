/*
 * Tests Ydext's static methods against a fresh Robolectric GameActivity for each test, with the
 * log cleared after startup. Calls sent back to Haxe are observed as log lines under the
 * "HaxeObject" tag through sent. The download helper drives DownloadManager's shadow through
 * queueing, a status change and the completion broadcast, which the receiver then handles. The
 * image tests serve real bytes from a local HttpServer.
 */
package org.velritor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.velritor.lime.GameActivity;
import org.velritor.lime.HaxeObject;

@RunWith(RobolectricTestRunner.class)
public class YdextTest {

	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	/**
	 * One callback object per test instance, passed to every method that answers asynchronously.
	 */
	private final HaxeObject haxe = new HaxeObject();

	@Before
	public void startHost() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// Startup writes log lines too, so they are cleared to keep them from satisfying sent.
		ShadowLog.clear();
	}

	/**
	 * Package-private so tests elsewhere in the package can use it; the whole call text, such as
	 * "onCheckPermission(true)", must match.
	 */
	static boolean sent(String call) {
		return ShadowLog.getLogsForTag("HaxeObject").stream().anyMatch(log -> log.msg.equals(call));
	}

	/**
	 * Grants the two permissions that checkPermission requests, which checkPermission needs before
	 * it returns true and which the download helper grants first.
	 */
	private void grant() {
		shadowOf(activity.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	@Test
	public void startAndHideStatusBarMakeTheWindowFullscreenAndDestroyStopsListening() {
		int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		assertEquals(fullscreen, activity.getWindow().getAttributes().flags & fullscreen);
		assertEquals(activity, Ydext.getMainActivity());
		activity.getWindow().clearFlags(fullscreen);
		Ydext.hideStatusBar();
		assertEquals(fullscreen, activity.getWindow().getAttributes().flags & fullscreen);

		// A running download is started only so that the completion receiver gets registered; the
		// destroy below must unregister it.
		download("game", DownloadManager.STATUS_RUNNING);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(done));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(done));
	}

	@Test
	public void deviceAndAppFigures() {
		assertEquals(Build.MODEL, Ydext.getDeviceModel());
		assertEquals(Build.BRAND, Ydext.getBrand());
		assertEquals(Build.VERSION.RELEASE, Ydext.getOSVersion());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), Ydext.getSDKVersion());
		assertEquals("1.0", Ydext.getAppVersion());
		assertEquals("org.velritor", Ydext.getPackageName());
		// The returned id is not checked; the test only needs the hardware-acceleration line that
		// the call logs.
		Ydext.getDeviceId();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("mainView.isHardwareAccelerated:")));
	}

	@Test
	public void screenFigures() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// A delta of 0 requires the float to equal the display metric exactly.
		assertEquals(metrics.density, Ydext.getDensity(), 0);
		assertEquals(metrics.densityDpi, Ydext.getDPI());
		assertEquals(metrics.scaledDensity, Ydext.getScaledDensity(), 0);
		assertEquals(metrics.widthPixels, Ydext.getWidthPixels());
		assertEquals(metrics.heightPixels, Ydext.getHeightPixels());
		assertEquals(metrics.xdpi, Ydext.getXdpi(), 0);
		assertEquals(metrics.ydpi, Ydext.getYdpi(), 0);
	}

	@Test
	public void cleanCacheDeletesTheCachedFiles() throws Exception {
		assertTrue(new File(activity.getCacheDir(), "a.tmp").createNewFile());
		assertTrue(new File(activity.getCacheDir(), "b.tmp").createNewFile());
		Ydext.cleanCache();
		// listFiles returns an empty array here, not null, so the cache directory itself survives
		// and only its contents go.
		assertEquals(0, activity.getCacheDir().listFiles().length);
	}

	@Test
	public void checkPermissionAsksForStorageAndCameraUntilBothAreGranted() {
		assertFalse(Ydext.checkPermissionHO(haxe));
		// The answer to Haxe is posted to the main thread, so the looper is idled before it is
		// looked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent("onCheckPermission(false)"));
		assertEquals("请开启 储存权限。", ShadowToast.getTextOfLatestToast());
		List<String> asked = List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// The order counts: storage is asked for before camera.
		assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked);

		grant();
		ShadowLog.clear();
		assertTrue(Ydext.checkPermission());
		assertTrue(sent("onCheckPermission(true)"));
	}

	@Test
	public void permissionResultReachesHaxe() {
		Ydext.checkPermissionHO(haxe);
		ShadowLog.clear();
		// Request code 1 is the permission request: RESULT_OK sends true and RESULT_CANCELED sends
		// false.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(sent("onCheckPermission(true)"));
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(sent("onCheckPermission(false)"));
		ShadowLog.clear();
		int granted = PackageManager.PERMISSION_GRANTED;
		// The direct permission callback with every result granted also reaches Haxe as true.
		activity.onRequestPermissionsResult(1, new String[] {"storage", "camera"}, new int[] {granted, granted});
		assertTrue(sent("onCheckPermission(true)"));
	}

	/** Starts a download as Haxe does and completes it with the given status. */
	private DownloadManager.Request download(String name, int status) {
		grant();
		// Storage is reported as mounted before StartDownload runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Robolectric numbers downloads from 0, which Ydext reads as none; Android starts at 1.
		manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/other")));
		Ydext.StartDownload("Update", "http://localhost/" + name + ".apk", name, haxe);
		// Runs whatever StartDownload posted, including the toast checked in
		// finishedDownloadOpensTheInstaller.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager.Request request = shadowOf(manager).getRequest(1);
		shadowOf(request).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		// Lets the completion receiver handle the broadcast before the caller inspects toasts,
		// logs and started activities.
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	@Test
	public void finishedDownloadOpensTheInstaller() {
		DownloadManager.Request request = download("game", DownloadManager.STATUS_SUCCESSFUL);
		// The destination Uri is built from the name argument, so "game" ends as
		// Download/game.apk.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/game.apk"));
		assertEquals("开始下载，请耐心等待", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("apkDownLoaded(true)"));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith("/Download/game.apk"));
		Ydext.installApk();
		// installApk opens the same file that the completed download handed to the installer.
		assertEquals(installer.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void failedDownloadTellsHaxe() {
		download("broken", DownloadManager.STATUS_FAILED);
		assertTrue(sent("apkDownLoaded(false)"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// A failed download starts no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loadImgSendsTheBodyAsBase64() throws Exception {
		// The zero and 0xff bytes check that binary content passes through the Base64 encoding
		// unchanged.
		byte[] body = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/img.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			String b64 = Base64.encodeToString(body, Base64.NO_WRAP);
			assertEquals(b64, Ydext.loadImg(base + "/img.png"));
			// The server has no context for this path and answers 404, for which loadImg returns
			// null.
			assertNull(Ydext.loadImg(base + "/missing.png"));
			Ydext.loadImgAsync(base + "/img.png", haxe);
			// Polls every 50 ms, for at most 5 seconds, until the background thread has sent its
			// call.
			for (int i = 0; i < 100 && !sent("onLoadImgJNI(" + b64 + ")"); i++) {
				Thread.sleep(50);
			}
			assertTrue(sent("onLoadImgJNI(" + b64 + ")"));
		} finally {
			// Stops the server even when an assertion fails, so no listener outlives the test.
			server.stop(0);
		}
	}

	@Test
	public void hrefGoOpensTheBrowser() {
		Ydext.hrefGo("https://localhost/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("https://localhost/page", intent.getDataString());
	}
}
