package com.xyd.baselibrary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xyd.baselibrary.R;

/**
 * Base of every screen: puts the content under a title bar (back button, title, right text and
 * right icon) unless setShowToolbar(false) was called first, and delivers handler messages to
 * callBackUiThread on the UI thread.
 */
public class BaseActivity extends FragmentActivity {
    protected View left_button;
    protected TextView toolbar_right_title;
    protected ImageView toolbar_right_btn;
    protected Handler mHandler;
    protected IWXAPI iwxapi;
    private TextView toolbar_title;
    private boolean showToolbar = true;
    private ProgressDialog loadingDialog;

    protected void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!showToolbar) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.base_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
        left_button = findViewById(R.id.left_button);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_right_title = (TextView) findViewById(R.id.toolbar_right_title);
        toolbar_right_btn = (ImageView) findViewById(R.id.toolbar_right_btn);
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRightFlow();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar_title != null)
            toolbar_title.setText(title);
    }

    protected void setRight(int strRes) {
        toolbar_right_title.setText(strRes);
        toolbar_right_title.setVisibility(View.VISIBLE);
    }

    protected void setRightBtn(int drawableRes) {
        toolbar_right_btn.setImageResource(drawableRes);
        toolbar_right_btn.setVisibility(View.VISIBLE);
    }

    /** What the right title does when a screen sets no listener of its own. */
    protected void handleRightFlow() {
    }

    protected void initUiHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!isFinishing())
                    callBackUiThread(msg);
            }
        };
    }

    protected void callBackUiThread(Message msg) {
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing())
            loadingDialog.show();
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /** Opens the login screen as a new task, so no screen of the old session stays behind. */
    protected void toLoginActivity(Class<?> loginActivity) {
        Intent intent = new Intent(this, loginActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Back to the launcher screen (login) after the stored login was cleared. */
    protected void toLogout() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Called with the focused field's window token when a touch lands outside that field. */
    protected void hideSoftInput(IBinder token) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        if (ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            int[] at = new int[2];
            focus.getLocationInWindow(at);
            if (ev.getX() < at[0] || ev.getX() > at[0] + focus.getWidth()
                    || ev.getY() < at[1] || ev.getY() > at[1] + focus.getHeight())
                hideSoftInput(focus.getWindowToken());
        }
        return super.dispatchTouchEvent(ev);
    }

    /** WeChat pay: the app id comes with each order (PayReq.appId). */
    protected void initWeiChat() {
        iwxapi = WXAPIFactory.createWXAPI(this, null);
    }
}
