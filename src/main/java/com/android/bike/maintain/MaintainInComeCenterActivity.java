/*
 * Income center screen for a maintainer. It shows the avatar, alias and phone number from a
 * UserGetInfoReq passed in the intent, and opens the profile, account, task, credit, invite and
 * guide screens. onCreate reads the profile, binds views, sets up the UI handler, listeners and a
 * broadcast receiver, then posts message 100 so that upData fills the views through
 * callBackUiThread. The avatar is downloaded with OKHttp, and its callbacks only post message 101
 * (image bytes) or -3 (fallback icon) instead of touching views. The receiver edits the same
 * userGetInfoReq object in place, so screens opened later get the updated alias, photo or phone.
 */
package com.android.bike.maintain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bike.profile.InviteFriendActivity;
import com.android.bike.profile.PersonInformationActivity;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.network.http.OKHttp;
import com.xyd.baselibrary.activity.BaseActivity;

public class MaintainInComeCenterActivity extends BaseActivity{
    private UserGetInfoReq userGetInfoReq;
    private MessageReceiver smsBroadCastReceiver;
    private RelativeLayout profile_tab;
    private ImageView head;
    private TextView tv_user_alias;
    private TextView tv_mobile_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_income_center);
        // This is null when the extra is absent; upData then leaves the header views untouched.
        userGetInfoReq = (UserGetInfoReq) getIntent().getSerializableExtra("UserGetInfoReq");
        setTitle(R.string.maintain_income_center_title);
        initView();
        // This runs before the sendEmptyMessage(100) below and before any avatar download starts,
        // because both deliver their results through mHandler.
        initUiHandler();
        setListener();
        initReceiver();
        // Message 100 reaches upData through callBackUiThread rather than by a direct call, so the
        // first fill goes through the same dispatch as the download results.
        mHandler.sendEmptyMessage(100);

    }
    private void initView(){
        profile_tab = (RelativeLayout) findViewById(R.id.profile_tab);
        head = (ImageView) findViewById(R.id.head);
        tv_user_alias = (TextView) findViewById(R.id.tv_user_alias);
        tv_mobile_phone = (TextView) findViewById(R.id.tv_mobile_phone);
    }

    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profile_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintainInComeCenterActivity.this, PersonInformationActivity.class);
                // Forwards the same object the receiver updates, so edits broadcast since onCreate
                // reach the profile screen.
                intent.putExtra("UserGetInfoReq", userGetInfoReq);
                startActivity(intent);
            }
        });
        findViewById(R.id.my_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaintainInComeCenterActivity.this,MaintainAccountActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.my_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaintainInComeCenterActivity.this, MaintainTaskActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.my_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaintainInComeCenterActivity.this, MaintainCreditScoreActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.invite_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaintainInComeCenterActivity.this, InviteFriendActivity.class);
                // The invite code is read from the profile at tap time, not copied when the screen
                // opens.
                intent.putExtra("invite_code",userGetInfoReq.invite_code);
                startActivity(intent);
            }
        });
        findViewById(R.id.introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaintainInComeCenterActivity.this, TaskGuidenceActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Listens for six user-info actions. It is registered here and unregistered in onDestroy, so
     * the two calls must stay paired.
     */
    private void initReceiver() {
        smsBroadCastReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldaria.usebike.main_user_info");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_deposit");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_recharge");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_alias");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_photos");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_mobile_phone");
        registerReceiver(smsBroadCastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsBroadCastReceiver);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the avatar, alias and phone. The phone text is produced by the mobile_phone string
     * resource with the number as its format argument.
     */
    private void upData(){
        if(userGetInfoReq != null){
            setHead();
            tv_user_alias.setText(userGetInfoReq.user_alias);
            tv_mobile_phone.setText(getString(R.string.mobile_phone,userGetInfoReq.mobile_phone));
        }
    }

    private void setHead(){
        // No download starts when user_photos is empty, so the head view keeps its current image
        // rather than switching to the -3 fallback icon.
        if(!TextUtils.isEmpty(userGetInfoReq.user_photos)){
            OKHttp.getInstance().download(userGetInfoReq.user_photos, new OKHttp.NetWorkdownloadRequestListener() {
                @Override
                public void onSuccess(byte[] body) {
                    // The raw response bytes travel in msg.obj and are decoded under case 101.
                    Message msg = mHandler.obtainMessage(101);
                    msg.obj = body;
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onError() {
                    mHandler.sendEmptyMessage(-3);
                }
            });
        }
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // The codes are: -3 means the download failed and the default icon is shown; -2, -1 and 1
        // show toasts, with 1 using msg.obj as its text; 100 fills the header; 101 decodes the
        // avatar bytes.
        switch (msg.what) {
            case -3:
                head.setImageResource(R.drawable.head_icon2);
                break;
            case -2:
                Toast.makeText(MaintainInComeCenterActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(MaintainInComeCenterActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(MaintainInComeCenterActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                upData();
                break;
            case 101:
                byte[] body = (byte[]) msg.obj;
                // decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then clears the head image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                head.setImageBitmap(bitmap);
                break;
            default:
                break;
        }
    }

    /**
     * An inner class, so it writes straight into the activity's profile and views; it receives
     * only the six actions added in initReceiver.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if(data != null){
                String action = data.getAction();
                // User info, deposit and recharge updates need no handling here
                if("com.zaldaria.usebike.main_user_info".equals(action)||
                        "com.zaldaria.usebike.main_user_info_deposit".equals(action)||
                        "com.zaldaria.usebike.main_user_info_recharge".equals(action)){
                }else if("com.zaldaria.usebike.main_user_info_user_alias".equals(action)){
                    // Updates both the shared profile and the label, so a later profile_tab tap
                    // forwards the new alias.
                    userGetInfoReq.user_alias = data.getStringExtra("user_alias");
                    tv_user_alias.setText(userGetInfoReq.user_alias);
                }else if("com.zaldaria.usebike.main_user_info_user_photos".equals(action)){
                    // The new URL is stored before setHead runs, because setHead reads it from the
                    // profile. An empty URL leaves the current avatar in place.
                    userGetInfoReq.user_photos = data.getStringExtra("user_photos");
                    setHead();
                }else if("com.zaldaria.usebike.main_user_info_mobile_phone".equals(action)){
                    userGetInfoReq.mobile_phone = data.getStringExtra("mobile_phone");
                    // Uses the same format resource as upData, so the label reads the same after
                    // an update as on first display.
                    tv_mobile_phone.setText(getString(R.string.mobile_phone,userGetInfoReq.mobile_phone));
                }
            }
        }
    }
}
