/*
 * Collects a fault report for a bike: the user scans the bike's code, picks one or more fault
 * types from a grid, may type a description and may attach a photo from the camera or gallery. The
 * submit button is enabled only once a code has been scanned and at least one type is chosen. On
 * submit with a picture, the picture is first uploaded through OKHttp on a worker thread, and the
 * report follows only after that upload succeeds; without a picture the report is sent at once as
 * JSON through NetWork. The callbacks post message codes to mHandler, and callBackUiThread turns
 * them into toasts, a return to login, closing the screen, or the report request that follows an
 * upload.
 */
package com.android.bike.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.adapter.FaultTypeAdapter;
import com.android.bike.activity.entity.ProblemType;
import com.android.bike.app.App;
import com.android.bike.popupwindow.TakePhotoPopWin;
import com.android.bike.utils.Constance;
import com.android.bike.utils.EditTextWatcher;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.LocaltionUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.UserReportEvent;
import com.network.http.OKHttp;
import com.network.socket.NetWork;
import com.wx.wheelview.listener.OnDialogEventListener;
import com.xyd.baselibrary.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 故障报告 界面
 */
public class ReportActivity extends BaseActivity {
    private TextView tv_bike_code;
    private LinearLayout scan_to;
    private EditText et_des_infos;
    private TextView number_limit;
    private ImageView cancel;
    private RecyclerView fault_type;
    private ImageView add_picture;
    private Button bn_submit;
    /**
     * Request code for ScanCodeActivity, whose result carries the scanned text under the "result"
     * extra.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1011;
    /**
     * One ProblemType per entry of the report_type string array, in array order; the grid adapter
     * is built on this list, and a type's position in it also picks its flag in event_types.
     */
    ArrayList<ProblemType> datalist = null;
    FaultTypeAdapter adapter;
    String limitString;

    /**
     * Flag values by grid position. getChosesCount adds the flags of the chosen types, and since
     * each is a distinct power of two the sum tells which types were picked.
     */
    private int[] event_types = {
            64,
            128,
            256,
    };
    /**
     * Maximum description length. The counter shows the characters left, so 120 typed shows 20.
     */
    private int nLen = 140;

