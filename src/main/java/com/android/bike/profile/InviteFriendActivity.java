/*
 * Shows the invite code passed in the Intent and lets the user share a fixed download link to one
 * of five platforms through the Umeng share API. Each platform view routes to onClick, which picks
 * the SHARE_MEDIA value and starts the share with shareListener. When a share starts, the listener
 * reports it to the server through shareBike; its other callbacks only show a toast.
 * onActivityResult hands results on to UMShareAPI, and onDestroy releases it.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.ShareUtils;
import com.android.bike.utils.StringUtil;
import com.zaldaria.usebike.R;
import com.network.entity.req.ShareUseBike;
import com.network.socket.NetWork;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 邀请好友页面
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_invite_code;
    private LinearLayout weixin,weixin_moments,qq,qzone,sinaweibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        setTitle(R.string.invite_friend);
        initView();
        setListener();
        // A missing invite_code extra sets null text, which the TextView shows as empty.
        tv_invite_code.setText(getIntent().getStringExtra("invite_code"));

    }

    private void initView(){
        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weixin_moments = (LinearLayout) findViewById(R.id.weixin_moments);
        qq = (LinearLayout) findViewById(R.id.qq);
        qzone = (LinearLayout) findViewById(R.id.qzone);
        sinaweibo = (LinearLayout) findViewById(R.id.sinaweibo);
    }
    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The five platform views use this activity as their shared listener, while left_button
        // keeps its own listener that only finishes.
        weixin.setOnClickListener(this);
        weixin_moments.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        sinaweibo.setOnClickListener(this);
    }

    @Override
    protected void handleRightFlow() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other view id, and then nothing is shared.
        SHARE_MEDIA share_media = null;
        switch (v.getId()){
            case R.id.weixin:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.weixin_moments:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case R.id.sinaweibo:
                share_media = SHARE_MEDIA.SINA;
                break;
        }
        if (null != share_media) {
            // The title and body come from string resources, while the link is fixed.
            ShareUtils.shareByUrl(this, share_media, shareListener, "http://www.sample-rides.example/mobile/download/index.html",getString(R.string.invite_friend_tips_title)
                    , getString(R.string.invite_friend_tips_content));
        }
    }

    /**
     * Reports a share to the server as user_share_usebike with phone, user id, platform code,
     * current time, a fixed "1" and the token. Every reply, including failure or a login prompt,
     * is only logged, so a failed report never reaches the user.
     */
    private void shareBike(String share_type){
        JSONObject js = new JSONObject();
        js.put("user_share_usebike", JSON.parseObject(JSON.toJSONString(new ShareUseBike(SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()), share_type, StringUtil.getTime(), "1", SPUser.getToken()))));
        NetWork.getInstance().request(this,js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("shareBike", "onSuccess: " + response);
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

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Maps the platform to a numeric code, for example QQ gives "2"; any other platform
            // leaves the code empty but is still reported.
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

            // The report is sent when the share starts, before its outcome is known, so cancelled
            // and failed shares are reported too.
            shareBike(share_type);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(InviteFriendActivity.this,"分享成功",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InviteFriendActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InviteFriendActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to UMShareAPI as well as to the base class.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API for this activity once the activity is destroyed.
        UMShareAPI.get(this).release();
    }
}
