/*
 * Checks that the help activity loads the bundled help.html asset into its WebView, that the asset
 * carries the app heading, that it offers no options menu, and that the up button finishes it.
 */
package com.ixlerex.cosnier.cakedivider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Test
    public void loadsHelpPageHasNoMenuAndUpCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webViewInfo);
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("help.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Cake Divider</h1>"));
        }

        RoboMenu menu = new RoboMenu(activity);
        // It declines the options menu and adds no items to it.
        assertFalse(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());

        // android.R.id.home is the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
