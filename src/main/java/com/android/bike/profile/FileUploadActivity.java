/*
 * Collects three photos (positive, negative and all), caches each as a file in a per-session
 * folder, then zips that folder, uploads the zip and submits a certification request that names
 * it. A click on a photo view records the slot in current_position and opens the photo popup, and
 * onActivityResult writes the returned image into that slot. Submit runs zip, upload and
 * certification in sequence. Each step posts a message code to mHandler so callBackUiThread either
 * moves to the next step or shows an error. initData must run before any photo is saved, because
 * it sets the folder and file names every later step uses.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.popupwindow.TakePhotoPopWin;
import com.android.bike.utils.FileUtils;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.android.bike.utils.ZipUtils;
import com.zaldaria.usebike.R;
import com.network.entity.UserCertification;
import com.network.entity.req.UserGetInfoReq;
import com.network.http.OKHttp;
import com.network.socket.NetWork;
import com.orhanobut.logger.Logger;
import com.xyd.baselibrary.activity.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 证件照片提交页面
 */
public class FileUploadActivity extends BaseActivity {
    private ImageView all,negative,positive;//全身照,反面,正面
    private View submit;//提交按钮
    private TakePhotoPopWin takePhotoPopWin;
    /**
     * Starts at 0, which matches no slot, so an image result that arrives before any photo view is
     * tapped is dropped.
     */
    private int current_position = 0;//当前操作是哪个证件上的照片
    private static final  int POSITIVE = 1;//正面
    private static final  int NEGATIVE = 2;//反面
    private static final  int ALL = 3;//全身照
    /**
     * Full-size bitmaps per slot, replaced when the slot is picked again; their saved file names
     * end in 1, 2 or 3 for positive, negative and all.
     */
    private Bitmap bitmapP,bitmapN,bitmapA;
    private UserGetInfoReq userGetInfoReq;
    /**
     * Set in initData: cacheFolderName is the shared pics/ cache directory, folderName the
     * per-session subfolder and zip base name, and picName the prefix of each photo file.
     */
    private String folderName = "",picName = "",cacheFolderName = "";

