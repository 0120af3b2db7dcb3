/*
 * Checks under Robolectric that the manifest's own Application class is created. It also checks
 * that WebActivity, started with a "url" extra, loads that address in the WebView placed as the
 * first child of its content view.
 */
package com.privodex.game.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest is the app's: MyApplication runs, and WebActivity shows the page it is given. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void opensGivenPage() {
        // Robolectric creates the application class the manifest names, so this checks the
        // manifest in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://www.studio.example/yszc.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Takes the WebView to be the first child of the content view.
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the last address passed to loadUrl.
        assertEquals("http://www.studio.example/yszc.html", shadowOf(web).getLastLoadedUrl());
    }
}
