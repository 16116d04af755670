/*
 * Shows a full-width dialog at the bottom of the screen with five share targets and passes the
 * chosen one to ShareUtils.shareByUrl. The link, title and text come from the four-argument
 * constructor, or a built-in default when no link was given. The share result goes to the listener
 * set with setShareListener.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.bike.utils.ShareUtils;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private LinearLayout weixin;
    private LinearLayout weixin_moments;
    private LinearLayout qq;
    private LinearLayout qzone;

    private LinearLayout sinaweibo;

    /**
     * Stays null until setShareListener is called, and is passed on to ShareUtils as it stands.
     */
    private UMShareListener mListener;

    private Context mContext;

    private String shareUrl;
    private String title;
    private String des;

    /**
     * Leaves shareUrl, title and des null, so a tap takes the default-link branch whenever
     * Utility.isEmpty counts null as empty.
     */
    public ShareDialog(Context context) {
        super(context, R.style.QueryProgressDialog_up);
        setContentView(R.layout.dialog_share);
        mContext = context;
        initView();
    }

    public ShareDialog(Context context, String shareUrl, String title, String des) {
        super(context, R.style.QueryProgressDialog_up);
        setContentView(R.layout.dialog_share);
        mContext = context;
        this.shareUrl = shareUrl;
        this.title = title;
        this.des = des;
        initView();
    }

    private void initView() {
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weixin_moments = (LinearLayout) findViewById(R.id.weixin_moments);
        qq = (LinearLayout) findViewById(R.id.qq);
        qzone = (LinearLayout) findViewById(R.id.qzone);
        sinaweibo = (LinearLayout) findViewById(R.id.sinaweibo);

        weixin.setOnClickListener(this);
        weixin_moments.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        sinaweibo.setOnClickListener(this);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Together with bottom gravity, this makes the dialog span the full screen width along the
        // bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    public void setShareListener(UMShareListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id other than the five targets, and then nothing is shared.
        SHARE_MEDIA share_media = null;
        int id = v.getId();
        if (id == R.id.weixin) {
            share_media = SHARE_MEDIA.WEIXIN;
        } else if (id == R.id.weixin_moments) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (id == R.id.qq) {
            share_media = SHARE_MEDIA.QQ;
        } else if (id == R.id.qzone) {
            share_media = SHARE_MEDIA.QZONE;
        } else if (id == R.id.sinaweibo) {
            share_media = SHARE_MEDIA.SINA;
        }

        if (share_media != null) {
            // With an empty link, a fixed link and titles from string resources are used, and any
            // title or des given are ignored.
            if (Utility.isEmpty(shareUrl)) {
                ShareUtils.shareByUrl(mContext, share_media, mListener,
                        "http://www.trip-share.example/mobile/app/trip/index.html",
                        mContext.getString(R.string.share_travel_title),
                        mContext.getString(R.string.share_travel_content));
            } else {
                // The title and des from the constructor are passed as given, even when they are
                // null.
                ShareUtils.shareByUrl(mContext, share_media, mListener, shareUrl, title,
                        des);
            }
        }
    }
}