    /**
     * Read from the extras "code" and "invite_code" and passed unchanged into the certification
     * request; absent extras stay null.
     */
    public String user_code,invite_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload);
        setTitle(R.string.file_upload);
        String info = SPUser.getUserInfo();
        // The saved user info must parse to a non-null object here, since initData and
        // UserCertification read its fields directly.
        userGetInfoReq = JSON.parseObject(info,UserGetInfoReq.class);
        user_code = getIntent().getStringExtra("code");
        invite_code = getIntent().getStringExtra("invite_code");
        initUiHandler();
        initView();
        setListener();
        initData();
    }

    private void initData(){
        cacheFolderName = ImageUtil.SAVED_IMAGE_DIR_PATH + "pics/";
        File file = new File(cacheFolderName);
        // Clearing the whole pics/ cache on entry drops photos left by an earlier visit, so the
        // zip holds only this session's pictures.
        if (file.exists())
            FileUtils.getInstance().delete(file);
        // Example: user_id 7, phone 555 and time 1000 give folder card_7_555_1000 and prefix
        // card_7_555_1000_, so the positive photo is saved under the name card_7_555_1000_1 inside
        // that folder.
        folderName = "card_" + userGetInfoReq.user_id + "_" +userGetInfoReq.mobile_phone  + "_" + Utility.getCurrentTimeMillis();
        picName = "card_" + userGetInfoReq.user_id + "_" +userGetInfoReq.mobile_phone  + "_" + Utility.getCurrentTimeMillis() + "_";
    }
    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoPopWin.showAtLocation(all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // The slot is recorded so that onActivityResult, which runs later on the same
                // thread, knows which view and file the returned image belongs to.
                current_position = ALL;
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoPopWin.showAtLocation(negative, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                current_position = NEGATIVE;
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoPopWin.showAtLocation(positive, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                current_position = POSITIVE;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zipping runs on the UI thread before the upload starts. A zip that could not be
                // made (no photo folder yet) is not uploaded: message -1 reports it.
                if (zipPics())
                    uploadPics();
            }
        });
    }

    private boolean zipPics() {
        // The loading dialog opened here stays up through the upload and is closed by whichever
        // message callBackUiThread handles next.
        showLoadingDialog();
        // The zip sits beside the photo folder: folder pics/card_7_555_1000 becomes
        // pics/card_7_555_1000.zip.
        File file = new File(cacheFolderName + folderName + ".zip");
        try {
            ZipUtils.zipFiles(cacheFolderName + folderName,file);
        } catch (IOException e) {
            Log.i("FileUploadActivity",e.getMessage());
            mHandler.sendEmptyMessage(-1);
            return false;
        }
        return true;
    }

    private void uploadPics() {
        // Uploads the local zip under the remote name folderName.zip, the same name later sent as
        // user_photos in the certification request.
        OKHttp.getInstance().upload(cacheFolderName + folderName +".zip",folderName + ".zip", new OKHttp.NetWorkuploadRequestListener() {
            @Override
            public void onSuccess(String json) {
                Log.i("saveRecord", "onSuccess:zip " + json);
                // Results are posted through mHandler so callBackUiThread handles them. 100
                // submits the certification; its success (101) deletes the cache.
                mHandler.obtainMessage(100).sendToTarget();
            }

            @Override
            public void onError() {
                mHandler.obtainMessage(-1).sendToTarget();
                Log.i("saveRecord", "onError: zip");
            }
        });
    }

    private void initView() {
        all = (ImageView) findViewById(R.id.all);
        negative = (ImageView) findViewById(R.id.negative);
        positive = (ImageView) findViewById(R.id.positive);
        submit = findViewById(R.id.submit);
        takePhotoPopWin = new TakePhotoPopWin(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so the slot keeps its previous image.
        if (resultCode == RESULT_OK) {
            // 1004 is the return from UploadSuccessActivity, started in case 101 (1003 is the
            // camera's). It is checked before the data null check, so a result with no Intent
            // still closes this page.
            if (requestCode == 1004) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (data != null) {
                // Request 1002 returns a content Uri, decoded at full size through the
                // ContentResolver; request 1003 returns a Bitmap in the extras under the key data.
                if (requestCode == 1002) {
                    Uri uri = data.getData();
                    try {
                        if (current_position == POSITIVE) {
                            bitmapP = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            // The view shows a 480x360 center-cropped thumbnail, while the full
                            // bitmap is written to the session folder with suffix 1.
                            positive.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmapP, 480, 360));
                            ImageUtil.getUtils().saveBitmapFile(bitmapP, cacheFolderName + folderName, picName + "1");
                        } else if (current_position == NEGATIVE) {
                            bitmapN = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            negative.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmapN, 480, 360));
                            ImageUtil.getUtils().saveBitmapFile(bitmapN, cacheFolderName + folderName, picName + "2");
                        } else if (current_position == ALL) {
                            bitmapA = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            all.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmapA, 480, 360));
                            ImageUtil.getUtils().saveBitmapFile(bitmapA, cacheFolderName + folderName, picName + "3");
                        }
                    } catch (IOException e) {
                        Logger.e(e.getMessage());
                    }
                } else if (requestCode == 1003) {
                    Bundle bundle = data.getExtras();
                    if (current_position == POSITIVE) {
                        // Same slot-to-suffix mapping as the Uri branch: positive 1, negative 2,
                        // all 3.
                        bitmapP = (Bitmap) bundle.get("data");
                        positive.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmapP, 480, 360));
                        ImageUtil.getUtils().saveBitmapFile(bitmapP, cacheFolderName + folderName, picName + "1");
                    } else if (current_position == NEGATIVE) {
                        bitmapN = (Bitmap) bundle.get("data");
                        negative.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmapN, 480, 360));
                        ImageUtil.getUtils().saveBitmapFile(bitmapN, cacheFolderName + folderName, picName + "2");
                    } else if (current_position == ALL) {
                        bitmapA = (Bitmap) bundle.get("data");
                        all.setImageBitmap((ThumbnailUtils.extractThumbnail(bitmapA, 480, 240)));
                        ImageUtil.getUtils().saveBitmapFile(bitmapA, cacheFolderName + folderName, picName + "3");
                    }
                }
            }
        }

    }


    /**
     * Sends the certification request naming the uploaded zip with a fixed "0" field, and maps the
     * outcome to handler codes: SUCCESS gives 101, any other return_code gives 1 carrying
     * return_msg, onFailer -2, onError -1 and onLogin 120.
     */
    private void UserCertification(){
        // Reopens the loading dialog that handling message 100 just closed.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String user_name = userGetInfoReq.user_name;
        String user_photos = folderName + ".zip";
        String mToken = SPUser.getToken();
        // The entity is serialised and parsed back so it nests as a JSON object under
        // user_certification instead of as a string.
        js.put("user_certification", JSON.parseObject(JSON.toJSONString(new UserCertification(mPhoneNum, mUserId, user_name, user_code, invite_code, user_photos, "0", mToken))));
        NetWork.getInstance().request(this,js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request",response);
                JSONObject json = JSON.parseObject(response);
                JSONObject data = json.getJSONObject("user_certification");
                String code = data.getString("return_code");
                // Comparing against the literal keeps a missing return_code from throwing; it
                // falls into the error branch.
                if ("SUCCESS".equals(code)){
                    mHandler.sendEmptyMessage(101);
                }else{
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj =  data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request","onFailer");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request","onError");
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
        // Every message closes the loading dialog.
        closeLoadingDialog();
        switch (msg.what) {
            case 1:
                // Shows the server's return_msg; String.valueOf turns a missing message into the
                // text null.
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -2:
            case -1:
                Toast.makeText(this, getResources().getString(R.string.network_failer), Toast.LENGTH_SHORT).show();
                break;
            case 100://上传照片成功
                UserCertification();
                break;
            case 101://验证信息提交成功
                //删除照片: only now, so a submit after a failed certification sends them again
                File file = new File(cacheFolderName);
                if (file.exists())
                    FileUtils.getInstance().delete(file);
                // Stores operation_cert "2" in the saved user info, so code that reads
                // SPUser.getUserInfo afterwards sees the updated value.
                userGetInfoReq.operation_cert = "2";
                SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                Intent intent = new Intent(this, UploadSuccessActivity.class);
                // Its RESULT_OK comes back as request 1004 and closes this page with RESULT_OK as
                // well.
                startActivityForResult(intent, 1004);
                break;
            case 120:
                // Code 120 comes from onLogin: the saved login is cleared before the login page
                // opens.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }
}
