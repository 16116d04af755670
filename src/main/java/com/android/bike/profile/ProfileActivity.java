/*
 * Shows the profile hub: avatar, nickname and phone from the stored user info, plus rows that open
 * wallet, trips, credit, messages, invitation, guide, operation and profit screens. userGetInfoReq
 * is read once in onCreate and is afterwards kept current by MessageReceiver, which handles
 * broadcasts such as those that PersonInformationActivity sends after an edit. The receiver is
 * registered in onCreate and unregistered in onDestroy. The first render is posted as message 100,
 * so upData runs through callBackUiThread.
 */
package com.android.bike.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.bike.maintain.MainMaintainActivity;
import com.android.bike.profit.MainProfitActivity;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.xyd.baselibrary.activity.BaseActivity;

public class ProfileActivity extends BaseActivity {
	
	private ImageView head;
	private TextView tv_user_alias;
	private TextView tv_mobile_phone;
	private UserGetInfoReq userGetInfoReq;
	private MessageReceiver smsBroadCastReceiver;
	/**
	 * Request code for ProfitActivity. A RESULT_OK reply replaces this screen with
	 * MainProfitActivity.
	 */
	private static final int OPEN_PROFIT = 10010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);
		userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(),
				UserGetInfoReq.class);
		// Opened before the map has the user's info, there is none stored: the copy starts empty,
		// so the rows and the receiver have one to read, and upData shows nothing.
		if (userGetInfoReq == null)
			userGetInfoReq = new UserGetInfoReq();
		setTitle(R.string.profile);
		setRight(R.string.settings);
		initView();
		initUiHandler();
		setListener();
		initReceiver();
		// Rendering goes through callBackUiThread case 100 rather than a direct upData call.
		mHandler.sendEmptyMessage(100);
	}

	private void initView() {
		head = (ImageView) findViewById(R.id.head);
		tv_user_alias = (TextView) findViewById(R.id.tv_user_alias);
		tv_mobile_phone = (TextView) findViewById(R.id.tv_mobile_phone);
	}

	private void setListener() {
		left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 toolbar_right_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right toolbar title, set to the settings label above, opens SettingActivity.
				Intent intent = new Intent(ProfileActivity.this,SettingActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.profile_tab).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,PersonInformationActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.my_wallet).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProfileActivity.this,
						MyWalletActivity.class);
				// Wallet figures come from the local copy. Of them, deposit and recharge are updated
				// by broadcast.
				intent.putExtra("deposit", userGetInfoReq.deposit);
				intent.putExtra("recharge", userGetInfoReq.recharge);
				// present is passed as read in onCreate, since no received broadcast changes it.
				intent.putExtra("present", userGetInfoReq.present);
				startActivity(intent);
			}
		});
		findViewById(R.id.my_travel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,MyTravelListActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.my_credit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,MyCreditScoreActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.my_message).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,MyMessageActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.invite_friend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,InviteFriendActivity.class);
				intent.putExtra("invite_code", userGetInfoReq.invite_code);
				startActivity(intent);
			}
		});
		findViewById(R.id.introduction).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,UserGuidenceActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.operation).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An operation_cert of "0" opens the application screen and "1" opens maintenance.
				// Any other value, null included, shows the credit_checking toast.
				if ("0".equals(userGetInfoReq.operation_cert)) {
					Intent intent = new Intent(ProfileActivity.this,OprationActivity.class);
					startActivity(intent);
				}else if ("1".equals(userGetInfoReq.operation_cert)) {
					startActivity(new Intent(ProfileActivity.this,MainMaintainActivity.class));
				}else {
					Toast.makeText(ProfileActivity.this, getResources().getString(R.string.credit_checking), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.profit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An adopt_proto of "1" opens ProfitActivity for a result. Otherwise
				// MainProfitActivity opens directly and this screen finishes.
				if ("1".equals(userGetInfoReq.adopt_proto)) {
					Intent intent = new Intent(ProfileActivity.this,ProfitActivity.class);
					startActivityForResult(intent,OPEN_PROFIT);
				}else {
					Intent intent = new Intent(ProfileActivity.this,MainProfitActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void initReceiver() {
		smsBroadCastReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaldaria.usebike.main_user_info");
		intentFilter.addAction("com.zaldaria.usebike.main_user_info_deposit");
		intentFilter.addAction("com.zaldaria.usebike.main_user_info_recharge");
		intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_alias");
		intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_photos");
		intentFilter.addAction("com.zaldaria.usebike.main_user_info_mobile_phone");
		// From API 33 the flag form is available. RECEIVER_NOT_EXPORTED accepts only broadcasts
		// sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(smsBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(smsBroadCastReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in initReceiver.
		unregisterReceiver(smsBroadCastReceiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == OPEN_PROFIT) {
			Intent intent = new Intent(this, MainProfitActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void upData(){
		// mobile_phone serves as the "info loaded" test. The empty copy created in onCreate has it
		// null, so the views keep their layout defaults.
		if(userGetInfoReq.mobile_phone != null){
			if(!TextUtils.isEmpty(userGetInfoReq.user_photos)){
				String urlImg = "http://host.example:8080/" + userGetInfoReq.user_photos;
				ImageUtil.getUtils().centerCropImage(this,urlImg,head);
			}
			tv_user_alias.setText(userGetInfoReq.user_alias);
			// The number is formatted into the mobile_phone string resource. The receiver uses the
			// same format.
			tv_mobile_phone.setText(getString(R.string.mobile_phone,userGetInfoReq.mobile_phone));
		}
	}

	@Override
	protected void callBackUiThread(Message msg) {
		switch (msg.what) {
		case 100:
			upData();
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
		default:
			break;
		}
	}

	/**
	 * Each action updates one field of the local copy, and the visible fields also refresh their
	 * view. None of these changes is persisted here.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			if (data != null) {
				String action = data.getAction();
				if ("com.zaldaria.usebike.main_user_info".equals(action)) {
					// nothing to update
				} else if ("com.zaldaria.usebike.main_user_info_deposit".equals(action)) {
					// A missing extra resets deposit to 0. For example, a stored 99.0 becomes 0.0,
					// unlike recharge below, which keeps its old value.
					userGetInfoReq.deposit = data.getDoubleExtra("deposit", 0);
				} else if ("com.zaldaria.usebike.main_user_info_recharge".equals(action)) {
					// Keeps the balance it had when the extra is absent. No view shows it here.
					userGetInfoReq.recharge = data.getDoubleExtra("recharge", userGetInfoReq.recharge);
				} else if ("com.zaldaria.usebike.main_user_info_present".equals(action)) {
					// nothing to update
				} else if ("com.zaldaria.usebike.main_user_info_user_alias".equals(action)) {
					// A missing extra sets the alias to null, which clears the text view.
					userGetInfoReq.user_alias = data.getStringExtra("user_alias");
					tv_user_alias.setText(userGetInfoReq.user_alias);
				} else if ("com.zaldaria.usebike.main_user_info_user_photos".equals(action)) {
					userGetInfoReq.user_photos = data.getStringExtra("user_photos");
					// An empty or missing name leaves the current avatar on screen.
					if(!TextUtils.isEmpty(userGetInfoReq.user_photos)){
						String urlImg = "http://host.example:8080/" + userGetInfoReq.user_photos;
						ImageUtil.getUtils().centerCropImage(ProfileActivity.this,urlImg,head);
					}
				} else if ("com.zaldaria.usebike.main_user_info_mobile_phone".equals(action)) {
					userGetInfoReq.mobile_phone = data.getStringExtra("mobile_phone");
					tv_mobile_phone.setText(getString(R.string.mobile_phone,userGetInfoReq.mobile_phone));
				}
			}
		}
	}
	
}
