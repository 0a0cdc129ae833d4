package org.velritor.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CordovaWebViewPlusTest {

    /**
     * The page expected whenever no url extra is given or the one given is refused.
     */
    private static final String CONFIGURED = "https://localhost/index.html";

    /**
     * A null argument leaves that extra off the intent, so the activity's defaults apply.
     */
    private static Intent page(String folder, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaWebViewPlus.class);
        if (folder != null) intent.putExtra("CordovaExtension.EXTRA_FOLDER", folder);
        return url == null ? intent : intent.putExtra("CordovaExtension.EXTRA_URL", url);
    }

    private static String loaded(Intent intent) {
        CordovaWebViewPlus activity = Robolectric.buildActivity(CordovaWebViewPlus.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheConfiguredPageOrOneInsideTheAssets() {
        assertEquals(CONFIGURED, loaded(page(null, null)));
        // The path is kept as given, even with "a/../", as long as it resolves inside the folder.
        assertEquals("file:///android_asset/game/help/index.html", loaded(page("game", "help/index.html")));
        assertEquals("file:///android_asset/game/a/../b.html", loaded(page("game", "a/../b.html")));
        // With no folder extra the folder is www, and "../" inside the query string is not taken
        // as part of the path.
        assertEquals("file:///android_asset/www/index.html?next=../../x", loaded(page(null, "index.html?next=../../x")));
    }

    @Test
    public void refusesPagesThatClimbOutOfTheAssets() {
        // Climbing out by plain dots, by percent-encoded dots and slashes, or by backslashes all
        // fall back to the configured page.
        assertEquals(CONFIGURED, loaded(page("www", "a/../../../b.html")));
        assertEquals(CONFIGURED, loaded(page("www", "%2e%2e%2f%2e%2e%2fdata.html")));
        assertEquals(CONFIGURED, loaded(page("www", "..\\..\\data.html")));
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        // With cdvStartInBackground set to true, the activity moves its own task to the back after
        // setup.
        Intent intent = page(null, null).putExtra("cdvStartInBackground", true);
        CordovaWebViewPlus activity = Robolectric.buildActivity(CordovaWebViewPlus.class, intent).setup().get();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
