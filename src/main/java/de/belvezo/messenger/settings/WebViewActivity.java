/*
 * Shows a web page inside the app. The toolbar title is read from the int extra "title", falling
 * back to R.string.web, and the address from the "url" extra. When "url" is absent, the WebView
 * settings are left untouched and nothing loads.
 */
package de.belvezo.messenger.settings;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.common.AbstractToolbarActivity;

public class WebViewActivity extends AbstractToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setToolbarTitle(getIntent().getIntExtra("title", R.string.web));
        super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = super.findViewById(R.id.webView);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            WebSettings webSettings = webView.getSettings();
            // Overview mode together with a wide viewport lays the page out at full width and
            // zooms it out to fit the screen.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.loadUrl(url);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_web_view;
    }
}
