/*
 * Bound Android service that finds one BLE peripheral by its advertised name, connects to it over
 * GATT and reports its progress to the rest of the app as broadcasts with plain action strings. A
 * client binds, takes the instance from LocalBinder and calls initialize. It then waits for
 * "getBleMessage", calls conncetBLE, waits for "doneDiscovery" and only after that calls writeData
 * or enableTXNotification. The scan and GATT callbacks share state with these calls through
 * bleName, deviceMessage and mBluetoothGatt. Bytes the peripheral notifies leave the service only
 * as a "readSucess" broadcast that carries them under "dataMessage".
 */
package com.network.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

@SuppressLint("NewApi")
public class UartService extends Service {
	private final static String TAG = UartService.class.getSimpleName();
	/** BLE各种连接状态*/
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Set to STATE_CONNECTED on connection and again after successful discovery, and back to
	 * STATE_DISCONNECTED on disconnection.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	/**
	 * enableTXNotification looks up RX_SERVICE_UUID and TX_CHAR_UUID. DEC_1 and DEC_2 are the two
	 * descriptors notifaication chooses between.
	 */
	public static final UUID RX_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID RX_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID TX_CHAR_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public static final UUID DEC_1 = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
	public static final UUID DEC_2 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** 服务UUID */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fee9-0032-1000-8000-00805f9b34fb");
	/** 读取UUID */
	public static final UUID READ_UUID = UUID.fromString("d44bc439-abfd-45a2-b575-925416129601");
	/** 配置UUID */
	public static final UUID CONFIG_UUID = UUID.fromString("d44bc439-abfd-45a2-b575-925416129600");

    /**
     * The name the scan callback matches against. initialize sets it only once Bluetooth is on,
     * and before the scan starts.
     */
    private String bleName;
    /** 是否写用户成功*/
    public boolean writeUserSuccess;
	private String mBluetoothDeviceAddress;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/** 搜到的设备*/
	private BluetoothDevice deviceMessage;
	/**
	 * Replaced on each conncetBLE call. The GATT callbacks and every read, write and notification
	 * call act on this one client.
	 */
	private BluetoothGatt mBluetoothGatt;

	// Implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	@SuppressLint("NewApi")
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Only the connected and disconnected states are handled, and the status code is ignored.
		// Discovery starts right after "connect" is sent, and its boolean result only goes to the
		// log.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Intent intent;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intent = new Intent("connect");
				mConnectionState = STATE_CONNECTED;
				sendBroadcast(intent);
				Log.i(TAG, "Attempting to start service discovery:" +
						mBluetoothGatt.discoverServices());
			}else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				intent = new Intent("disconnect");
				mConnectionState = STATE_DISCONNECTED;
				sendBroadcast(intent);
			}
		}
		// A failed discovery sends nothing, so a listener waiting for "doneDiscovery" goes on
		// waiting.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mConnectionState = STATE_CONNECTED;
				Intent intent = new Intent("doneDiscovery");
				sendBroadcast(intent);
			}
		}
		// Reports completion of writeData's write to CONFIG_UUID. A failure status sends no
		// broadcast.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic,
										  int status) {
			if(status==BluetoothGatt.GATT_SUCCESS){
				Intent intent = new Intent("writeDataSuccess");
				sendBroadcast(intent);
			}
		}
		// Runs for characteristics whose notifications were switched on. Payloads of length zero
		// are dropped without a broadcast.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			byte[] txValue = characteristic.getValue();
			if (txValue.length != 0) {
				/** 广播收到的数据*/
				Intent intent = new Intent("readSucess");
				intent.putExtra("dataMessage",txValue);
				sendBroadcast(intent);
			}
		}
	};

	/** Binder*/
	private final IBinder mBinder = new LocalBinder();

	/** 返回Binder*/
	public class LocalBinder extends Binder {
		/**
		 * Hands out the service object itself, so only callers in the same process can use it.
		 */
		public UartService getService() {
			return UartService.this;
		}
	}

	/** 绑定 服务*/
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/** 解绑定，关闭连接*/
	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding stops a scan still looking for the lock, closes the GATT and sends "disconnect"
		// even when nothing was connected.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		close();
		return super.onUnbind(intent);
	}

	/** 初始化*/
	public void initialize(String bleMessage) {
		// Without the BLE feature the method returns after the toast, and mBluetoothAdapter stays
		// unassigned.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			Toast.makeText(this, "手机不支持", Toast.LENGTH_SHORT).show();
			return;
		}

		// Initializes Bluetooth adapter.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// With Bluetooth off, "blueClose" is sent and no scan starts, so initialize has to be
		// called again once Bluetooth is on.
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(this, "蓝牙没有打开", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent("blueClose");
			sendBroadcast(intent);
			return;
		}else{
            bleName=bleMessage;
        }

			/** 蓝牙扫描*/
		Intent intent = new Intent("scan");
		sendBroadcast(intent);
		// Results reach mLeScanCallback until a matching name, stopScanMessage or onUnbind stops
		// the scan.
		mBluetoothAdapter.startLeScan(mLeScanCallback);

	}


	/**
	 * 打开TX特征值的通知
	 */
	@SuppressLint("NewApi")
	public void enableTXNotification() {
		// Switches on delivery only on the phone's side. Unlike notifaication, it writes no
		// descriptor to the peripheral. "setNotification" is sent only when both the service and
		// the characteristic are found.
		if (mBluetoothGatt != null) {
			BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
			if (RxService != null) {
				BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
				if (TxChar != null) {
					mBluetoothGatt.setCharacteristicNotification(TxChar, true);
					Intent intent = new Intent("setNotification");
					sendBroadcast(intent);
				}
			}
		}
	}

    /**
     * 停止蓝牙搜索
     */
    public void stopScanMessage() {
        // Depends on initialize having assigned mBluetoothAdapter.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
    /**
     * 开始连接蓝牙
     */
    public void conncetBLE() {
        // Needs a device from the scan callback, since deviceMessage stays null until a name
        // matches. autoConnect is false, so this makes a single direct attempt. A previous GATT
        // client is closed first, so it is not left holding one of the system's clients.
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();
        mBluetoothGatt = deviceMessage.connectGatt(this, false, mGattCallback);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnect() {
        // mBluetoothGatt is kept open, so the disconnection still reaches onConnectionStateChange,
        // which sends "disconnect".
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 关闭蓝牙连接
     */
    public void close() {
        // A closed client delivers no more callbacks, so "disconnect" is sent here directly, and
        // it is sent even when no client exists.
        if ( mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        Intent intent = new Intent("disconnect");
        sendBroadcast(intent);
    }

    /**
     * 蓝牙扫描的回调函数
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices without a name never match. The scan stops at the first match, so only that
            // device is kept for conncetBLE.
            if(device.getName() != null && device.getName().toString().equals(bleName)){
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                deviceMessage = device;
                /** 广播找到设备*/
                Intent intent = new Intent("getBleMessage");
                sendBroadcast(intent);
            }

        }
    };
    /**
     * 写数据
     */
    public void writeData(byte[] value) {
        // When the notification path runs, this blocks the calling thread for about 600 ms: 300 ms
        // inside notifaication before the descriptor write, then 300 ms here before the
        // characteristic write.
        if (mBluetoothGatt != null) {
            // Notifications on READ_UUID are switched on again before every write, so the
            // peripheral's reply can come back as a "readSucess" broadcast.
            NotifaOper();
            // The pause gives the descriptor write time to finish first, because Android's GATT
            // client serves one request at a time.
            waitDevice(300);
            BluetoothGattService handleService = mBluetoothGatt.getService(SERVICE_UUID);
            if (handleService != null) {
                BluetoothGattCharacteristic handleCharacteristic = handleService.getCharacteristic(CONFIG_UUID);
                if (handleCharacteristic != null) {
                    handleCharacteristic.setValue(value);
                    // Completion comes back later through onCharacteristicWrite as
                    // "writeDataSuccess".
                    mBluetoothGatt.writeCharacteristic(handleCharacteristic);
                }
            }
        }
    }


    /**
     * 打开接受数据
     */
    private int NotifaOper() {
        // Returns 1 only when SERVICE_UUID exists and holds both READ_UUID and CONFIG_UUID, and 0
        // otherwise. The descriptor write is issued only in the case that returns 1.
        int requested = 0;
        if (mBluetoothGatt != null) {
            BluetoothGattService serviceGATT = mBluetoothGatt.getService(SERVICE_UUID);
            if (serviceGATT != null) {
                BluetoothGattCharacteristic rChar = serviceGATT.getCharacteristic(READ_UUID);
                if (rChar != null) {
                    BluetoothGattCharacteristic wChar = serviceGATT.getCharacteristic(CONFIG_UUID);
                    if (wChar != null) {
                        notifaication(rChar, true, 2);
                        requested = 1;
                    }
                }
            }
        }
        return requested;
    }


    /**
     * 打开数据接收
     */
    private void notifaication(BluetoothGattCharacteristic character, boolean eable, int flag) {
        // Reached only from NotifaOper, which has already checked mBluetoothGatt. A flag of 2
        // writes the enable value to DEC_2, and any other flag writes it to DEC_1.
        waitDevice(300);
        if (character != null) {
            mBluetoothGatt.setCharacteristicNotification(character, eable);
            if (flag == 2) {
                BluetoothGattDescriptor descriptor = character.getDescriptor(DEC_2);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            } else {
                BluetoothGattDescriptor descriptor = character.getDescriptor(DEC_1);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }
    private void waitDevice(int time) {
        try {
            // An interrupt ends the pause early and is ignored, so the caller carries on.
            Thread.currentThread().sleep(time);
        } catch (Exception e) {
        }
    }
}
