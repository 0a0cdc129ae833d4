/*
 * One Robolectric run that walks through the extension API in a fixed order, asserting nothing.
 * The GameActivity host is set up first, since later steps act on it, and permissions are granted
 * before the download step. print idles the main looper, reports the messages logged under the
 * "HaxeObject" tag, then clears the log, so each line shows only what its own step sent. Every
 * step shares the host's queue of started activities, so each step reads its intent right after
 * making it.
 */
package org.velritor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.velritor.extension.Umeng;
import org.velritor.extension.Ydext;
import org.velritor.extension.cameramic.CameraCapture;
import org.velritor.camera.CameraActivity;
import org.velritor.h5.CordovaWebViewPlus;
import org.velritor.lime.GameActivity;
import org.velritor.lime.HaxeObject;

/**
 * The example: starts the Lime host under Robolectric, calls each job as Haxe would, and prints
 * what it returned and what it sent back to Haxe. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Idling first lets callbacks that the last job posted to the main thread run before their log
     * lines are collected.
     */
    private static void print(String job, Object result) {
        shadowOf(Looper.getMainLooper()).idle();
        String sent = ShadowLog.getLogsForTag("HaxeObject").stream().map(log -> log.msg).collect(Collectors.joining(" "));
        ShadowLog.clear();
        System.out.println(job + " -> " + result + (sent.isEmpty() ? "" : "  sent: " + sent));
    }

    @Test
    public void run() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity host = controller.get();
        HaxeObject haxe = new HaxeObject();
        // Read before the first print, because print clears the log and the push agent writes its
        // lines while the host starts.
        String pushStart = ShadowLog.getLogsForTag("PushAgent").stream().map(log -> log.msg).collect(Collectors.joining(", "));
        // Masking with FLAG_FULLSCREEN prints that flag's value when onCreate set it and 0 when it
        // did not.
        print("fullscreen flag after onCreate", host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Ydext.hideStatusBar();
        print("device", Ydext.getBrand() + " " + Ydext.getDeviceModel() + ", Android " + Ydext.getOSVersion() + " (SDK " + Ydext.getSDKVersion() + ")");
        print("app", Ydext.getPackageName() + " " + Ydext.getAppVersion() + ", device id " + Ydext.getDeviceId());
        print("screen", Ydext.getWidthPixels() + "x" + Ydext.getHeightPixels() + " density " + Ydext.getDensity() + " dpi " + Ydext.getDPI()
                + " scaled " + Ydext.getScaledDensity() + " xdpi " + Ydext.getXdpi() + " ydpi " + Ydext.getYdpi());
        // Puts a file in the cache so cleanCache has something to delete; the following line
        // prints how many entries remain.
        new java.io.File(host.getCacheDir(), "old.tmp").createNewFile();
        Ydext.cleanCache();
        print("cleanCache, files left", host.getCacheDir().list().length);
        print("checkPermissionHO without permissions", Ydext.checkPermissionHO(haxe)
                + ", asked for " + String.join(" ", shadowOf(host).getLastRequestedPermission().requestedPermissions));
        // Empties the queue of started activities so later getNextStartedActivity calls see only
        // the intents started after this point.
        shadowOf(host).clearNextStartedActivities();
        // Request code 1 with RESULT_OK is what the host forwards as the permission answer; print
        // shows what it sent back.
        shadowOf(host).callOnActivityResult(1, Activity.RESULT_OK, null);
        print("onActivityResult(1, RESULT_OK)", "");
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        print("checkPermission with both granted", Ydext.checkPermission());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager downloads = host.getSystemService(DownloadManager.class);
        // The dummy request takes Robolectric's first id, 0, so the game download gets id 1, which
        // getRequest and the completion broadcast below both use.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/other"))); // Android numbers downloads from 1
        Ydext.StartDownload("Update", "http://localhost/game.apk", "game", haxe);
        DownloadManager.Request request = shadowOf(downloads).getRequest(1);
        print("StartDownload queued", shadowOf(request).getDestination());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries id 1 as a long, and only after the looper idles does the receiver
        // run and start the installer intent read on the next line.
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        print("download finished, installer opens", shadowOf(host).getNextStartedActivity().getData());
        Ydext.installApk();
        print("installApk opens", shadowOf(host).getNextStartedActivity().getData());

        // Port 0 lets the system choose a free port on the loopback interface, and the URL below
        // reads it back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/logo.png";
        print("loadImg", Ydext.loadImg(url));
        Ydext.loadImgAsync(url, haxe);
        // Polls every 50 ms, for at most 100 rounds or 5 seconds, until the background load has
        // logged its call back.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("HaxeObject").isEmpty(); i++) Thread.sleep(50);
        print("loadImgAsync", "");
        server.stop(0);
        Ydext.hrefGo("https://localhost/news");
        print("hrefGo", shadowOf(host).getNextStartedActivity());
        print("getMainActivity is the host", Ydext.getMainActivity() == host);

        print("push agent", Umeng.agent + " (" + pushStart + ")");
        // Pausing and resuming the host runs the page-end and page-start calls that UmengTest
        // checks against the analytics mock.
        controller.pause().resume();
        print("onPause, onResume", "page Umeng ended and started");
        HashMap<String, String> map = new HashMap<>();
        map.put("level", "3");
        print("onEvent / onEvent(map) / onEventValue", Umeng.onEvent("start") + " " + Umeng.onEvent("win", map) + " " + Umeng.onEventValue("score", map, 120));
        Umeng.setDebugMode(false);
        Umeng.openPushNotice();
        print("openPushNotice", ShadowLog.getLogsForTag("java.hx:").stream().map(log -> log.msg).collect(Collectors.joining(", ")));

        // A 400x300 picture with no EXIF orientation, picked with an 80x80 fixed box: the crop is
        // min(400, 300) by min(300, 400), so 300x300 at (50, 0), then scaled to 80x80.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picture = Uri.parse("content://media/external/images/7");
        shadowOf(host.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        CameraCapture.startCapture(haxe, 80, 80, true, "album");
        // Builds the CameraActivity from the intent that startCapture queued on the host; its
        // onCreate then queues the album picker read next.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        String sent = ShadowLog.getLogsForTag("HaxeObject").get(0).msg;
        // Strips the "onCaptureJNI(" prefix and the closing parenthesis from the logged call,
        // leaving the Base64 JPEG.
        byte[] captured = Base64.decode(sent.substring("onCaptureJNI(".length(), sent.length() - 1), Base64.NO_WRAP);
        Bitmap got = BitmapFactory.decodeByteArray(captured, 0, captured.length);
        // Cleared by hand because the capture was read directly rather than through print.
        ShadowLog.clear();
        print("startCapture(album) -> " + pick + "; picked 400x300", "onCaptureJNI got a " + got.getWidth() + "x" + got.getHeight() + " JPEG");

        Intent page = new Intent(host, CordovaWebViewPlus.class)
                .putExtra("CordovaExtension.EXTRA_FOLDER", "www").putExtra("CordovaExtension.EXTRA_URL", "index.html");
        CordovaWebViewPlus web = Robolectric.buildActivity(CordovaWebViewPlus.class, page).setup().get();
        // The activity's WebView is the first child of the content view, and the next line prints
        // the URL it last loaded.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        print("CordovaWebViewPlus loaded", shadowOf(view).getLastLoadedUrl());
    }
}
