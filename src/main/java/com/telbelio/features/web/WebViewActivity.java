/*
 * Opens the url passed in the intent extras in an in-app WebView with JavaScript turned on.
 * startWebViewActivity packs the title and url under the TITLE and URL keys. onCreate reads them
 * back, shows the title and loads the url.
 */
package com.telbelio.features.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.http.RetrofitHelper;

import okhttp3.HttpUrl;

/**
 * Shows a web page in the app under the given title.
 */
public class WebViewActivity extends SlidrCustomActionBarActivity {
    private static final String TITLE = "TITLE";
    private static final String URL = "URL";

    public static void startWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getIntent().getStringExtra(TITLE);
        String url = getIntent().getStringExtra(URL);
        // A missing title shows as an empty action bar title.
        initCustomActionBar(title == null ? "" : title);

        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        //允许加载js
        settings.setJavaScriptEnabled(true);
        // Links open in this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // With no url the screen shows an empty WebView under the title.
        if (url != null) {
            // HttpUrl.parse returns null for anything that is not an http or https URL; such
            // strings are loaded as given. Parsed URLs go through RetrofitHelper.toBackend first.
            HttpUrl httpUrl = HttpUrl.parse(url);
            webView.loadUrl(httpUrl == null ? url : RetrofitHelper.toBackend(httpUrl).toString());
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }
}