    /**
     * Replaced in onCreate by the "user_role" intent extra and sent unchanged in the report.
     */
    private String user_role = "1";
    /**
     * Path of the picture to upload. A gallery pick or a finished capture sets it, and setImage
     * then replaces it with the path of the scaled copy.
     */
    private String cameraPath;
    /**
     * Where the camera writes the next shot. It becomes cameraPath only when the camera returns OK,
     * so a cancelled shot leaves the earlier picture in place.
     */
    private String capturePath;
    /**
     * Last location from LocaltionUtil; both stay 0.0 until the first fix and are sent as strings
     * in the report.
     */
    private double mLng, mLat;
    /**
     * Set by setImage; it decides whether submit uploads a picture first or reports straight away.
     */
    private boolean hasImage = false;
    /**
     * Upload name built at submit time from the bike code plus ".png", kept in a field so the
     * later report request can still read it.
     */
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_report_activity);
        setTitle(R.string.report);
        user_role = getIntent().getStringExtra("user_role");
        // Set up before any listener or request can post messages to mHandler.
        initUiHandler();
        initView();
        setListener();
        // Each location callback just overwrites the stored coordinates, so a report sent before
        // the first fix carries 0.0, 0.0.
        LocaltionUtil.getIntance(this).initLocation(new LocaltionUtil.OnLocaltionResultListener() {
            @Override
            public void onResult(double lat, double lng) {
                Log.i("localtion", lat + " ---------- " + lng);
                mLat = lat;
                mLng = lng;
            }
        });
    }

    private void initView() {
        tv_bike_code = (TextView) findViewById(R.id.tv_bike_code);
        scan_to = (LinearLayout) findViewById(R.id.scan_to);
        et_des_infos = (EditText) findViewById(R.id.et_des_infos);
        number_limit = (TextView) findViewById(R.id.number_limit);
        et_des_infos.clearFocus();
        cancel = (ImageView) findViewById(R.id.cancel);
        add_picture = (ImageView) findViewById(R.id.add_picture);
        fault_type = (RecyclerView) findViewById(R.id.fault_type);
        bn_submit = (Button) findViewById(R.id.bn_submit);

        // The limit_input_number text is a format string taking one integer, the number of
        // characters left.
        limitString = getText(R.string.limit_input_number).toString();
        number_limit.setText(String.format(limitString, nLen));
        EditTextWatcher watcher = new EditTextWatcher(this, et_des_infos, new EditTextWatcher.TextLengthListener() {
            @Override
            public void textListener(int len) {
                // len is the current text length; for example 30 typed shows 110 left and shows
                // the clear button, while an empty field hides it and shows the full 140.
                if (len > 0) {
                    cancel.setVisibility(View.VISIBLE);
                    number_limit.setText(String.format(limitString, nLen - len));
                } else {
                    number_limit.setText(String.format(limitString, nLen));
                    cancel.setVisibility(View.GONE);
                }
            }
        });
        et_des_infos.addTextChangedListener(watcher);
        String[] problem_type = getResources().getStringArray(R.array.report_type);
        datalist = new ArrayList<ProblemType>();
        for (String type : problem_type) {
            ProblemType pt = new ProblemType();
            pt.type = type;
            datalist.add(pt);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked cell is taken to be a LinearLayout whose second child is the type
                // label; the cell is matched back to its list entry by that label text, ignoring
                // case.
                LinearLayout target = (LinearLayout) v;
                TextView tv = (TextView) target.getChildAt(1);
                String type = tv.getText().toString();
                int position = -1;
                // The loop does not stop at a match, so if two labels were equal the later entry
                // would be used.
                for (ProblemType p : datalist) {
                    if (p.type.equalsIgnoreCase(type)) {
                        position = datalist.indexOf(p);
                    }
                }
                ProblemType data = datalist.get(position);
                // Toggles the selection, then redraws the grid so the cell shows its new state.
                if (data.select) {
                    datalist.get(position).select = false;
                } else {
                    datalist.get(position).select = true;
                }
                adapter.notifyDataSetChanged();
                // Submit needs both a scanned bike code (tag "y", set by onActivityResult) and at
                // least one chosen type.
                String tag = tv_bike_code.getTag().toString();
                if ("y".equals(tag) && adapter.hasChoses()) {
                    bn_submit.setEnabled(true);
                } else {
                    bn_submit.setEnabled(false);
                }
            }
        };
        // Built after the listener exists; the listener reads adapter only when a cell is clicked,
        // by which time this assignment has run.
        adapter = new FaultTypeAdapter(datalist, listener);
        fault_type.setAdapter(adapter);
        // Lays the fault types out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        fault_type.setLayoutManager(layoutManager);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scan_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ScanCodeActivity.class);
                // The scanned text comes back in onActivityResult under this request code.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text watcher added in initView sees this change too, the same as when the
                // user deletes text.
                et_des_infos.setText("");
            }
        });

        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoPopWin takePhotoPopWin = new TakePhotoPopWin(ReportActivity.this, new OnDialogEventListener() {
                    @Override
                    public void onEvent(String result) {
                        // The popup reports "phone" for the camera choice; any other result opens
                        // the gallery.
                        if ("phone".equals(result)) {
                            openCarme();
                        } else {
                            chooseImage();
                        }
                    }
                });
                takePhotoPopWin.showAtLocation(add_picture, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a picture, the report waits for the upload: success posts 101, whose
                // handler sends the report, and an upload error posts -2 so no report is sent.
                // Without one, the report goes out at once with an empty photo name.
                if (hasImage) {
                    showLoadingDialog();
                    // The name comes from the bike code text on screen, which is the scanned code.
                    mFileName = Utility.getEventFileName(tv_bike_code.getText().toString()) + ".png";
                    // The upload runs off the main thread; its callbacks only post message codes,
                    // leaving all UI work to callBackUiThread.
                    App.getInstance().runInThread(new Runnable() {
                        @Override
                        public void run() {
                            OKHttp.getInstance().upload(cameraPath, mFileName, new OKHttp.NetWorkuploadRequestListener() {
                                @Override
                                public void onSuccess(String response) {
                                    mHandler.sendEmptyMessage(101);
                                }

                                @Override
                                public void onError() {
                                    mHandler.sendEmptyMessage(-2);
                                }
                            });
                        }
                    });
                } else {
                    UserReportEvent("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //resultCode为回传的标记，回传的是RESULT_OK
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick (request 1000) is handled whatever the resultCode, as long as data is
        // non-null. The content Uri is resolved to a file path through the DATA column. An
        // exception is shown as a toast and leaves the earlier picture state.
        if (requestCode == 1000 && data != null) {
            try {
                Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);//从系统表中查询指定Uri对应的照片
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                    cameraPath = cursor.getString(columnIndex);  //获取照片路径
                } finally {
                    cursor.close();
                }
                setImage();
            } catch (Exception e) {
                Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
            }
        }
        // Camera and scan results count only with RESULT_OK, so backing out of the scanner keeps
        // any earlier code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 3 is the camera capture, which wrote its output to the capturePath chosen
                // in openCarme.
                case Constance.CAMERA_REQUEST_CODE:
                    cameraPath = capturePath;
                    setImage();
                    break;
                case SCANNIN_GREQUEST_CODE:
                    if (data != null) {
                        // The bike code is the text after the first "id=", for example "x?id=123"
                        // gives "123". Text with no "id=" or nothing after it leaves the code, tag
                        // and button unchanged.
                        String[] strs = data.getStringExtra("result").split("id=");

                        if (strs != null && strs.length > 1 && !TextUtils.isEmpty(strs[1])) {
                            tv_bike_code.setText(strs[1]);
                            tv_bike_code.setTag("y");
                            // Rechecks the submit rule now that a code is present, since types may
                            // already have been chosen.
                            if (adapter.hasChoses()) {
                                bn_submit.setEnabled(true);
                            } else {
                                bn_submit.setEnabled(false);
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 已选择故障类型对应标志值之和
     */
    private String getChosesCount() {
        // The entry at position i in the adapter's list uses flag event_types[i]. For example,
        // choosing the first and third types gives 64 + 256 = "320", and choosing none gives "0".
        int count = 0;
        List<ProblemType> dataList = adapter.getData();
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                ProblemType data = dataList.get(i);
                if (data.select) {
                    int n = event_types[i];
                    count += n;
                }
            }
        }
        return String.valueOf(count);
    }


    private void openCarme() {
        // A capture needs mounted external storage; otherwise only a toast is shown and
        // capturePath keeps its earlier value.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // A millisecond timestamp names each capture, so a new shot gets its own file.
            capturePath = Constance.SAVED_IMAGE_DIR_PATH + System.currentTimeMillis()
                    + ".png";
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            String out_file_path = Constance.SAVED_IMAGE_DIR_PATH;
            File dir = new File(out_file_path);
            // The directory is created before the camera is asked to write into it.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Passing a file Uri as EXTRA_OUTPUT makes the camera app save the full picture at
            // capturePath, which onActivityResult then takes over.
            Uri uri = Uri.fromFile(new File(capturePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, Constance.CAMERA_REQUEST_CODE);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 1000 is the request code that onActivityResult checks for a gallery pick.
        startActivityForResult(intent, 1000);
    }

    private void setImage() {
        // Decodes the picked or captured file, shrinks it with ImageUtil, and saves the shrunk
        // bitmap as a new file.
        Bitmap bitmap = BitmapFactory.decodeFile(cameraPath);
        bitmap = ImageUtil.getSmallBitmap(bitmap);
        // cameraPath now points at the scaled copy, so that copy is what gets uploaded. It is null
        // when the picture can't be read or saved, and then no picture is sent.
        cameraPath = ImageUtil.getUtils().saveBitmapFile(bitmap);
        hasImage = cameraPath != null;
        // The preview is drawn from the saved copy into the add-picture button.
        ImageUtil.getUtils().centerCropImage(this, cameraPath, add_picture);
    }

    private void UserReportEvent(String live_photos) {
        // Builds the report from the stored login data, the chosen flags, the current time, the
        // last location, the scanned code and the description. live_photos is the uploaded file
        // name, or empty when there is no picture.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        String event_type = getChosesCount();
        String report_time = Utility.getCurrentTime();
        String report_lng = String.valueOf(mLng);
        String report_lat = String.valueOf(mLat);
        String bike_code = tv_bike_code.getText().toString();
        String des_infos = et_des_infos.getText().toString();
        // The entity is serialised and parsed back so it nests as a JSON object under
        // "user_report_event", not as a string.
        js.put("user_report_event", JSON.parseObject(JSON.toJSONString(new UserReportEvent(mPhoneNum, mUserId, user_role, event_type, report_time, report_lng, report_lat, bike_code, live_photos, des_infos, mToken))));
        NetWork.getInstance().request(ReportActivity.this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A reply of "-1" posts 102, which callBackUiThread has no case for, so only the
                // loading dialog is closed.
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    // Any other reply holds a "user_report_event" object: return_code "SUCCESS"
                    // posts 100, and any other code posts 1 with return_msg as the toast text.
                    JSONObject data = JSON.parseObject(response).getJSONObject("user_report_event");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        mHandler.sendEmptyMessage(100);
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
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
        // Every message first closes the loading dialog, including codes with no case below.
        closeLoadingDialog();
        switch (msg.what) {
            // -2 comes from a failed upload or report request, and -1 from a report error.
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 120:
                // 120 comes from onLogin; the stored login is cleared before the login screen
                // opens.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 100:
                // Success closes this screen, and the toast is still shown after finish.
                finish();
                Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
                break;
            case 101:
                // The report names the picture by the name it was uploaded under.
                UserReportEvent(mFileName);
                break;
        }
    }
}
