/*
 * Lets a user report a bike fault: scan the bike code, tick fault types in a three-column grid,
 * and optionally add a description and one photo. Submit is enabled only when the bike-code view
 * is tagged "y" (set after a successful scan) and the adapter reports a selected type. With a
 * photo, submit first uploads the file on a background thread, and a successful upload (message
 * 101) then sends the report naming that file. Without a photo, the report goes out at once with
 * an empty photo name. Every network callback posts a code to mHandler, and callBackUiThread
 * closes the loading dialog and acts on that code on the UI thread.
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

public class FaultReportActivity extends BaseActivity {

    /**
     * Backs the fault-type grid with datalist; its hasChoses result decides, together with the
     * scan tag, whether submit is enabled.
     */
    FaultTypeAdapter adapter;
    /**
     * One entry per string in the problem_type array, in array order; an entry's index selects its
     * value in event_types.
     */
    ArrayList<ProblemType> datalist = null;

    /**
     * Request code for ScanCodeActivity results.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1010;

    private LinearLayout scan_to;
    private EditText et_des_infos;
    private TextView number_limit;
    private ImageView cancel;
    private ImageView add_picture;
    private RecyclerView fault_type;
    private Button bn_submit;
    private TextView tv_bike_code;
    /**
     * Path of the photo to upload; after setImage it points to the downscaled copy rather than the
     * camera or gallery file.
     */
    private String cameraPath;
    /**
     * Where the camera writes the next shot. It becomes cameraPath only when the camera returns OK,
     * so a cancelled shot leaves the earlier photo in place.
     */
    private String capturePath;
    /**
     * Upload name built at submit; kept in a field so the 101 message can put the same name in the
     * report.
     */
    private String mFileName;

    /**
     * Written by the location callback and sent as-is; both stay 0.0 until the first result
     * arrives.
     */
    private double mLng;
    private double mLat;

    /**
     * Bit value for each fault type by position, so a set of chosen types packs into one number in
     * getChosesCount.
     */
    private int[] event_types = {1, 2, 4, 8, 16, 32, 64, 128, 256};

    String limitString;
    //限制字数
    private int nLen = 140;

    /**
     * Replaced in onCreate by the intent extra, which is null when the caller did not supply one.
     */
    private String user_role = "1";

    private boolean hasImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_report_activity);
        setTitle(R.string.fault_report);

        user_role = getIntent().getStringExtra("user_role");

        // The UI handler is set up before anything can post to mHandler, since every upload and
        // request callback below does.
        initUiHandler();
        initView();
        setListener();
        initLocalton();
    }

    /**
     * Each location result overwrites mLat and mLng; a report reads whatever values are current
     * when it is built.
     */
    private void initLocalton() {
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

        // The format string takes one integer, the number of characters left out of nLen.
        limitString = getText(R.string.limit_input_number).toString();
        number_limit.setText(String.format(limitString, nLen));

        // The watcher reports the text length; the clear button shows only while there is text.
        EditTextWatcher watcher = new EditTextWatcher(this, et_des_infos,
                new EditTextWatcher.TextLengthListener() {
                    @Override
                    public void textListener(int len) {

                        if( len > 0 ) {
                            cancel.setVisibility(View.VISIBLE);
                            // Shows the characters left, e.g. 45 typed gives 140 - 45 = 95.
                            number_limit.setText(String.format(limitString, nLen-len));
                        }else {
                            number_limit.setText(String.format(limitString, nLen));
                            cancel.setVisibility(View.GONE);
                        }

                    }
                });
        et_des_infos.addTextChangedListener(watcher);
        String[] problem_type = getResources().getStringArray(R.array.problem_type);

        datalist = new ArrayList<>();
        for (String type : problem_type) {
            ProblemType pt = new ProblemType();
            pt.type = type;
            datalist.add(pt);
        }

        // Finds the tapped type by matching the label in the item's second child against datalist,
        // ignoring case; the last match wins. It flips that entry's select flag, redraws the grid,
        // then recomputes whether submit is enabled.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout target = (LinearLayout) v;
                TextView tv = (TextView) target.getChildAt(1);
                String type = tv.getText().toString();
                int position = -1;
                for (ProblemType p : datalist) {
                    if (p.type.equalsIgnoreCase(type)) {
                        position = datalist.indexOf(p);
                    }
                }

                ProblemType data = datalist.get(position);
                if (data.select) {
                    datalist.get(position).select = false;
                } else {
                    datalist.get(position).select = true;
                }

                adapter.notifyDataSetChanged();

                // The tag becomes "y" only when a scan yields a bike code, so submit stays
                // disabled until a bike is identified.
                String tag = tv_bike_code.getTag().toString();
                if ("y".equals(tag) && adapter.hasChoses()) {
                    bn_submit.setEnabled(true);
                } else {
                    bn_submit.setEnabled(false);
                }

            }
        };

        adapter = new FaultTypeAdapter(datalist, listener);
        fault_type.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        fault_type.setLayoutManager(layoutManager);
    }

    private void setListener() {
        // left_button comes from BaseActivity and simply closes this screen.
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaultReportActivity.this.finish();
            }
        });

        scan_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaultReportActivity.this, ScanCodeActivity.class);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });

        // Clearing the text fires the watcher with length 0, which hides this button and resets
        // the counter.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_des_infos.setText("");
            }
        });

        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup reports "phone" for the camera; any other event opens the gallery.
                TakePhotoPopWin takePhotoPopWin = new TakePhotoPopWin(FaultReportActivity.this, new OnDialogEventListener() {
                    @Override
                    public void onEvent(String type) {
                        if ("phone".equals(type)) { openCarme(); } else { chooseImage(); }
                    }
                });
                takePhotoPopWin.showAtLocation(add_picture, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasImage) {

                    // The dialog opened here is closed when message 101 arrives, and
                    // UserReportEvent then opens it again.
                    showLoadingDialog();
                    // The upload name is derived from the scanned bike code with ".png" added.
                    mFileName = Utility.getEventFileName(tv_bike_code.getText().toString()) + ".png";
                    // The upload runs off the UI thread; success posts 101, which goes on to send
                    // the report, and failure posts -2, a network-failure toast.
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

                }else {

                    // No usable photo, so the report is sent right away with an empty photo name.
                    UserReportEvent("");
                }

            }
        });

    }

    /**
     * Adds the event_types bit of every selected entry, e.g. entries 0 and 2 selected give 1 + 4 =
     * 5, returned as "5". An empty or null list gives "0".
     */
    private String getChosesCount() {
        int count = 0;
        List<ProblemType> dataList = adapter.getData();
        if (dataList == null || dataList.isEmpty()) {
            return String.valueOf(count);
        }

        for (int i = 0; i < dataList.size(); i++) {
            ProblemType data = dataList.get(i);
            if (data.select) {
                int n = event_types[i];
                count += n;
            }
        }
        return String.valueOf(count);
    }

    private void openCarme() {

        // Runs only when external storage is mounted; otherwise a toast asks for an SD card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The timestamp makes each shot a new file, so an earlier photo is not overwritten.
            capturePath = Constance.SAVED_IMAGE_DIR_PATH + System.currentTimeMillis() + ".png";
            Intent intent = new Intent();
            // 指定开启系统相机的Action
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            String out_file_path = Constance.SAVED_IMAGE_DIR_PATH;
            File dir = new File(out_file_path);
            // The camera app cannot write into a folder that does not exist, so it is created
            // first.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Passing the file URI as EXTRA_OUTPUT makes the camera save the full image to
            // capturePath instead of returning a thumbnail.
            Uri uri = Uri.fromFile(new File(capturePath));
            // 指定照片保存路径（SD卡）
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, Constance.CAMERA_REQUEST_CODE);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the gallery picker; the result comes back under request code 1000.
     */
    private void chooseImage(){

        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery pick checks only for non-null data, not resultCode. A failure while
        // reading the file path is shown as a toast and leaves the previous photo state as it was.
        if( requestCode == 1000 && data!=null ){
            try {
                Uri mSelectUri = data.getData();
                String[] filePathColumns = { MediaStore.Images.Media.DATA };
                // The gallery returns a content URI, so its DATA column is queried to get a file
                // path that BitmapFactory can read.
                Cursor c = getContentResolver().query(mSelectUri, filePathColumns, null, null, null);
                try {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    cameraPath = c.getString(columnIndex);
                } finally {
                    // The cursor is closed even when reading the path throws.
                    c.close();
                }
                setImage();
            }catch (Exception e){
                Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
        }
        }

        // Camera and scan results are used only when the other activity returned OK.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case Constance.CAMERA_REQUEST_CODE:
                    // The pending shot becomes the current photo only now that the camera has
                    // confirmed success.
                    cameraPath = capturePath;
                    setImage();
                    break;

                case SCANNIN_GREQUEST_CODE:

                    if (data == null) {
                        return;
                    }

                    // The text after the first "id=" becomes the bike code, e.g. "…?id=12345"
                    // gives strs[1] = "12345"; a result without that marker or with nothing after
                    // it leaves the code unchanged.
                    String result = data.getStringExtra("result");
                    String[] strs = result.split("id=");

                    if (strs != null && strs.length > 1 && !TextUtils.isEmpty(strs[1])) {

                        tv_bike_code.setText(strs[1]);
                        // Marks that a valid code was scanned; the fault-type click listener
                        // checks this tag too.
                        tv_bike_code.setTag("y");

                        if (adapter.hasChoses()) {
                            bn_submit.setEnabled(true);
                        } else {
                            bn_submit.setEnabled(false);
                        }

                    }

                    break;
            }

        }
    }

    /**
     * cameraPath is replaced by the path of the downscaled copy, so the upload sends the reduced
     * file, not the original. hasImage goes true only when that copy was saved, so a photo that
     * can't be read or saved is not sent.
     */
    private void setImage() {
        Bitmap bitmap = BitmapFactory.decodeFile(cameraPath);
        bitmap = ImageUtil.getSmallBitmap(bitmap);
        cameraPath = ImageUtil.getUtils().saveBitmapFile(bitmap);
        hasImage = cameraPath != null;
        // The preview shows the saved downscaled copy, the same file that will be uploaded.
        ImageUtil.getUtils().centerCropImage(this,cameraPath,add_picture);
    }

    /**
     * Builds and sends the report; live_photos is the uploaded file name, or empty when there is
     * no photo. User details and the token come from SPUser, and the fault types go out as the
     * summed bitmask.
     */
    private void UserReportEvent(String live_photos) {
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

        UserReportEvent reportEvent = new UserReportEvent(mPhoneNum, mUserId, user_role, event_type, report_time, report_lng, report_lat, bike_code, live_photos, des_infos, mToken);
        // Serialising and re-parsing turns the entity into a JSONObject so it can be nested under
        // "user_report_event".
        js.put("user_report_event", JSON.parseObject(JSON.toJSONString(reportEvent)));

        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A raw "-1" response posts 102, which callBackUiThread has no case for, so the
                // user only sees the loading dialog close.
                if ("-1".equals(response)) {  mHandler.sendEmptyMessage(102); }else {
                    // Otherwise the reply is read from its "user_report_event" object: "SUCCESS"
                    // posts 100, and any other code posts 1 carrying return_msg for a toast.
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
                // The server asked for a new login; message 120 clears the session and opens the
                // login screen.
                mHandler.sendEmptyMessage(120);
            }
        });

    }

    /**
     * Runs on the UI thread for every message: -1 server error, -2 network failure, 1 server
     * message, 100 report accepted, 101 upload done, 120 login needed. The loading dialog is
     * closed first for all of them.
     */
    @Override
    protected void callBackUiThread(Message msg) {
        closeLoadingDialog();
        switch (msg.what) {
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                this.finish();
                Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
                break;
            case 101:
                // The report names the photo by the name it was uploaded under.
                UserReportEvent(mFileName);
                break;
            case 120:
                // The stored login is cleared before the redirect, so the login screen starts with
                // no session.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
