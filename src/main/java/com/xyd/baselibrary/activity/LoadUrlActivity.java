/*
 * A screen that shows a web page under the base title bar, with its title and address taken from
 * the starting intent's "title" and "url" extras.
 */
package com.xyd.baselibrary.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xyd.baselibrary.R;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class LoadUrlActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps clicked links loading inside this WebView rather than in an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
