/*
 * Unlocks a bike by its code, either through a server command over the socket service or by
 * relaying commands between the server and a Bluetooth lock. onCreate binds UartService, registers
 * two receivers and asks NetWork for a command host and port; on success SocketNetWork is started
 * with them, and its init broadcast triggers the use request. The server's reply either confirms
 * the ride directly or supplies a lock name and command, which is written to the lock once
 * discovery finishes, and the lock's answer is forwarded back to the server. Receivers post codes
 * to mHandler, and callBackUiThread turns them into a result, a toast or finishing.
 */
package com.android.bike.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.bluetooth.UartService;
import com.network.entity.GetUsebikeCommaddr;
import com.network.entity.UserTransmitBike;
import com.network.entity.UserUseBike;
import com.network.socket.NetWork;
import com.network.socket.SocketNetWork;
import com.utils.Base64;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 解锁
 */
public class UnlockBikeLoadingActivity extends BaseActivity {

    /**
     * Status log for Bluetooth events: the receiver appends a line to its text for each event,
     * though initView sets it to GONE.
     */
    private TextView tv_content;

    private String user_role;
    /**
     * bluetooth_id and bluetooth_name come from the server's user_transmit_bike object; the name
     * goes to UartService.initialize in case 102, and the id is sent back with the lock's reply.
     */
    private String bluetooth_id;
    private String bluetooth_name;
    /**
     * Holds the Base64-decoded command from the server until discovery finishes, then is replaced
     * by the lock's raw reply before UserTransmitBike encodes and sends it; null means no command
     * has been given.
     */
    private byte[] transmit_cmd;
    private String bike_code;
    /**
     * unlock_time through exchange_lati are filled from a SUCCESS user_use_bike reply and handed
     * back to the caller as result extras in case 101.
     */
    private String unlock_time;
    private String use_remmiles;
    private String exchange_long;
    private String exchange_lati;
    /**
     * Host and port of the command server from get_usebike_commaddr; passed to SocketNetWork on
     * init and also returned as result extras.
     */
    private String use_host;
    private int use_port;
    /**
     * Set in onServiceConnected and cleared on disconnect, so it stays null until the asynchronous
     * bind completes.
     */
    private UartService mService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_bike_loading);
        setTitle(R.string.unlock_bike_loading);
        // The bike code arrives in the "result" extra and the role in "user_role"; both go into
        // the requests built here.
        bike_code = getIntent().getStringExtra("result");
        user_role = getIntent().getStringExtra("user_role");
        initView();
        initUiHandler();
        setListener();
        // Binding and both receivers are set up before GetUsebikeCommaddr starts the chain whose
        // broadcasts they handle.
        serviceinit();
        initReceiver();
        GetUsebikeCommaddr();
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setVisibility(View.GONE);
    }

    private void serviceinit() {
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Bluetooth status actions handled by UARTStatusChangeReceiver: scanning, discovery done,
        // writes, disconnects and data read from the lock.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("doneDiscovery");
        intentFilter.addAction("readSucess");
        intentFilter.addAction("getBleMessage");
        intentFilter.addAction("writeDataSuccess");
        intentFilter.addAction("disconnect");
        intentFilter.addAction("scan");
        registerReceiver(UARTStatusChangeReceiver, intentFilter);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps mService in step with the binding; the receiver and case 102 call it directly.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    /**
     * Appends a status line for each Bluetooth event and drives the lock exchange: discovery done
     * writes the command, getBleMessage asks the service to connect, and a read forwards the
     * lock's bytes to the server.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String str = tv_content.getText().toString();
            if (action.equals("doneDiscovery")) {
                str += "连接成功\n";
                tv_content.setText(str);
                // The server may name the lock without a command: then there is nothing to write.
                if (transmit_cmd != null) {
                    sendBluetoothMsg();
                }
            } else if (action.equals("writeDataSuccess")) {
                str += "发送成功\n";
                tv_content.setText(str);
            } else if (action.equals("disconnect")) {
                str += "断开链接\n";
                tv_content.setText(str);
            } else if (action.equals("scan")) {
                str += "连接中....\n";
                tv_content.setText(str);
            } else if (action.equals("getBleMessage")) {
                mService.conncetBLE();
            } else if (action.equals("readSucess")) {
                byte[] txValue = intent.getByteArrayExtra("dataMessage");
                // The reply is shown as unsigned decimal bytes through toByte.
                str += "收到：" + toByte(txValue);
                tv_content.setText(str);
                // The lock's answer goes to the server, which then starts the ride.
                transmit_cmd = txValue;
                UserTransmitBike();
            }

        }
    };

    /**
     * Renders bytes as unsigned decimals, each followed by a comma, then cuts the last character:
     * {0x01, (byte) 0xFF} builds "1,255," and returns "1,255".
     */
    private String toByte(byte[] value) {
        String str = "";
        for (int i = 0; i < value.length; i++) {
            str = str + (value[i] & 0xFF) + ",";// 加,是为了添加分隔符
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * Writes the command in chunks of at most 20 bytes, full chunks first and the remainder last.
     * For 45 bytes l is 2, so bytes 0-19 and 20-39 are written, then sLen is 40 and a 5-byte array
     * carries bytes 40-44. For exactly 40 bytes the last write is a zero-length array.
     */
    private void sendBluetoothMsg() {
        int len = transmit_cmd.length;
        int bluLen = 20;
        int l = len / bluLen;
        for (int i = 0; i < l; i++) {
            byte[] bys = new byte[bluLen];
            for (int j = 0; j < bluLen; j++) {
                bys[j] = transmit_cmd[i * bluLen + j];
            }
            mService.writeData(bys);
        }
        int sLen = l * bluLen;
        byte[] bys = new byte[len - sLen];
        for (int i = sLen; i < len; i++) {
            bys[i - sLen] = transmit_cmd[i];
        }
        mService.writeData(bys);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding and both receivers that onCreate set up.
        unbindService(mServiceConnection);
        unregisterReceiver(UARTStatusChangeReceiver);
        unregisterReceiver(socketBroadcastReceiver);
    }

    /**
     * Asks the server for the command address with phone, user id, role and token. On SUCCESS the
     * socket service is started with host and port; any other code posts message 1 with
     * return_msg, and the failure, error and login callbacks post -2, -1 and 120.
     */
    private void GetUsebikeCommaddr() {
        JSONObject js = new JSONObject();
        String phone = SPUser.getPhoneNum();
        int userId = SPUser.getUserId();
        String token = SPUser.getToken();
        // The entity is serialized and parsed again so it can sit as a JSON object under the
        // request key; the other requests here build their bodies the same way.
        js.put("get_usebike_commaddr", JSON.parseObject(JSON.toJSONString(new GetUsebikeCommaddr(phone, userId, user_role, token))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String data) {
                Log.i("Request", data);
                JSONObject js = JSON.parseObject(data).getJSONObject("get_usebike_commaddr");
                String code = js.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    use_host = js.getString("host");
                    use_port = js.getInteger("port");
                    Intent intent = new Intent(UnlockBikeLoadingActivity.this, SocketNetWork.class);
                    // The socket service gets action_init with the address; its Socket.Init
                    // broadcast, when its boolean data is true, leads to UserUseBike.
                    intent.setAction("action_init");
                    intent.putExtra("data_server_ip", use_host);
                    intent.putExtra("data_server_port", use_port);
                    startService(intent);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = js.getString("return_msg");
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

    /**
     * Sends the use request through the socket service rather than NetWork, so the reply arrives
     * as a "user_use_bike" broadcast; the fourth constructor argument is fixed at "0".
     */
    private void UserUseBike() {
        JSONObject jsData = new JSONObject();
        String phone = SPUser.getPhoneNum();
        int userId = SPUser.getUserId();
        String token = SPUser.getToken();
        jsData.put("user_use_bike", JSON.parseObject(JSON.toJSONString(new UserUseBike(phone, userId, bike_code, "0", user_role, token))));
        Log.i("MySocketNetWork", "Unlock");
        Intent intent = new Intent(this, SocketNetWork.class);
        intent.setAction("action_sendMsg");
        intent.putExtra("action", "user_use_bike");
        intent.putExtra("data", jsData.toJSONString());
        startService(intent);
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // The loading dialog is closed first, whatever the code.
        closeLoadingDialog();
        switch (msg.what) {
            // 101 means the ride has started: the socket service gets action_connect, and the ride
            // details and server address go back to the caller with RESULT_OK.
            case 101:
                Intent intent = new Intent(UnlockBikeLoadingActivity.this, SocketNetWork.class);
                intent.setAction("action_connect");
                startService(intent);
                Toast.makeText(this, "开锁成功", Toast.LENGTH_SHORT).show();
                Intent it = new Intent();
                it.putExtra("bike_code", bike_code);
                it.putExtra("unlock_time", unlock_time);
                it.putExtra("use_remmiles", use_remmiles);
                it.putExtra("exchange_long", exchange_long);
                it.putExtra("exchange_lati", exchange_lati);
                it.putExtra("use_host", use_host);
                it.putExtra("use_port", use_port);
                setResult(RESULT_OK, it);
                finish();
                break;
            case 102:
                // 102 hands the lock name to UartService.initialize; with an empty name nothing
                // else happens here and the screen stays open.
                if (!TextUtils.isEmpty(bluetooth_name)) {
                    mService.initialize(bluetooth_name);
                }
                break;
            // -2 and -1 come from NetWork's onFailer and onError, and 1 carries a server
            // return_msg; each shows a toast and closes the screen.
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                finish();
                break;
            // 120 comes from onLogin: the stored login is cleared and the login screen is opened.
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }

    /**
     * Forwards the lock's reply: transmit_cmd now holds the bytes read from the lock and is sent
     * Base64-encoded with the bike code and bluetooth_id. The answer comes back as a
     * "user_transmit_bike" broadcast.
     */
    private void UserTransmitBike() {
        JSONObject jsData = new JSONObject();
        String phone = SPUser.getPhoneNum();
        int userId = SPUser.getUserId();
        String token = SPUser.getToken();
        jsData.put("user_transmit_bike", JSON.parseObject(JSON.toJSONString(new UserTransmitBike(phone, userId, user_role, token, bike_code, bluetooth_id, Base64.encode(transmit_cmd)))));
        Intent intent = new Intent(this, SocketNetWork.class);
        intent.setAction("action_sendMsg");
        intent.putExtra("action", "user_transmit_bike");
        intent.putExtra("data", jsData.toJSONString());
        startService(intent);
    }

    /**
     * Listens for the socket service's init result and for the replies to the two socket requests,
     * keyed by action name.
     */
    private void initReceiver() {
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldaria.usebike.Socket.Init");
        intentFilter.addAction("user_use_bike");
        intentFilter.addAction("user_transmit_bike");
        registerReceiver(socketBroadcastReceiver, intentFilter);
    }

    private SocketBroadcastReceiver socketBroadcastReceiver;

    /**
     * Both reply actions carry the raw response in the "data" string; an empty one closes the
     * socket with action_close, shows a failure toast and finishes.
     */
    class SocketBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.zaldaria.usebike.Socket.Init".equals(action)) {
                    boolean code = intent.getBooleanExtra("data", false);
                    // Only a true init result sends the use request; false is ignored and the
                    // screen keeps waiting.
                    if (code) {
                        UserUseBike();
                    }
                } else if ("user_use_bike".equals(action)) {
                    String d = intent.getStringExtra("data");
                    if (!TextUtils.isEmpty(d)) {
                        JSONObject js = JSON.parseObject(d);
                        // A user_use_bike reply can hold either object: user_transmit_bike means
                        // the lock needs Bluetooth, otherwise user_use_bike holds the direct
                        // result.
                        JSONObject data = js.getJSONObject("user_transmit_bike");
                        if (data == null) {
                            data = js.getJSONObject("user_use_bike");
                            String code = data.getString("return_code");
                            if ("SUCCESS".equals(code)) {
                                unlock_time = data.getString("unlock_time");
                                use_remmiles = data.getString("use_remmiles");
                                exchange_long = data.getString("exchange_long");
                                exchange_lati = data.getString("exchange_lati");
                                mHandler.sendEmptyMessage(101);
                            } else {
                                Message msg = mHandler.obtainMessage(1);
                                msg.obj = data.getString("return_msg");
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // Lock details are stored before message 102 so the handler finds
                            // bluetooth_name set; an empty transmit_cmd string leaves the field as
                            // it was.
                            bluetooth_id = data.getString("bluetooth_id");
                            bluetooth_name = data.getString("bluetooth_name");
                            String cmd = data.getString("transmit_cmd");
                            if (!TextUtils.isEmpty(cmd)) {
                                transmit_cmd = Base64.decode(cmd);
                            }
                            Toast.makeText(UnlockBikeLoadingActivity.this, "蓝牙开锁", Toast.LENGTH_SHORT).show();
                            mHandler.sendEmptyMessage(102);
                        }
                    } else {
                        Intent iClose = new Intent(UnlockBikeLoadingActivity.this, SocketNetWork.class);
                        iClose.setAction("action_close");
                        startService(iClose);
                        Toast.makeText(UnlockBikeLoadingActivity.this, "解锁失败，请重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else if ("user_transmit_bike".equals(action)) {
                    String d = intent.getStringExtra("data");
                    if (!TextUtils.isEmpty(d)) {
                        // The reply to a forwarded lock answer is read from its user_use_bike
                        // object, the same shape as a direct unlock, so success again ends in
                        // message 101.
                        JSONObject data = JSON.parseObject(d).getJSONObject("user_use_bike");
                        String code = data.getString("return_code");
                        if ("SUCCESS".equals(code)) {
                            unlock_time = data.getString("unlock_time");
                            use_remmiles = data.getString("use_remmiles");
                            exchange_long = data.getString("exchange_long");
                            exchange_lati = data.getString("exchange_lati");
                            mHandler.sendEmptyMessage(101);
                        } else {
                            Message msg = mHandler.obtainMessage(1);
                            msg.obj = data.getString("return_msg");
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Intent iClose = new Intent(UnlockBikeLoadingActivity.this, SocketNetWork.class);
                        iClose.setAction("action_close");
                        startService(iClose);
                        Toast.makeText(UnlockBikeLoadingActivity.this, "解锁失败，请重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    }
}
