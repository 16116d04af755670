/*
 * Settings screen offering cache clearing, an update check with APK download and install, and
 * logout. Each action starts from a MyAlertDialog or a NetWork request. Network and download
 * callbacks do not touch views; they post what-codes to mHandler, and callBackUiThread switches on
 * those same codes to show toasts, open the update dialog, install the APK or clear the login. The
 * update flow needs UserCheckVersion to fill lastest_version and download_url first, because
 * checkVersion and the download both read those fields.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.app.App;
import com.android.bike.utils.GlideCacheUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.UserCheckVersion;
import com.network.entity.UserLogout;
import com.network.http.OKHttp;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    private MyAlertDialog cleanDialog;
    /**
     * Asks whether to download the update. It is shown only from case 101, and only when
     * checkVersion returns true.
     */
    private MyAlertDialog cheackDialog;
    private MyAlertDialog confirmDialog;//提示框
    private TextView tv_data;

    /**
     * Ends with a slash because the APK name is appended directly. The name must match in the
     * download call and in case 103.
     */
    private String filePath = Environment.getExternalStorageDirectory().getPath() + "/usbike/";//文件下载目录
    /**
     * This and download_url are set only by a SUCCESS response to UserCheckVersion, and stay null
     * until then.
     */
    private String lastest_version;//最新版本
    private String download_url;//下载地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.settings);

        // initView must run before setListener and initData, which use the dialogs and tv_data it
        // creates. initUiHandler runs before any request can post to mHandler.
        initView();
        initUiHandler();
        setListener();
        initData();
    }

    /**
     * Initialize UI
     */
    private void initView() {
        confirmDialog = new MyAlertDialog(this, getResources().getString(R.string.query_progress_app),
                getResources().getString(R.string.sure),
                getResources().getString(R.string.cancel));

        cleanDialog = new MyAlertDialog(this, getString(R.string.clean_cache),
                getString(R.string.sure),
                getString(R.string.cancel));

        cheackDialog = new MyAlertDialog(this, getString(R.string.check_version),
                getString(R.string.sure),
                getString(R.string.cancel));

        tv_data = (TextView) findViewById(R.id.tv_data);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.show();
            }
        });

        confirmDialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                logout();
            }
            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });

        cleanDialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                cleanDialog.dismiss();
                GlideCacheUtil.getInstance().clearImageAllCache(SettingActivity.this);
                // Re-reads the size after clearing, so the label shows what cache is left rather
                // than the old value.
                String cacheSize = GlideCacheUtil.getInstance().getCacheSize(getApplicationContext());
                tv_data.setText(cacheSize);
            }
            @Override
            public void doCancel() {
                cleanDialog.dismiss();
            }
        });

        cheackDialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                cheackDialog.dismiss();
                // Creates the download directory before the download writes into it; mkdirs does
                // nothing if the directory already exists.
                new File(filePath).mkdirs();
                OKHttp.getInstance().downLoadFile(download_url, filePath, "sharebike.apk",
                        new OKHttp.NetWorkdownloadAppRequestListener() {
                    @Override
                    public void onProgress(long total, long current) {
                        // Progress is only logged; no progress UI is updated.
                        Log.i("DownLoad_APP", total + "---" + current);
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("DownLoad_APP", "onSuccess");
                        // Installing is deferred to case 103 in callBackUiThread instead of
                        // happening in this callback.
                        mHandler.sendEmptyMessage(103);
                    }

                    @Override
                    public void onError() {
                        // A failed download only logs, so the user sees no toast.
                        Log.i("DownLoad_APP", "onError");
                    }
                });
            }
            @Override
            public void doCancel() {
                cheackDialog.dismiss();
            }
        });

        findViewById(R.id.ll_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanDialog.show();
            }
        });

        findViewById(R.id.ll_check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCheckVersion();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String cacheSize = GlideCacheUtil.getInstance().getCacheSize(getApplicationContext());
        tv_data.setText(cacheSize);
    }

    /**
     * 是否需要更新
     */
    private boolean checkVersion() {
        boolean flag = false;
        // No latest version returns false. So does either version string that does not split into
        // exactly three dot-separated parts.
        if(!Utility.isEmpty(lastest_version)) {
            String[] items = lastest_version.split("\\.");
            if (items.length == 3) {
                String[] nowItems = App.getVersion().split("\\.");
                if (nowItems.length == 3) {
                    // Parts compare as integers, highest first, and the first differing part
                    // decides. Example: latest 1.2.10 against current 1.2.9 ties on 1 and 2, then
                    // 10 > 9 gives true; a string compare would rank 10 below 9. Equal versions
                    // leave flag false.
                    if (transformation(items[0]) != transformation(nowItems[0])) {
                        flag = transformation(items[0]) > transformation(nowItems[0]);
                    }
                    else if (transformation(items[1]) != transformation(nowItems[1])) {
                        flag = transformation(items[1]) > transformation(nowItems[1]);
                    }
                    else if (transformation(items[2]) > transformation(nowItems[2])) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    private int transformation(String i) {
        // Integer.valueOf throws NumberFormatException for a non-numeric part, and checkVersion
        // does not catch it.
        return Integer.valueOf(i);
    }

    /**
     * 安装包与当前应用包名、签名一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
            // GET_SIGNATURES requests the signing certificates of both the archive and the
            // installed app.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The file is accepted only if it parses, declares this app's package name and carries
            // at least one signature. Its signature array must also equal the installed one
            // element by element, in order.
            return archive != null
                    && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only if the app's own package is not found; the file is then rejected.
            return false;
        }
    }

    /**
     * check version
     */
    private void UserCheckVersion() {
        // callBackUiThread closes this dialog, and every listener outcome below reaches it via
        // mHandler.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String current_version = App.getVersion();
        String mToken = SPUser.getToken();
        // The entity is serialized and parsed back so it nests as a JSON object, not a string,
        // under user_check_version.
        js.put("user_check_version",
                JSON.parseObject(JSON.toJSONString(new UserCheckVersion(mPhoneNum, mUserId, current_version, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String msg) {
                Log.i("Request", msg);
                JSONObject responseObj = JSON.parseObject(msg).getJSONObject("user_check_version");
                String returnCode = responseObj.getString("return_code");
                // On SUCCESS the two response fields are stored before code 101 is posted, so
                // checkVersion in case 101 sees them.
                if ("SUCCESS".equals(returnCode)) {
                    lastest_version = responseObj.getString("lastest_version");
                    download_url = responseObj.getString("download_url");
                    mHandler.sendEmptyMessage(101);
                } else {
                    // Any other return_code sends what 1, carrying the server's return_msg as obj;
                    // case 1 shows it as a toast.
                    Message message = mHandler.obtainMessage(1);
                    message.obj = responseObj.getString("return_msg");
                    mHandler.sendMessage(message);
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
                // onLogin posts 120, the same code as a successful logout, so the saved login is
                // cleared and toLogout runs.
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * logout
     */
    private void logout() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_logout",
                JSON.parseObject(JSON.toJSONString(new UserLogout(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String msg) {
                Log.i("Request", msg);
                JSONObject responseObj = JSON.parseObject(msg).getJSONObject("user_logout");
                String returnCode = responseObj.getString("return_code");
                if ("SUCCESS".equals(returnCode)) {
                    // Code 120 makes callBackUiThread clear the local login and call toLogout.
                    mHandler.sendEmptyMessage(120);
                } else {
                    Message message = mHandler.obtainMessage(1);
                    message.obj = responseObj.getString("return_msg");
                    mHandler.sendMessage(message);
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
        // Closed first for every code, so any request's loading dialog ends whatever the outcome.
        closeLoadingDialog();
        // Codes with no case only close the loading dialog.
        switch (msg.what) {
            case 120:
            case 100:
                // Codes 120 and 100 both clear the saved login before toLogout.
                SPUser.cleanLogin();
                toLogout();
                break;
            case 101:
                if (checkVersion()) {
                    cheackDialog.show();
                } else {
                    Toast.makeText(this, "已是当前最新版本！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 103:
                File apkFile = new File(filePath + "sharebike.apk");
                // A file that fails the package-and-signature check is deleted and an error toast
                // is shown. The break skips the install intent.
                if (!isSignedLikeThisApp(apkFile)) {
                    apkFile.delete();
                    Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK and the package-archive MIME type let ACTION_VIEW hand
                // the downloaded file to the system installer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                startActivity(intent);
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
