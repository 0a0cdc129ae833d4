/*
 * Turns a camera shot or an album pick into a Base64 JPEG for the caller that started it. onCreate
 * launches the picker or the camera once, and onActivityResult takes the answer through read,
 * which decodes it and turns it upright, then through scale, which crops or fits it to the size
 * held in CameraCapture's static fields. The result goes to the static CameraCapture.callback, and
 * the activity finishes whatever happened. Along the way, read writes the angle it found into the
 * Orientation singleton.
 */
package org.velritor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.velritor.extension.cameramic.CameraCapture;
import org.velritor.extension.cameramic.Orientation;

/**
 * Takes a picture with the camera, or picks one from the album when camera_type is "album",
 * turns it upright, scales it to CameraCapture's size and sends its Base64 JPEG to
 * CameraCapture.callback as onCaptureJNI (null when cancelled or unreadable).
 */
public class CameraActivity extends Activity
{

    /**
     * Request code for the single outside activity this screen starts; onActivityResult ignores
     * any result that carries another code.
     */
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When Android recreates this activity with saved state, the picker or camera from the
        // first onCreate is still pending, so it is not launched a second time; its result still
        // reaches onActivityResult.
        if(savedInstanceState != null) return;
        Intent i;
        // Only an exact "album" extra selects the picker; a missing or different value falls back
        // to the camera.
        if("album".equals(getIntent().getStringExtra("camera_type"))){
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
        } else {
            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        startActivityForResult(i, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Stays null when the user cancels, no data comes back, the picture cannot be decoded or
        // reading fails, so the callback then receives null.
        String b64 = null;
        if(requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null){
            try {
                Bitmap picture = read(data);
                if(picture != null){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Compresses at JPEG quality 90 after scaling, so the Base64 text describes a
                    // picture of the capture size, not the original.
                    scale(picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the
                    // string handed to the callback.
                    b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                }
            } catch (IOException e) {
                // An IOException from the content stream or the EXIF reader is only logged; b64
                // stays null and the callback is still made below.
                Log.w("CameraActivity.java.hx:", "unreadable picture: " + e);
            }
        }
        if(CameraCapture.callback != null){
            CameraCapture.callback.call1("onCaptureJNI", b64);
        }
        // Runs on every path, including cancel and failure, so this screen never stays open after
        // answering.
        finish();
    }

    /** The picture upright: the camera's bitmap, or the picked one turned by its EXIF orientation. */
    private Bitmap read(Intent data) throws IOException
    {
        int degree = 0;
        Bitmap picture;
        // With no content Uri, the camera put its picture into the "data" extra; that branch never
        // reads EXIF, so degree stays 0.
        if(data.getData() == null){
            Bundle extras = data.getExtras();
            picture = extras == null ? null : (Bitmap) extras.get("data");
        } else {
            // Copies the whole stream into memory so that both the bitmap decoder and
            // ExifInterface can read the same bytes; try-with-resources closes the stream.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                byte[] buffer = new byte[8192];
                int len;
                while((len = in.read(buffer)) != -1){
                    bytes.write(buffer, 0, len);
                }
            }
            byte[] jpeg = bytes.toByteArray();
            // Returns null for bytes it cannot decode, and read then passes that null on.
            picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The InputStream constructor of ExifInterface needs API 24, so on older devices
            // picked pictures are never turned.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                int exif = new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations are mapped; flips, transposes and unknown values
                // give 0, which means no rotation.
                degree = exif == ExifInterface.ORIENTATION_ROTATE_90 ? Orientation.ORIENTATION_90
                        : exif == ExifInterface.ORIENTATION_ROTATE_180 ? Orientation.ORIENTATION_180
                        : exif == ExifInterface.ORIENTATION_ROTATE_270 ? Orientation.ORIENTATION_270
                        : Orientation.ORIENTATION_0;
            }
        }
        // Written before the null check, so the singleton also gets 0 for camera shots and for
        // pictures that could not be decoded.
        Orientation.getSingle().setTake_Picture_Orientation(degree);
        if(picture == null || degree == 0) return picture;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps the sides, so a 200x100 picture tagged ROTATE_90 comes back
        // 100x200.
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }

    /**
     * Scales to capWidth x capHeight: with isAspectFix cut centred to that ratio first, else
     * fitted inside that box keeping its own ratio.
     */
    private static Bitmap scale(Bitmap picture)
    {
        int w = picture.getWidth(), h = picture.getHeight();
        int width = CameraCapture.capWidth, height = CameraCapture.capHeight;
        if(CameraCapture.isAspectFix){
            // The widest and tallest crop with the box's ratio that fits the picture: for 100x200
            // into 50x50, cutW = min(100, 200) = 100 and cutH = min(200, 100) = 100.
            int cutW = Math.min(w, Math.round((float) h * width / height));
            int cutH = Math.min(h, Math.round((float) w * height / width));
            // Centres the crop, so in the example above it starts at (0, 50) and keeps the middle
            // 100x100 before scaling to 50x50.
            picture = Bitmap.createBitmap(picture, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH);
        } else {
            // The smaller of the two scale factors keeps both sides inside the box: 100x200 into
            // 50x50 gives min(0.5, 0.25) = 0.25, so the output is 25x50.
            float ratio = Math.min((float) width / w, (float) height / h);
            width = Math.max(1, Math.round(w * ratio));
            // The lower bound of 1 keeps a very thin picture from rounding to a zero-sized side,
            // which createScaledBitmap would refuse.
            height = Math.max(1, Math.round(h * ratio));
        }
        return Bitmap.createScaledBitmap(picture, width, height, true);
    }
}
