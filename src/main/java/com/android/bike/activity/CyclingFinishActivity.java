/*
 * Shows the summary screen after a ride ends, filling price and trip text from the UseBikeFinish
 * passed in the launching intent, and offers share, close and help actions. onCreate runs initView
 * before initData because initData writes into the views that initView looks up. Sharing opens a
 * ShareDialog for the ride's record id. When a share starts, shareBike reports the platform code
 * to the server and only logs the answer. A completed share shows a toast and closes the screen,
 * as do the back and close buttons.
 */
package com.android.bike.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.StringUtil;
import com.android.bike.view.ShareDialog;
import com.zaldaria.usebike.R;
import com.network.entity.UseBikeFinish;
import com.network.entity.req.ShareUseBike;
import com.network.socket.NetWork;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CyclingFinishActivity extends BaseActivity implements View.OnClickListener {

    private TextView price_all, price_now;
    private Button btn_share, btn_back_face;
    private UseBikeFinish useBikeFinish;
    private TextView tv_content;
    private TextView tv_content_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rinding_finish);
        initView();
        initData();
    }

    private void initData() {
        // The "data" extra must hold a UseBikeFinish. fee_amount is shown struck through as the
        // full price and base_amount as the current price.
        useBikeFinish = (UseBikeFinish) getIntent().getExtras().get("data");
        price_all.setText(getString(R.string.pay_count, useBikeFinish.fee_amount));
        price_now.setText(getString(R.string.pay_count, useBikeFinish.base_amount));
        tv_content.setText(getString(R.string.pay_detail, useBikeFinish.float_amount));
        tv_content_msg.setText(getString(R.string.pay_detail_msg, useBikeFinish.riding_mileage, useBikeFinish.use_time));
        // float_amount is parsed as a number. When it is zero or negative, for example "0.00", the
        // struck-through price, its note and the divider are hidden, which leaves only
        // base_amount.
        if (Double.valueOf(useBikeFinish.float_amount)<=0){
            price_all.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    private void initView() {
        setTitle("骑行结束");
        setRightBtn(R.drawable.icon_qu);
        left_button.setOnClickListener(this);
        toolbar_right_btn.setOnClickListener(this);
        price_all = findViewById(R.id.price_all);
        // setFlags replaces the paint's flags rather than adding to them, so anti-aliasing has to
        // be set again next to the strike-through.
        price_all.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        price_now = findViewById(R.id.price_now);
        tv_content = findViewById(R.id.tv_content);
        tv_content_msg = findViewById(R.id.tv_content_msg);
        btn_share = findViewById(R.id.btn_share);
        btn_back_face = findViewById(R.id.btn_back_face);
        btn_share.setOnClickListener(this);
        btn_back_face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            // The record_id of the finished ride becomes the id query parameter of the shared
            // link.
            String shareUrl = "http://www.trip-share.example/mobile/app/trip/index.html?id="+useBikeFinish.record_id;
            String title = getString(R.string.share_travel_title);
            String des = getString(R.string.share_travel_content);
            ShareDialog dialog = new ShareDialog(CyclingFinishActivity.this, shareUrl, title, des);
            dialog.setShareListener(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    // Maps the chosen platform to a server share code, "0" to "4" in the order of
                    // the checks. Any other platform leaves an empty code, which is still
                    // reported. The report goes out when sharing starts, so it is sent even if the
                    // share is later cancelled or fails.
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
                    Toast.makeText(CyclingFinishActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    // Only a successful share closes the screen; errors and cancels show a toast
                    // and keep it open.
                    finish();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Toast.makeText(CyclingFinishActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Toast.makeText(CyclingFinishActivity.this, "取消分享", Toast.LENGTH_LONG).show();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.btn_back_face) {
            finish();
        } else if (v.getId() == R.id.left_button) {
            finish();
        } else if (v.getId() == R.id.toolbar_right_btn) {
            // The help page takes its title from the second entry of the question array, so that
            // array needs at least two items.
            String[] question = getResources().getStringArray(R.array.question);
            List<String> dataList = new ArrayList<>(Arrays.asList(question));
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", dataList.get(1));
            intent.putExtra("url", "file:///android_asset/H5/money.html");
            startActivity(intent);
        }
    }

    private void shareBike(String share_type) {
        JSONObject js = new JSONObject();
        // The serialized ShareUseBike goes under the "user_share_usebike" key. It is built from
        // the stored phone, user id and token plus the current time. The fastjson round trip turns
        // the bean into a nested JSON object.
        js.put("user_share_usebike", JSON.parseObject(JSON.toJSONString(new ShareUseBike(SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()), share_type, StringUtil.getTime(), "1", SPUser.getToken()))));
        NetWork.getInstance().request(CyclingFinishActivity.this, js.toJSONString(), new NetWork.RequestListener() {
            // Every outcome is only logged, so a failed report never reaches the user or changes
            // the screen.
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


}
