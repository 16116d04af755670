/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled, titled
 * with the "title" extra. A loading dialog opens right after loadUrl, and the chrome client closes
 * it when progress reaches 100. onDestroy removes the WebView's children, destroys it and clears
 * the field.
 */
package com.android.bike.maintain;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

public class MaintainGuideActivity extends BaseActivity {
    private WebView wb_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_account_guide);
        // Both extras come back null when the starting intent omits them.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setTitle(title);
        initView();
        setListener();
        initWebContent(url);
    }
    private void initView(){
        wb_content = (WebView) findViewById(R.id.wb_content);
    }
    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check together with clearing the field keeps destroy from running twice on the
        // same WebView.
        if (wb_content != null) {
            wb_content.removeAllViews();
            wb_content.destroy();
            wb_content = null;
        }
    }
    private void initWebContent(String url){
        wb_content.getSettings().setJavaScriptEnabled(true);
        wb_content.loadUrl(url);
        // The only thing that closes this dialog is the progress callback below at 100.
        // onReceivedError just defers to the default handling.
        showLoadingDialog();
        wb_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        wb_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    closeLoadingDialog();
                }
            }
        });
    }
}
