/*
 * Tests the capture flow: CameraCapture.startCapture stores its arguments in static fields and
 * starts CameraActivity on the host. The tests then build that activity from the queued intent and
 * answer the picker or camera it launched. The capture helper returns the messages logged under
 * the "HaxeObject" tag, and the picture helper decodes the Base64 JPEG inside the first one.
 * Worked sizes check both the centred crop and the fit-inside path, along with EXIF rotation of
 * album pictures.
 */
package org.velritor.extension.cameramic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.velritor.camera.CameraActivity;
import org.velritor.lime.GameActivity;
import org.velritor.lime.HaxeObject;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    private GameActivity host;
    private final HaxeObject haxe = new HaxeObject();

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLog.clear();
    }

    /** Runs the CameraActivity that startCapture started; the picker or camera answers with result. */
    private List<String> capture(int resultCode, Intent result) {
        // Takes the intent that startCapture queued on the host, so each test must call
        // startCapture right before calling this helper.
        Intent started = shadowOf(host).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        // Answers the intent that CameraActivity itself started, the picker or the camera, which
        // runs its onActivityResult.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), resultCode, result);
        // CameraActivity must have finished whatever the result, including cancel.
        assertTrue(camera.isFinishing());
        return ShadowLog.getLogsForTag("HaxeObject").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static Bitmap sent(List<String> calls) {
        String call = calls.get(0);
        // Strips "onCaptureJNI(" and the closing parenthesis; a call carrying null would fail to
        // decode here.
        byte[] jpeg = Base64.decode(call.substring("onCaptureJNI(".length(), call.length() - 1), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void startCaptureStartsTheCameraActivity() {
        CameraCapture.startCapture(haxe, 320, 240, true, "album");
        // peek leaves the intent in the queue so that the getNextStartedActivity call below can
        // still take it.
        Intent album = shadowOf(host).peekNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("album", album.getStringExtra("camera_type"));
        assertEquals("general", album.getStringExtra("contentType"));
        assertSame(haxe, CameraCapture.callback);
        assertEquals(320, CameraCapture.capWidth);
        assertEquals(240, CameraCapture.capHeight);
        assertTrue(CameraCapture.isAspectFix);
        CameraActivity picker = Robolectric.buildActivity(CameraActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The four-argument form puts no camera_type on the intent, so CameraActivity takes the
        // camera branch.
        CameraCapture.startCapture(haxe, 64, 48, false);
        Intent camera = shadowOf(host).peekNextStartedActivity();
        assertFalse(camera.hasExtra("camera_type"));
        assertEquals("general", camera.getStringExtra("contentType"));
        assertFalse(CameraCapture.isAspectFix);
        CameraActivity shooter = Robolectric.buildActivity(CameraActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(shooter).getNextStartedActivity().getAction());
    }

    @Test
    public void albumPictureIsTurnedUprightAndScaled() throws Exception {
        File file = new File(host.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 200x100 picture tagged ROTATE_90 becomes 100x200 once CameraActivity turns it
            // upright.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri uri = Uri.parse("content://media/external/images/1");

        for (boolean fix : new boolean[] {true, false}) {
            ShadowLog.clear();
            // A fresh stream is registered on each pass because CameraActivity reads the previous
            // one to its end.
            shadowOf(host.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
            CameraCapture.startCapture(haxe, 50, 50, fix, "album");
            Bitmap picture = sent(capture(Activity.RESULT_OK, new Intent().setData(uri)));
            assertEquals(90, Orientation.getSingle().take_picture_orientation);
            // The crop keeps the middle 100x100 and scales it to 50x50; fitting scales by min(0.5,
            // 0.25) = 0.25, giving 25x50.
            assertEquals(fix ? 50 : 25, picture.getWidth());
            assertEquals(50, picture.getHeight());
        }
    }

    @Test
    public void cameraPictureIsFittedInsideTheBox() {
        CameraCapture.startCapture(haxe, 20, 20, false);
        // The camera branch reads the "data" extra; 40x30 fitted into 20x20 scales by min(0.5,
        // 0.667) = 0.5, giving 20x15.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Bitmap picture = sent(capture(Activity.RESULT_OK, result));
        assertEquals(20, picture.getWidth());
        assertEquals(15, picture.getHeight());
    }

    @Test
    public void cancelledCaptureSendsNull() {
        CameraCapture.startCapture(haxe, 20, 20, false, "album");
        // A cancelled pick leads to exactly one call, with null as its argument.
        assertEquals(List.of("onCaptureJNI(null)"), capture(Activity.RESULT_CANCELED, null));
    }

    @Test
    public void setDegreeKeepsThePreviousAngle() {
        Orientation orientation = Orientation.getSingle();
        orientation.setDegree(Orientation.ORIENTATION_90);
        orientation.setDegree(Orientation.ORIENTATION_180);
        assertSame(orientation, Orientation.getSingle());
        // setDegree keeps the new angle and moves the one before it into old_Degree.
        assertEquals(180, orientation.degree);
        assertEquals(90, orientation.old_Degree);
    }
}
