/*
 * Shows and edits the signed-in user's avatar, nickname and bound phone number, starting from the
 * user info JSON that SPUser stores and that is parsed into userGetInfoReq. A new avatar comes
 * from the camera or the gallery through the popup. It is shrunk and uploaded on a worker thread,
 * and only after that upload succeeds is the new file name sent to the server by ChangeUserPhotos.
 * Nickname and phone edits happen in child activities whose results arrive in onActivityResult.
 * Network callbacks post message codes to mHandler, and callBackUiThread then closes the loading
 * dialog and updates views, storage and broadcasts on the UI thread.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.app.App;
import com.android.bike.popupwindow.TakePhotoPopWin;
import com.android.bike.utils.Constance;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.ChangeUserAlias;
import com.network.entity.ChangeUserPhotos;
import com.network.entity.req.UserGetInfoReq;
import com.network.http.OKHttp;
import com.network.socket.NetWork;
import com.wx.wheelview.listener.OnDialogEventListener;
import com.xyd.baselibrary.activity.BaseActivity;

import java.io.File;

public class PersonInformationActivity extends BaseActivity{
	/**
	 * Request codes for child screens. MODIFY_NICKNAME and MODIFY_PHONE_NUMBER are the ones passed
	 * to startActivityForResult and matched again in onActivityResult.
	 */
	int MODIFY_NICKNAME = 1013;
	int REAL_NAME = 1014;
	int CHANGE_PHONE_NUMBER = 1014;
	int MODIFY_PHONE_NUMBER = 1015;
	/**
	 * The nickname being edited. It is set from the child result before the server confirms it,
	 * and reset to userGetInfoReq.user_alias when the request is rejected or fails.
	 */
	private String user_alias;
	ImageView head;
	Bitmap bitmap;
	private TextView nickname;
	/**
	 * The image being processed. It starts as the camera output or the picked gallery file, and
	 * the worker thread replaces it with the path of the shrunk copy, which case 101 then
	 * displays.
	 */
	private String cameraPath;
	private LinearLayout head_info;
	private LinearLayout my_nickname;
	TakePhotoPopWin takePhotoPopWin;
	private UserGetInfoReq userGetInfoReq;
	private TextView mobilephone;
	/**
	 * Server-side file name chosen once per upload in setImage. It is used as the upload name,
	 * sent by ChangeUserPhotos, and stored as user_photos on success.
	 */
	private String mFileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information);
		// fastjson gives null when nothing is stored; upData skips its updates in that case.
		userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(),UserGetInfoReq.class);
        setTitle(R.string.profile_information);
		initView();
		// Runs before any request is started, because every request callback below posts to
		// mHandler.
		initUiHandler();
		setListener();
		upData();
	}
	
	private void initView(){
		head_info = (LinearLayout) findViewById(R.id.head_info);
		my_nickname = (LinearLayout) findViewById(R.id.my_nickname);
		head = (ImageView) findViewById(R.id.head);
		nickname = (TextView) findViewById(R.id.nickname);
		mobilephone = (TextView) findViewById(R.id.tv_mobile_phone);
		takePhotoPopWin = new TakePhotoPopWin(this,new OnDialogEventListener(){
			@Override
			public void onEvent(String str) {
				// The popup reports "phone" for the camera; any other string opens the gallery.
				if("phone".equals(str)){
					openCarme();
				}else {
					chooseImage();
				}
			}
		});
	}

	private void setListener(){
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		head_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhotoPopWin.showAtLocation(head_info, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		my_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonInformationActivity.this,
						NickNameActivity.class);
				// The current nickname is passed so the editor can show it. The edited value comes
				// back in the "name" extra.
				intent.putExtra("NickName", user_alias);
				startActivityForResult(intent, MODIFY_NICKNAME);
			}
		});
		
		findViewById(R.id.bind_number).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonInformationActivity.this,
						ModifyPhoneNumberActivity.class);
				// The phone screen receives user_name and returns the new number in the
				// "new_phone" extra.
				intent.putExtra("user_name", userGetInfoReq.user_name);
				startActivityForResult(intent, MODIFY_PHONE_NUMBER);
			}
		});
	}

	private void upData(){
		if(userGetInfoReq != null){
			if(!TextUtils.isEmpty(userGetInfoReq.user_photos)){
				// user_photos holds a path relative to the server. It is appended to the fixed
				// base address to form the image URL.
				String urlImg = "http://host.example:8080/" + userGetInfoReq.user_photos;
				ImageUtil.getUtils().centerCropImage(this,urlImg,head);
			}
			user_alias = userGetInfoReq.user_alias;
			nickname.setText(user_alias);
			mobilephone.setText(userGetInfoReq.mobile_phone);
		}
	}

	/**
	 * 开启相机
	 */
	private void openCarme(){
		
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){  
			// The current time in milliseconds names the file, so each capture writes to a new
			// file in the image directory.
			cameraPath = Constance.SAVED_IMAGE_DIR_PATH + System.currentTimeMillis() + ".png";      
		    Intent intent = new Intent();  
		    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);  

		    String out_file_path = Constance.SAVED_IMAGE_DIR_PATH;  
		    File dir = new File(out_file_path);  
		    // The camera app writes straight to EXTRA_OUTPUT, so the directory has to exist before
		    // the intent is sent.
		    if(!dir.exists()){  
		        dir.mkdirs();  
		    }  
		    //把文件地址转换成Uri格式  
		    Uri uri = Uri.fromFile(new File(cameraPath));  
		    //设置系统相机拍摄照片完成后图片文件的存放地址  
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
		    // The request code is matched in onActivityResult, which then reads the photo back from
		    // cameraPath.
		    startActivityForResult(intent,Constance.CAMERA_REQUEST_CODE);  
		}else{

			// Shown when external storage is not mounted; no capture starts.
			Toast.makeText(this,"请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}  

	}

	/**
	 * 打开相册
	 */
	private void chooseImage(){
		Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 1000 is the gallery request code. onActivityResult checks it without testing the result
        // code.
        startActivityForResult(intent,1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The gallery branch runs whenever an Intent comes back. It resolves the content Uri to a
		// file path through the DATA column and stores that path in cameraPath for setImage.
		if (requestCode == 1000 && data != null) {

			Uri selectedImage = data.getData();

			String[] filePathColumns = {MediaStore.Images.Media.DATA};

			Cursor c = this.getContentResolver().query(selectedImage,filePathColumns , null, null, null);

			c.moveToFirst();

			int columnIndex = c.getColumnIndex(filePathColumns[0]);

			cameraPath = c.getString(columnIndex);
			
			// The path string has already been copied out, so closing the cursor afterwards does
			// not affect the upload.
			setImage();

			c.close();

		}
		 // Nickname and phone results are handled only for RESULT_OK.
		 if(resultCode == RESULT_OK){ 
			    // This check comes before the null test on data, because with EXTRA_OUTPUT the
			    // photo is read from cameraPath and the returned Intent can be null.
			    if(requestCode == Constance.CAMERA_REQUEST_CODE ){ 
			    	setImage();
			    } 
			    if(data != null){
			    	if (MODIFY_NICKNAME == requestCode) {
			    		//修改昵称
						user_alias = data.getStringExtra("name");
						// 提交修改
						ChangeUserAlias(user_alias);
					} else if (MODIFY_PHONE_NUMBER == requestCode) {
						//修改绑定手机号
						String new_phone = data.getStringExtra("new_phone");
						// Updates the local copy, persists it, shows the new number, saves it
						// separately, and broadcasts it so that ProfileActivity updates its row.
						userGetInfoReq.mobile_phone = new_phone;
						SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
						mobilephone.setText(new_phone);
						SPUser.savePhoneNum(new_phone);
						Utility.sendBroadcast(this,"com.zaldaria.usebike.main_user_info_mobile_phone","mobile_phone",new_phone);
						
					}
			  }
			} 

	}

	private void setImage(){
		// The dialog stays up until callBackUiThread closes it. After an upload success, case 101
		// starts ChangeUserPhotos, which opens the dialog again.
		showLoadingDialog();
		mFileName = Utility.getHeadFileName();
		// Decoding, scaling, saving and uploading run off the UI thread. Results return only as
		// message 101 (file uploaded) or -2.
		App.getInstance().runInThread(new Runnable() {
			@Override
			public void run() {
			Bitmap bitmap = BitmapFactory.decodeFile(cameraPath);
			bitmap = ImageUtil.getSmallBitmap(bitmap);
			// cameraPath now points at the scaled file, so case 101 displays the same image that
			// was uploaded.
			cameraPath = ImageUtil.getUtils().saveBitmapFile(bitmap);
				OKHttp.getInstance().upload(cameraPath, mFileName, new OKHttp.NetWorkuploadRequestListener() {
					@Override
					public void onSuccess(String result) {
						mHandler.sendEmptyMessage(101);
					}

					@Override
					public void onError() {
						mHandler.sendEmptyMessage(-2);
					}
				});

			}
		});
	}

	/**
	 * Sends the change_user_alias request. On SUCCESS it saves the alias and posts 100. A
	 * rejection restores user_alias and posts 1 with the server's message. A failure posts -2, an
	 * error posts -1, and a login-required reply posts 120.
	 */
	private void ChangeUserAlias(String userAlias) {
		showLoadingDialog();
		JSONObject js = new JSONObject();
		String mPhoneNum = SPUser.getPhoneNum();
		int mUserId = SPUser.getUserId();
		String mToken = SPUser.getToken();
		// The bean is round-tripped through JSON to nest it as an object under
		// "change_user_alias". The reply is read back under the same key.
		js.put("change_user_alias", JSON.parseObject(JSON.toJSONString(new ChangeUserAlias(mPhoneNum, mUserId,userAlias,"1", mToken))));
		NetWork.getInstance().request(this, js.toJSONString(),new NetWork.RequestListener() {
			
			@Override
			public void onSuccess(String json) {
				Log.i("Request", json);
				
				JSONObject data = JSON.parseObject(json).getJSONObject("change_user_alias");
				String code = data.getString("return_code");
				
				if("SUCCESS".equals(code)){
					userGetInfoReq.user_alias = user_alias;
					SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
					mHandler.sendEmptyMessage(100);
				}else{
					user_alias = userGetInfoReq.user_alias;
					Message msg = mHandler.obtainMessage(1);
					msg.obj = data.getString("return_msg");
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailer() {
				Log.i("Request", "onFailer");
				mHandler.sendEmptyMessage(-2);
				user_alias = userGetInfoReq.user_alias;
			}
			
			@Override
			public void onError() {
				Log.i("Request", "onError");
				mHandler.sendEmptyMessage(-1);
				user_alias = userGetInfoReq.user_alias;
			}

			@Override
			public void onLogin() {
				mHandler.sendEmptyMessage(120);
			}
		});
	}

	/**
	 * Follows the same request pattern as ChangeUserAlias, but sends mFileName, so it must run
	 * after setImage has set that name. Only a SUCCESS reply writes user_photos to the stored
	 * copy.
	 */
	private void ChangeUserPhotos() {
		showLoadingDialog();
		JSONObject js = new JSONObject();
		String mPhoneNum = SPUser.getPhoneNum();
		int mUserId = SPUser.getUserId();
		String mToken = SPUser.getToken();
		js.put("change_user_photos", JSON.parseObject(JSON.toJSONString(new ChangeUserPhotos(mPhoneNum, mUserId,mFileName,"1", mToken))));
		NetWork.getInstance().request(this, js.toJSONString(),new NetWork.RequestListener() {
			
			@Override
			public void onSuccess(String json) {
				Log.i("Request", json);
				
				JSONObject data = JSON.parseObject(json).getJSONObject("change_user_photos");
				String code = data.getString("return_code");
				
				if("SUCCESS".equals(code)){
					userGetInfoReq.user_photos = mFileName;
					SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
					mHandler.sendEmptyMessage(102);
				}else{
					Message msg = mHandler.obtainMessage(1);
					msg.obj = data.getString("return_msg");
					mHandler.sendMessage(msg);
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
		// Every message closes the loading dialog, whichever request opened it.
		closeLoadingDialog();
		switch (msg.what) {
		case 100:
			nickname.setText(user_alias);
			Utility.sendBroadcast(this,"com.zaldaria.usebike.main_user_info_user_alias","user_alias",user_alias);
			break;
		case 101:
			// The file upload is done at this point. The local scaled image is shown first, and
			// only then is the server told the new name.
			ImageUtil.getUtils().centerCropImage(this,cameraPath,head);
			ChangeUserPhotos();
			break;
		case 102:
			Toast.makeText(this, R.string.head_upload_success, Toast.LENGTH_SHORT).show();
			Utility.sendBroadcast(this,"com.zaldaria.usebike.main_user_info_user_photos","user_photos",mFileName);
			break;
		case -3:
			head.setImageResource(R.drawable.head_icon2);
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
		case 103:
			// Expects msg.obj to hold encoded image bytes.
			byte[] bytes = (byte[]) msg.obj;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			head.setImageBitmap(bitmap);
			break;
		case 120:
			// The session is no longer valid: the stored login is cleared and the login screen is
			// opened.
			SPUser.cleanLogin();
			toLoginActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}
}
