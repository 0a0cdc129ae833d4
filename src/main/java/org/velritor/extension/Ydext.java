/*
 * Exposes device, display and package queries, cache clearing, URL opening, runtime permission
 * checks, image loading and an APK self-update to the host runtime as static calls. onCreate
 * stores the instance in the static ydext, and the instance-based paths (StartDownload,
 * getDeviceId, hrefGo) depend on it. The update path runs StartDownload, checkPermission, execute
 * and then downLoadFile, which enqueues a DownloadManager request and registers downLoadReceiver.
 * When the download completes, checkStatus reports the outcome through callback_apk_down and opens
 * the installer. Permission outcomes reach callback as "onCheckPermission", and loadImgAsync
 * returns images Base64-encoded from a worker thread.
 */
package org.velritor.extension;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velritor.lime.HaxeObject;

public class Ydext extends Extension {

	/**
	 * Assigned in onCreate. While it is null, StartDownload only logs a message, getDeviceId
	 * returns "", and hrefGo cannot delegate.
	 */
	private static Ydext ydext = null;
	private DownloadManager oDM;
	/**
	 * Id of the download being tracked; 0 means none. checkStatus returns false at once on 0, and
	 * the receiver resets the id to 0 after handling a completion.
	 */
	private long lDownloadId = 0;
	/**
	 * Tracks registration so the receiver is registered at most once by downLoadFile and onDestroy
	 * unregisters only while it is set.
	 */
	private boolean isRegReceiver = false;
	/**
	 * Receives call1("apkDownLoaded", true or false); replaced on every StartDownload.
	 */
	public static HaxeObject callback_apk_down;
	/**
	 * Path of the last APK that downloaded successfully, kept so installApk can reopen the
	 * installer later.
	 */
	public static String dlFileName;
	private static final int REQUEST_EXTERNAL_PERMISSION = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;
	/**
	 * Receives call1("onCheckPermission", granted); set by checkPermissionHO and read by every
	 * permission path.
	 */
	public static HaxeObject callback;
	private static final int THREAD_LOAD_BYTES = 4;

