/*
 * Starts a Cordova activity that can move its task to the background and can replace the
 * configured start page with an asset file named by the launch intent's extras. The replacement is
 * used only when its path cannot climb above the asset root.
 */
package org.velritor.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class CordovaWebViewPlus extends CordovaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras() ;

        String front="file:///android_asset/";
        if(extras != null)
        {
            Log.i("CordovaWebViewPlus.java.hx:"," extras："+extras.toString());
        }

        if(extras != null && extras.getBoolean("cdvStartInBackground",false)){
            moveTaskToBack(true);
        }
        // Replace the configured start page when the intent names one
        if(extras != null && extras.containsKey("CordovaExtension.EXTRA_URL")){
            String relative = extras.getString("CordovaExtension.EXTRA_FOLDER", "www") + "/" + extras.getString("CordovaExtension.EXTRA_URL");
            if(staysInsideAssets(relative)){
                launchUrl = front + relative;
            } else {
                Log.w("CordovaWebViewPlus.java.hx:","ignored launch path outside assets:"+relative);
            }

        }

        Log.i("CordovaWebViewPlus.java.hx:","open launchUrl:"+launchUrl);

        loadUrl(launchUrl);
    }

    /**
     * Strips the query and fragment, then percent-decodes, so encoded dot segments are counted
     * too.
     */
    private static boolean staysInsideAssets(String relative)
    {
        int cut = relative.length();
        int query = relative.indexOf('?');
        if(query >= 0) cut = query;
        int hash = relative.indexOf('#');
        if(hash >= 0 && hash < cut) cut = hash;
        String path = Uri.decode(relative.substring(0, cut));
        int depth = 0;
        // Splits on both slash kinds and tracks depth: www/../x goes 1,0,1 and passes, while
        // www/../../x reaches -1 and fails.
        for(String part : path.split("[/\\\\]")){
            if(part.isEmpty() || part.equals(".")) continue;
            if(part.equals("..")){
                if(--depth < 0) return false;
            } else {
                depth++;
            }
        }
        return true;
    }
}
