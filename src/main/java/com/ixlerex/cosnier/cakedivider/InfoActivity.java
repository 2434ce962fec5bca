/*
 * Shows the help screen: a WebView loading the address held in the help_url string resource, with
 * no options menu and a Home/Up action that finishes the activity.
 */
package com.ixlerex.cosnier.cakedivider;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class InfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        WebView view = (WebView) findViewById(R.id.webViewInfo);
        // Reached from the main screen's info button, its help menu item, and automatically on
        // first launch.
        view.loadUrl(getString(R.string.help_url));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu on the help screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes the help screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
