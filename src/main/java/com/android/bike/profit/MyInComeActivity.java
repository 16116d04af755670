/*
 * Shows the user's carried-over and total income. Part of the tip text is made clickable and opens
 * an HTML rules page from assets. Two buttons open InComeListActivity with a boolean "type" extra.
 * onCreate builds the views and then requests the totals. The network callback stores both values
 * in fields and posts code 100, and callBackUiThread copies them into the text views. Failures
 * become toasts, and a login callback clears the stored login and opens LoginActivity.
 */
package com.android.bike.profit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.GetAdoptAllBikeTotalIncome;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

//我的收入
public class MyInComeActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvIncome;//提示
    private TextView tv_carryover_income;
    private TextView tv_total_income;


    /**
     * Written by the network callback before code 100 is posted, and read only when
     * callBackUiThread handles 100. Setting them before posting the message guarantees they hold
     * the new values when shown.
     */
    private String carryover_income;
    private String total_income;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        initUiHandler();
        initView();

        initEvent();

        // Comes after initView, so the text views exist when code 100 fills them.
        GetAdoptAllBikeTotalIncome();
    }

    private void initEvent() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        //  设置标题
        setTitle(R.string.income_title);
        tv_carryover_income = (TextView) findViewById(R.id.tv_carryover_income);
        tv_total_income = (TextView) findViewById(R.id.tv_total_income);

        mTvIncome = (TextView) findViewById(R.id.tv_income);
        // Needs mTvIncome, so it must run after the findViewById above.
        setClickable();

        //  设置点击事件
        findViewById(R.id.btn_income_new).setOnClickListener(this);
        findViewById(R.id.btn_income_his).setOnClickListener(this);
    }

    /**
     * 为提示文字中《》包含的部分设置可点击样式
     */
    private void setClickable() {
        String txt = getString(R.string.income_tips_txt);
        // The tip string must contain 《 before 》. If either is missing, indexOf returns -1 and
        // setSpan gets an invalid range. For example, in "ab《cd》" clickStart is 2 and clickEnd is
        // 5, so the span covers 2 to 6.
        int clickStart = txt.indexOf("《");
        int clickEnd = txt.indexOf("》");
        /**
         * 去除系统点击TextView的背景
         */
        mTvIncome.setHighlightColor(getResources().getColor(android.R.color.transparent));
        /**
         * 使用SpannableString
         */
        SpannableString spanableInfo = new SpannableString(txt);
        // Clicking the span opens LoadUrlActivity with a fixed title and a local asset page.
        spanableInfo.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInComeActivity.this, LoadUrlActivity.class);
                intent.putExtra("title", "收益规则");
                intent.putExtra("url", "file:///android_asset/H5/income_rules.html");
                startActivity(intent);
            }
        }), clickStart, clickEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvIncome.setText(spanableInfo);
        /**
         * 必须设置，否则点击不生效
         */
        mTvIncome.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 重写ClickableSpan 类
     */
    class Clickable extends ClickableSpan {
        /**
         * Wraps a plain click listener so the span can pass its click on to it.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写updateDrawState 可以改变链接颜色
         *
         * @param ds
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set. Because super.updateDrawState is not called, the span is
            // drawn without the default underline.
            ds.setColor(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Both buttons open the same screen. btn_income_new passes type true and btn_income_his
        // passes type false.
        if (v.getId() == R.id.btn_income_new) {
            Intent intent = new Intent(this, InComeListActivity.class);
            intent.putExtra("type", true);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_income_his) {
            Intent intent = new Intent(this, InComeListActivity.class);
            intent.putExtra("type", false);
            startActivity(intent);
        }
    }

    private void GetAdoptAllBikeTotalIncome() {
        showLoadingDialog();

        JSONObject js = new JSONObject();

        final String mPhoneNum = SPUser.getPhoneNum();
        final int mUserId = SPUser.getUserId();
        final String mToken = SPUser.getToken();
        // The entity becomes a JSONObject nested under the request key, the same request shape the
        // car list uses.
        js.put("get_adopt_all_bike_total_income", JSON.parseObject(JSON.toJSONString(
                new GetAdoptAllBikeTotalIncome(mPhoneNum, mUserId,"1",mToken))));

        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A bare "-1" reply skips JSON parsing and is posted as code 102.
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    JSONObject js = jsonObject.getJSONObject("get_adopt_all_bike_total_income");

                    String code = js.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        // getString returns null when a key is absent. TextView.setText shows null
                        // as empty text.
                        total_income = js.getString("total_income");
                        carryover_income = js.getString("carryover_income");
                        mHandler.sendEmptyMessage(100);

                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = js.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // There is no refresh layout here, so each code only needs to close the loading dialog.
        closeLoadingDialog();
        // Codes: -2 network failure, -1 service error, 1 server message, 100 show totals, 120 sign
        // in again.
        switch (msg.what) {
            case -2:
                Toast.makeText( this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                tv_carryover_income.setText(carryover_income);
                tv_total_income.setText(total_income);

                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }

    }

}