	/**
	 * Completion broadcasts for other downloads are ignored by matching the id extra against
	 * lDownloadId; a missing extra reads as 0, which checkStatus treats as no download.
	 */
	private BroadcastReceiver downLoadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(sAction)) {
				long lDownId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (lDownId == lDownloadId) {
					checkStatus();
					// Cleared after handling, so the next execute does not see this download as
					// still in progress.
					lDownloadId = 0;
				}
			}
		}
	};

	public static void hideStatusBar() {
		Log.i("Ydext.java.hx:", "hiding StatusBar");
		mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * When permissions are missing, checkPermission requests them and returns false, so no
	 * download starts on this call; the caller has to call again after the grant arrives through
	 * callback.
	 */
	public static void StartDownload(final String shwTitle,
			final String dlUrl, String apkname, HaxeObject obj) {
		callback_apk_down = obj;
		if (checkPermission()) {
			if (ydext != null) {
				Log.d("Ydext.java_hx:", "executing ... " + dlUrl);
				ydext.execute(shwTitle, dlUrl, apkname);
			} else {
				Log.d("Ydext.java_hx:", "do not has ydext");
			}
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getAppVersion() {
		PackageManager manager = mainContext.getPackageManager();
		String pname = mainContext.getPackageName();
		try {
			PackageInfo info = manager.getPackageInfo(pname, 0);
			return info.versionName;
		} catch (Exception e) {
			Log.i("java.hx", "packagename not found");
		}
		// An empty string means the package lookup threw.
		return "";
	}

	public static String getPackageName() {
		return mainContext.getPackageName();
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getSDKVersion() {
		return Build.VERSION.SDK;
	}

	public static void cleanCache() {
		File cacheFile = mainContext.getCacheDir();
		deleteFilesByDirectory(cacheFile);
	}

	/**
	 * Depth first: each subdirectory is emptied before delete is tried on it, because File.delete
	 * does not remove a non-empty directory. The directory passed in is emptied but kept, so
	 * cleanCache leaves the cache directory itself in place.
	 */
	private static void deleteFilesByDirectory(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] items = dir.listFiles();
			// listFiles returns null on an I/O error, so that case loops over nothing. A plain
			// file fails the isDirectory check in the recursive call and is then deleted by the
			// loop.
			for (File item : items != null ? items : new File[0]) {
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}

	public static float getDensity() {
		Log.d("Ydext.java_hx:",
				"density="
						+ mainContext.getResources().getDisplayMetrics().density);
		return mainContext.getResources().getDisplayMetrics().density;
	}

	public static int getDPI() {
		Log.d("Ydext.java_hx:",
				"densityDpi="
						+ mainContext.getResources().getDisplayMetrics().densityDpi);
		return mainContext.getResources().getDisplayMetrics().densityDpi;
	}

	public static float getScaledDensity() {
		Log.d("Ydext.java_hx:",
				"scaledDensity="
						+ mainContext.getResources().getDisplayMetrics().scaledDensity);
		return mainContext.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int getWidthPixels() {
		Log.d("Ydext.java_hx:",
				"widthPixels="
						+ mainContext.getResources().getDisplayMetrics().widthPixels);
		return mainContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels() {
		Log.d("Ydext.java_hx:",
				"heightPixels="
						+ mainContext.getResources().getDisplayMetrics().heightPixels);
		return mainContext.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getXdpi() {
		Log.d("Ydext.java_hx:",
				"xdpi=" + mainContext.getResources().getDisplayMetrics().xdpi);
		return mainContext.getResources().getDisplayMetrics().xdpi;
	}

	public static float getYdpi() {
		Log.d("Ydext.java_hx:",
				"ydpi=" + mainContext.getResources().getDisplayMetrics().ydpi);
		return mainContext.getResources().getDisplayMetrics().ydpi;
	}

	/**
	 * Returns "" when there is no instance. Otherwise it returns the telephony device id, which
	 * stays "" if reading it throws, and logs the line number, memory classes, free memory,
	 * low-memory state and hardware acceleration for diagnostics.
	 */
	public static String getDeviceId() {
		String deviceId = "";
		if (ydext == null) {
			return "";
		} else {
			TelephonyManager tm = (TelephonyManager) mainActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = tm.getDeviceId();
				Log.d("Ydext.java_hx:", "DEVICE_ID=" + deviceId);
				String line1 = tm.getLine1Number();
				Log.d("Ydext.java_hx", "linenum=" + line1);

			} catch (Exception e) {
				Log.d("YondorExt@Ydext", "err=" + e.getMessage());
			}

			ActivityManager mActivityManager = (ActivityManager) mainContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			int largeMemory = mActivityManager.getLargeMemoryClass();
			int curMemory = mActivityManager.getMemoryClass();
			ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(minfo);
			Log.i("Ydext.java_hx:", "LargeMemory:" + largeMemory + "m");
			Log.i("Ydext.java_hx:", "curMemory:" + curMemory + "m");
			// Shifting right by 10 divides bytes by 1024; for example, 2147483648 bytes logs as
			// 2097152k.
			Log.i("Ydext.java_hx:", "availMem:" + (minfo.availMem >> 10) + "k");
			Log.i("Ydext.java_hx:", "lowMemory:" + minfo.lowMemory);
			Log.i("Ydext.java_hx:", "system_low_value is " + minfo.threshold);
			Log.i("Ydext.java_hx:", "Typeface.DEFAULT:" + Typeface.DEFAULT);
			Log.i("Ydext.java_hx:", "mainView.isHardwareAccelerated:"
					+ mainView.isHardwareAccelerated());
		}
		return deviceId;
	}

	/**
	 * Enqueues a new download only when checkStatus finds none pending or running; otherwise the
	 * call does nothing. Always returns true, so results come only through callback_apk_down.
	 */
	public boolean execute(String shwTitle, String dlUrl, String apkname) {
		try {
			if (!checkStatus()) {
				lDownloadId = 0;
				downLoadFile(dlUrl, shwTitle, apkname);
				Toast.makeText(getActivity(), "开始下载，请耐心等待", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("Ydext.java_hx:", "download not started: " + e);
			// lDownloadId is still 0 only when the failure happened before enqueue returned an id,
			// so a download that did start is not reported as failed.
			if (lDownloadId == 0 && callback_apk_down != null) {
				callback_apk_down.call1("apkDownLoaded", false);
			}
		}
		return true;
	}

	/**
	 * Looks up lDownloadId in DownloadManager and acts on its status. A failure reports false and
	 * unregisters the receiver. A success unregisters, records the APK path, reports true and
	 * opens the installer. Any other status returns true, meaning still in progress. Returns false
	 * when no id is stored or no row matches. Needs oDM, which downLoadFile sets before any id is
	 * stored.
	 */
	private boolean checkStatus() {
		boolean bIsDownloading = false;
		if (lDownloadId == 0) {
			return bIsDownloading;
		}
		DownloadManager.Query oQuery = new DownloadManager.Query();
		oQuery.setFilterById(lDownloadId);
		Cursor oCursor = oDM.query(oQuery);
		if (oCursor.moveToFirst()) {
			int iStatus = oCursor.getInt(oCursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			Log.i("更新apk", "下载完成后获取下载包：（16失败，8成功）" + iStatus);
			switch (iStatus) {
			case DownloadManager.STATUS_FAILED:
				if (callback_apk_down != null) {
					callback_apk_down.call1("apkDownLoaded", false);
				}
				Toast.makeText(getActivity(), "下载失败", 3000).show();
				try {
					// unregisterReceiver throws IllegalArgumentException when the receiver is not
					// registered; it is swallowed so a repeated check does not crash.
					getActivity().getBaseContext().unregisterReceiver(downLoadReceiver);
				} catch (IllegalArgumentException e) {
				}
				isRegReceiver = false;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// download finished: stop listening and open the installer
				Log.i("BroadcastReceiver@checkStatus@checkStatus", "获取下载包成功!");
				try {
					Log.i("BroadcastReceiver@checkStatus@checkStatus", "关闭广播!");
					getActivity().getBaseContext().unregisterReceiver(downLoadReceiver);
				} catch (IllegalArgumentException e) {
				}
				isRegReceiver = false;
				int fileUriIdx = oCursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				Log.i("fileUriIdx队列地址", "：" + fileUriIdx);
				String fileUri = oCursor.getString(fileUriIdx);
				Log.i("fileUri地址", "：" + fileUri);
				String fileName = null;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					if (fileUri != null) {
						fileName = Uri.parse(fileUri).getPath();
						Log.i("fileName地址", "：" + fileName);
					}
				} else {
					int fileNameIdx = oCursor
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					Log.i("fileNameIdx地址", "：" + fileNameIdx);
					fileName = oCursor.getString(fileNameIdx);

					Log.i("fileName地址", "：" + fileName);
				}
				// A successful row without a usable path is reported to the caller as a failure.
				if (fileName != null) {
					Log.i("打开安装界面，", "安装包Uri：fileName" + fileName);
					dlFileName = fileName;
					if (callback_apk_down != null) {
						Log.i("回调", "callback_apk_down " + callback_apk_down);
						callback_apk_down.call1("apkDownLoaded", true);
					}
					Intent oIntent = new Intent();
					oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					oIntent.setAction(Intent.ACTION_VIEW);
					oIntent.setDataAndType(Uri.fromFile(new File(fileName)),
							"application/vnd.android.package-archive");
					getActivity().startActivity(oIntent);
				} else {
					if (callback_apk_down != null) {
						callback_apk_down.call1("apkDownLoaded", false);
					}
				}
				break;
			default:
				// pending, running or paused: still in progress
				bIsDownloading = true;
				break;
			}
		}
		oCursor.close();
		return bIsDownloading;
	}

	/**
	 * Reopens the installer for the last downloaded APK; does nothing until a download has
	 * succeeded.
	 */
	public static void installApk() {
		if (dlFileName != null && !dlFileName.isEmpty()) {
			Intent oIntent = new Intent();
			oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oIntent.setAction(Intent.ACTION_VIEW);
			oIntent.setDataAndType(Uri.fromFile(new File(dlFileName)),
					"application/vnd.android.package-archive");
			mainActivity.startActivity(oIntent);
		}
	}

	/**
	 * Builds a request limited to mobile or Wi-Fi, without roaming, with a notification that stays
	 * after completion and the APK MIME type. It then stores the new id and registers the
	 * completion receiver once. Does nothing when mainActivity is null.
	 */
	private void downLoadFile(String sUrl, String shwTitle, String apkname) {

		if (mainActivity != null) {
			Uri oUrl = Uri.parse(sUrl);
			DownloadManager.Request oReq = new DownloadManager.Request(oUrl);
			oReq.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			oReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			oReq.setAllowedOverRoaming(false);
			oReq.setMimeType("application/vnd.android.package-archive");
			oReq.setVisibleInDownloadsUi(true);
			oReq.setTitle(shwTitle);

			// Obtained lazily on the first download and kept, because checkStatus queries through
			// it.
			if (oDM == null) {
				oDM = (DownloadManager) getActivity().getSystemService(
						Context.DOWNLOAD_SERVICE);

			}
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);

			// The destination is set to Downloads/<apkname>.apk in public external storage only
			// when that storage is mounted; otherwise DownloadManager picks its default location.
			if (sdCardExist) {
				oReq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkname+".apk");
			}
			// The id is stored before the receiver is registered so that the completion broadcast
			// can be matched to it.
			lDownloadId = oDM.enqueue(oReq);
			if (!isRegReceiver) {
				getActivity().registerReceiver(downLoadReceiver,
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				isRegReceiver = true;
			} 
		}
	}

	private Activity getActivity() {
		return mainActivity;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("java.hx:", "@Ydext onActivityResult requestCode : "
				+ requestCode);
		// Only this request code is forwarded; the result code is mapped to a boolean for
		// callback.
		if (requestCode == REQUEST_EXTERNAL_PERMISSION) {
			if (resultCode == Activity.RESULT_OK) {
				Log.i("java.hx:", "权限请求通过了");
				if (callback != null) {
					callback.call1("onCheckPermission", true);
				}
			} else {
				Log.i("java.hx:", "权限请求无法通过");
				if (callback != null) {
					callback.call1("onCheckPermission", false);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_PERMISSION && callback != null) {
			// An empty result array counts as denied; otherwise every entry must be
			// PERMISSION_GRANTED, so [GRANTED, DENIED] gives false.
			boolean granted = grantResults.length > 0;
			for (int grant : grantResults) {
				granted = granted && grant == PackageManager.PERMISSION_GRANTED;
			}
			callback.call1("onCheckPermission", granted);
		}
		return true;
	}

	/**
	 * loadImg runs on a new thread, so callBack is invoked on that worker thread with the Base64
	 * string, or with null on any failure.
	 */
	public static void loadImgAsync(final String url, final HaxeObject callBack) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String b64 = loadImg(url);
				if (callBack != null) {
					callBack.call1("onLoadImgJNI", b64);
				}
			}
		});
		thread.start();
	}

	/**
	 * Sends a GET with a 5-second connect timeout and reads the whole body into memory in 1 KiB
	 * chunks. It returns the bytes as a single Base64 line (NO_WRAP), so a 3-byte body gives 4
	 * characters. Any exception returns null, and the connection is disconnected in every case.
	 */
	public static String loadImg(String u) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(u);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			InputStream inStream = conn.getInputStream(); // 通过输入流获得图片数据
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			Log.i("java.hx:", "Load url success: " + u);
			byte[] buff = outStream.toByteArray();
			return Base64.encodeToString(buff, Base64.NO_WRAP);
		} catch (Exception err) {
			Log.i("java.hx:", "Load url error : " + err.getStackTrace());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before any static helper that goes through ydext.
		ydext = this;
		mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onDestroy() {
		if (isRegReceiver) {
			try {
				getActivity().getBaseContext().unregisterReceiver(downLoadReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	/**
	 * Delegates to the instance, so it needs onCreate to have run.
	 */
	public static void hrefGo(String adUrl) {
		ydext._hrefGo(adUrl);
	}

	/**
	 * Opens adUrl in whatever app handles a browsable VIEW intent for it, such as a browser for an
	 * http link.
	 */
	public void _hrefGo(String adUrl) {
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_VIEW);
		mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setData(Uri.parse(adUrl));
		getActivity().startActivity(mIntent);
	}

	/**
	 * Stores ho first so that both the immediate answer and any later grant result reach it.
	 */
	public static boolean checkPermissionHO(HaxeObject ho) {
		callback = ho;
		return checkPermission();
	}

	/**
	 * On API 22 and above, missing storage or camera permission triggers a request and reports
	 * false at once; the final answer arrives later through onRequestPermissionsResult. Below API
	 * 22, or when both permissions are held, it reports true. The callback can therefore get false
	 * now and true later.
	 */
	public static boolean checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Log.i("Ydext.hx:", "@检查新版权限");
			if (!requestPermissions(mainActivity)) {
				if (callback != null) {
					callback.call1("onCheckPermission", false);
				}
				return false;
			}
		}
		if (callback != null) {
			callback.call1("onCheckPermission", true);
		}
		return true;
	}

	/**
	 * Returns true only when both WRITE_EXTERNAL_STORAGE and CAMERA are already granted. Otherwise
	 * it shows a toast and requests both under REQUEST_EXTERNAL_PERMISSION, returning false; both
	 * rationale branches behave the same.
	 */
	private static boolean requestPermissions(final Activity activity) {
		boolean has = true;
		Log.i("CameraActivity.java.hx:", "requestCameraPermission try");
		Log.i("CameraActivity.java.hx:", "读写储存权限 ："
				+ (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
		Log.i("CameraActivity.java.hx:", "启动相机权限 ："
				+ (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED));
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Log.e("CameraActivity.java.hx:", "尝试获取储存以及相机权限");
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					activity, Manifest.permission.CAMERA)) {
				showToast("请开启 储存权限。");
				ActivityCompat
						.requestPermissions(
								activity,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA },
								REQUEST_EXTERNAL_PERMISSION);
				has = false;
			} else {
				showToast("请开启 储存权限。");
				ActivityCompat
						.requestPermissions(
								activity,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA },
								REQUEST_EXTERNAL_PERMISSION);
				has = false;
			}
		}
		return has;
	}

	/**
	 * Posts the toast to the UI thread so that it can be called from any thread; skipped when
	 * there is no activity.
	 */
	private static void showToast(final String text) {
		final Activity activity = mainActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static Activity getMainActivity() {
		return mainActivity;
	}

}
