/*
 * Records a capture request from Haxe code and opens CameraActivity to serve it. Both startCapture
 * overloads store the callback, requested width and height and aspect flag in static fields,
 * overwriting any earlier request, then start the activity from mainActivity with contentType
 * "general"; only the five-argument form also adds camera_type.
 */
package org.velritor.extension.cameramic;

import android.content.Intent;
import android.util.Log;

import org.velritor.camera.CameraActivity;
import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

public class CameraCapture extends Extension
{

    public static HaxeObject callback;
    public static int capWidth;
    public static int capHeight;
    public static boolean isAspectFix = false;

    public static void startCapture(final HaxeObject obj, final int wid, final int hei,boolean aspectFix,String type)
    {
        callback = obj;
        capWidth = wid;
        capHeight = hei;

        Intent i = new Intent(mainActivity, CameraActivity.class);
        isAspectFix = aspectFix;

        // The type string is put into the intent unchanged under camera_type.
        i.putExtra("camera_type",type);

        Log.i("CameraCapture@starCapture","使用相册！");


        i.putExtra("contentType", "general");


        mainActivity.startActivity(i);
    }

    /**
     * 如果不提供type，則不傳遞camera_type
     */
    public static void startCapture(final HaxeObject obj, final int wid, final int hei,boolean aspectFix){

        callback = obj;
        capWidth = wid;
        capHeight = hei;

        Intent i = new Intent(mainActivity, CameraActivity.class);
        isAspectFix = aspectFix;
        i.putExtra("contentType", "general");

        Log.i("CameraCapture@starCapture","默认使用 ");

        mainActivity.startActivity(i);

    }

    public static void setDebug(boolean isd)
    {
    }

    /**
     * Replaces only the stored callback, without opening the camera.
     */
    public static void setCallback(final HaxeObject _callback)
    {
        callback = _callback;
    }
}
