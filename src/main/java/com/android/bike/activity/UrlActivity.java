/*
 * Shows a web page from the "url" extra in a WebView built in code, with a toolbar button and a
 * page script bridge that both open a share dialog. The toolbar button shares the page URL, while
 * the page can pass its own link through the APP bridge, which posts it to vHanlder so the dialog
 * is built on the main thread. Starting a share reports the platform code to the server, and a
 * completed share closes the screen. Back steps through page history before leaving with
 * RESULT_OK.
 */
package com.android.bike.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.StringUtil;
import com.android.bike.utils.Utility;
import com.android.bike.view.ShareDialog;
import com.zaldaria.usebike.R;
import com.network.entity.req.ShareUseBike;
import com.network.socket.NetWork;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 展示网页
 *
 * 回调接口
 *  window.APP.onShowDialog(url)
 *  url 分享链接
 */
public class UrlActivity extends BaseActivity {
    private LinearLayout mRootView;
    private WebView mContent;
    private String shareUrl;
    /**
     * Titles come from the intent and go to every share dialog, whichever way it is opened.
     */
    private String main_title;
    private String sub_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        String title = getIntent().getStringExtra("title");
        shareUrl = getIntent().getStringExtra("url");
        main_title = getIntent().getStringExtra("main_title");
        sub_title = getIntent().getStringExtra("sub_title");
        setTitle(title);
        setRightBtn(R.drawable.shares_icon);
        initView();
        initWebContent();
    }

    public void initView() {
        mRootView = (LinearLayout) findViewById(R.id.root_view);
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(shareUrl, main_title, sub_title);
            }
        });
    }

    private void initWebContent() {
        // The WebView is created in code and added to root_view at full width and height.
        mContent = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(mContent, params);
        WebSettings settings = mContent.getSettings();
        // JavaScript must be on for the page to call the APP bridge.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Wide viewport together with overview mode starts pages laid out for wide screens zoomed
        // out to fit the width.
        settings.setUseWideViewPort(true);
        mContent.requestFocus();
        mContent.getSettings().setLoadWithOverviewMode(true);
        mContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        mContent.loadUrl(shareUrl);
        // Only methods of Authorization marked with JavascriptInterface are reachable from the
        // page.
        mContent.addJavascriptInterface(new Authorization(), "APP");
        // Closed by the chrome client once progress reaches 100.
        showLoadingDialog();
        mContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on any SSL error stops that load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        mContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    closeLoadingDialog();
                }
            }
        });

    }

    private void showShareDialog(String shareUrl, String title, String des) {
        // Does nothing when Utility.isEmpty reports the URL as empty.
        if (!Utility.isEmpty(shareUrl)) {
            ShareDialog dialog = new ShareDialog(this, shareUrl, title, des);
            dialog.setShareListener(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    // Platform names map to codes 0 to 4 in the order listed, and any other
                    // platform sends an empty code; the report goes out when sharing starts,
                    // before its outcome is known.
                    String share_type = "";
                    if (share_media.name().equals("WEIXIN")) {
                        share_type = "0";
                    } else if (share_media.name().equals("WEIXIN_CIRCLE")) {
                        share_type = "1";
                    } else if (share_media.name().equals("QQ")) {
                        share_type = "2";
                    } else if (share_media.name().equals("QZONE")) {
                        share_type = "3";
                    } else if (share_media.name().equals("SINA")) {
                        share_type = "4";
                    }
                    shareBike(share_type);
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    // A completed share also closes the screen; errors and cancels only show a
                    // toast.
                    Toast.makeText(UrlActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Toast.makeText(UrlActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Toast.makeText(UrlActivity.this, "取消分享", Toast.LENGTH_LONG).show();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reports a share under user_share_usebike with user data, platform code, current time and a
     * fixed "1"; all four callbacks only log, so the user never sees the outcome.
     */
    private void shareBike(String share_type) {
        JSONObject js = new JSONObject();
        js.put("user_share_usebike", JSON.parseObject(JSON.toJSONString(new ShareUseBike(SPUser.getPhoneNum(),
                SPUser.getUserId() + "", share_type, StringUtil.getTime(), "1", SPUser.getToken()))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String data) {
                Log.i("shareBike", "onSuccess: " + data);
            }

            @Override
            public void onFailer() {
                Log.i("shareBike", "onFailer: ");
            }

            @Override
            public void onError() {
                Log.i("shareBike", "onError: ");
            }

            @Override
            public void onLogin() {
                Log.i("shareBike", "onLogin: ");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; only when there is none does the screen close with
        // RESULT_OK.
        if (mContent.canGoBack()) {
            mContent.goBack();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * WebView calls these methods on its own thread, not the main thread, so onShowDialog posts to
     * vHanlder instead of opening the dialog itself.
     */
    public class Authorization {

        @JavascriptInterface
        public void onShowDialog(String data) {
            Log.i("onAuthorizationSuccess", "onAuthorizationSuccess: ");
            // obtainMessage() leaves what at 0, the case vHanlder handles, and obj carries the
            // link the page wants shared.
            Message msg = vHanlder.obtainMessage();
            msg.obj = data;
            vHanlder.sendMessage(msg);
        }
    }

    /**
     * Created with the activity on the main thread, so share dialogs opened from the bridge are
     * built there.
     */
    private Handler vHanlder = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The page's link is shared in place of shareUrl for this dialog only; the
                    // titles still come from the intent.
                    showShareDialog(String.valueOf(msg.obj), main_title, sub_title);
                    break;
            }
            return false;
        }
    });
}
