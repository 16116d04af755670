/*
 * Shows the income centre: the user's photo, alias and phone taken from the cached user info, plus
 * entries that open other screens. onCreate parses the stored user-info JSON into userGetInfoReq
 * once. It then posts message 100 to its own handler so that upData fills the views. The entry
 * click handlers only start activities, passing userGetInfoReq or its invite code where a screen
 * needs them. This class sends no network request.
 */
package com.android.bike.profit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.bike.profile.InviteFriendActivity;
import com.android.bike.profile.PersonInformationActivity;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 收益中心
 */
public class InComeCenterActivity extends BaseActivity {

    private TextView tv_user_alias;//用户昵称
    private TextView tv_mobile_phone;//手机号码
    private ImageView head;//头像

    /**
     * userGetInfoReq is parsed once in onCreate and not read again. It may be null, and both
     * upData and the invite handler check for that.
     */
    private UserGetInfoReq userGetInfoReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_center);
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
        setTitle(R.string.income_center_title);
        initView();
        // initView and initUiHandler must run before message 100 is sent, since upData writes into
        // the views found in initView.
        initUiHandler();
        setListener();
        mHandler.sendEmptyMessage(100);
    }

    private void initView() {
        head = (ImageView)findViewById(R.id.head);
        tv_user_alias = (TextView) findViewById(R.id.tv_user_alias);
        tv_mobile_phone = (TextView) findViewById(R.id.tv_mobile_phone);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //基本资料
        findViewById(R.id.profile_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InComeCenterActivity.this, PersonInformationActivity.class);
                // The whole parsed object is passed on, null included, so the profile screen
                // starts from the same cached data.
                intent.putExtra("UserGetInfoReq",userGetInfoReq);
                startActivity(intent);
            }
        });
        //我的钱包
        findViewById(R.id.my_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(InComeCenterActivity.this, MyInComeActivity.class);
                startActivity(intent);
            }
        });

        //我的行程
        findViewById(R.id.my_travel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 我的爱车
                Intent intent = new Intent(InComeCenterActivity.this, MyCarListActivity.class);
                startActivity(intent);
            }
        });
        //我的积分
        findViewById(R.id.my_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InComeCenterActivity.this, ListFunctionActivity.class);
                // ListFunctionActivity receives the income guide title string as its "type" extra.
                intent.putExtra("type",getString(R.string.income_guider_title));
                startActivity(intent);
            }
        });
        //邀请好友
        findViewById(R.id.invite_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InComeCenterActivity.this,InviteFriendActivity.class);
                // A null userGetInfoReq sends a null invite code rather than failing here.
                intent.putExtra("invite_code", userGetInfoReq == null ? null : userGetInfoReq.invite_code);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * upData runs only for message 100, which onCreate sends once. Later changes to the cached
     * info do not show until the activity is created again.
     */
    private void upData(){
        if(userGetInfoReq != null){
            // The photo is loaded only when user_photos is non-empty. The stored path is appended
            // to a fixed image-server base address, and the image is centre-cropped into head.
            if(!TextUtils.isEmpty(userGetInfoReq.user_photos)){
                String urlImg = "http://images.server.example:8080/" + userGetInfoReq.user_photos;
                ImageUtil.getUtils().centerCropImage(this, urlImg, head);
            }

            tv_user_alias.setText(userGetInfoReq.user_alias);
            // mobile_phone fills the format argument of the mobile_phone string resource.
            tv_mobile_phone.setText(getString(R.string.mobile_phone, userGetInfoReq.mobile_phone));
        }
    }

    @Override
    protected void callBackUiThread(Message msg) {
        switch (msg.what) {
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                upData();
                break;
            default:
                break;
        }
    }
}
