// Stand-in for the Umeng share SDK's ShareAction.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Hands the text and link to the system share chooser (the platform apps are outside this app) and
 * reports to the listener on the main looper.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart(platform);
                StringBuilder body = new StringBuilder();
                append(body, text);
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
                if (web != null) {
                    append(body, web.getTitle());
                    append(body, web.getDescription());
                    append(body, web.getUrl());
                    send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                }
                send.putExtra(Intent.EXTRA_TEXT, body.toString());
                try {
                    // Umeng sends to the named platform itself; here the platform only titles the
                    // chooser, so any text app may receive it.
                    activity.startActivity(Intent.createChooser(send, platform.name()));
                } catch (ActivityNotFoundException e) {
                    if (listener != null) listener.onError(platform, e);
                    return;
                }
                // This fires once the chooser opens, not when the platform confirms, and onCancel
                // is never called.
                if (listener != null) listener.onResult(platform);
            }
        });
    }

    private static void append(StringBuilder body, String line) {
        if (line != null && !line.isEmpty()) body.append(body.length() == 0 ? "" : "\n").append(line);
    }
}
