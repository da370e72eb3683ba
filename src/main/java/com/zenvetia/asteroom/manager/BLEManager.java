/*
 * Wraps one Android BluetoothAdapter as a process-wide singleton that scans for BLE devices,
 * connects to one GATT server by address, and passes GATT events to a single
 * BluetoothGattListener. connect() opens or reuses mBLEGatt with mGattCallback. A connected state
 * starts service discovery, and onServicesDiscovered then turns on notifications for UUID_RECEIVE
 * characteristics and picks mSend out of UUID_SERVICE. Each write method records mCurrentMode
 * before it writes, and onCharacteristicWrite uses that mode to decide whether to read something
 * back. The static mIsAuthPass flag gates keyboard and CC writes, and it is cleared on disconnect,
 * close and link loss.
 */
package com.zenvetia.asteroom.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.zenvetia.asteroom.def.BLEDefs;
import com.zenvetia.asteroom.interfaces.ble.BluetoothGattListener;
import com.zenvetia.asteroom.util.CommonUtility;

import java.util.List;

public class BLEManager {

	private static final String TAG = "BLEManager";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static BLEManager mInstance = null;
	/**
	 * Static, so every caller scans and connects through the same adapter.
	 */
	private static BluetoothAdapter mBluetoothAdapter = null;
	private LeScanCallback mLeScanCallback = null;
	private BluetoothGattListener mBluetoothGattListener = null;
	private Handler mHandler;
	/**
	 * GATT callbacks run on a different thread from the callers, which is why these handles are
	 * volatile. A write method returns early when its handle is null.
	 */
	private volatile BluetoothGattCharacteristic mSend, mAuthChar, mKeyboardChar, mCCChar;
	private volatile BluetoothDevice mBLEDevice = null;
	private volatile BluetoothGatt mBLEGatt = null;
	/**
	 * Set from onConnectionStateChange and forced to disconnected by disconnect(). isConnect() and
	 * every write and read method check it.
	 */
	private volatile int mBLEConnectState = BluetoothProfile.STATE_DISCONNECTED;
	private Context mContext = null;
	/**
	 * Each write method sets this just before it writes. onCharacteristicWrite reads it to choose
	 * a follow-up read, so it describes only the most recent write.
	 */
	private int mCurrentMode = BLEDefs.Mode.MODE_CC;//0: keyboard 1: mouse 2:stroke 3: auth
	/**
	 * Set by the keyboard and CC writes only, and cleared in onCharacteristicWrite whatever the
	 * status.
	 */
	private boolean mIsBLEWriting = false;

	private static byte mAuthCommand[];
	private static boolean mIsAuthPass = false;

	/**
	 * Takes the adapter from the system Bluetooth service. The context is also kept for
	 * isSupportBLE and for connectGatt.
	 */
	private BLEManager(Context context) {
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mContext = context;
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/**
	 * Only the first caller's context builds the instance. Later calls ignore their argument and
	 * get the existing object.
	 */
	public static BLEManager getInstance(Context context) {

		if (mInstance == null)
			mInstance = new BLEManager(context);

		return mInstance;
	}

	public void setLeScanCallback(LeScanCallback leScanCallback) {
		this.mLeScanCallback = leScanCallback;
	}

	public void setGattListener(BluetoothGattListener bluetoothGattListener) {
		this.mBluetoothGattListener = bluetoothGattListener;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Does nothing until setLeScanCallback has supplied a callback, and stopLeScan must be given
	 * that same callback.
	 */
	public void startLeScan() {

		if (mLeScanCallback != null)
			mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	public void stopLeScan() {

		if (mLeScanCallback != null)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * getRemoteDevice throws IllegalArgumentException for a malformed address. The null check
	 * handles only a null return.
	 */
	public void connect(String address, Context context, boolean isAnotherApp) {

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

		if (device == null) {
			return;
		}

		// mContext is cast to Activity, so it must hold an Activity or this throws. Closing and
		// clearing mBLEGatt forces a fresh connectGatt bound to the new context.
		if ((mContext == null)
				|| (((Activity) mContext).isFinishing())
				|| (mContext != context)
				|| isAnotherApp) {

			closeGatt();
			mContext = context;
		}

		mBLEDevice = device;

		// autoConnect is false, so this makes one direct attempt, and results arrive in
		// mGattCallback.
		if (mBLEGatt == null) {
			mBLEGatt = mBLEDevice.connectGatt(mContext, false, mGattCallback);
		} else {

			// Reuses the existing handle to reconnect to its device, keeping the old context.
			mBLEGatt.connect();
		}

	}

	/**
	 * The link is torn down only when the stored Activity is finishing. The local state and auth
	 * flag are reset in all cases, so isConnect() turns false even while the link may stay up.
	 */
	public void disconnect() {
		log("disconnect");
		if (mBLEGatt != null) {
			if(mContext != null){
				if(((Activity) mContext).isFinishing()){
					
					mBLEGatt.disconnect();
					log("disconnect suc");
				}
			}
		}
		
		mIsAuthPass = false;
		mBLEConnectState = BluetoothProfile.STATE_DISCONNECTED;
	}

	/**
	 * The handle is closed and dropped. The next connect therefore always calls connectGatt.
	 */
	public void closeGatt(){
		log("close");

		mIsAuthPass = false;
		
		if (mBLEGatt != null) {
			mBLEGatt.close();
			log("disconnect suc");
		}

		mBLEGatt = null;
	}
	
	public boolean isAuthPass() {
		return mIsAuthPass;
	}

	/**
	 * Reflects only the last state stored by the callback or by disconnect(), not a fresh query of
	 * the stack.
	 */
	public boolean isConnect() {

		return mBLEConnectState == BluetoothProfile.STATE_CONNECTED;

	}

	public boolean isSupportBLE() {

		return this.mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBLEWriting() {
		return mIsBLEWriting;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);

			log("onConnectionStateChange" + newState);

			// A successful status, or a link lost for any reason, updates the stored state. The
			// listener gets newState in every case.
			if (status == BluetoothGatt.GATT_SUCCESS
					|| newState == BluetoothProfile.STATE_DISCONNECTED) {

				mBLEConnectState = newState;

				switch (mBLEConnectState) {
				case BluetoothProfile.STATE_CONNECTED:

					// Results come back in onServicesDiscovered on the same callback object.
					gatt.discoverServices();
					break;

				case BluetoothProfile.STATE_DISCONNECTED:

					mIsAuthPass = false;
					break;
				}
			}

			if (mBluetoothGattListener != null) {

				mBluetoothGattListener.onConnectionStateChange(newState);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);

			log("onServicesDiscovered status = " + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {

				List<BluetoothGattService> services = gatt.getServices();

				// Enables notification on every characteristic whose UUID string matches
				// UUID_RECEIVE, in any service. This sets local delivery only, and no descriptor
				// is written here.
				for( BluetoothGattService service : gatt.getServices()){
					Log.i(TAG, "onServicesDiscovered: ---------------------");
					Log.i(TAG, "onServicesDiscovered: service=" + service.getUuid());
					for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()){
						Log.i(TAG, "onServicesDiscovered: characteristic=" +characteristic.getUuid());

						if(characteristic.getUuid().toString().equals(BLEDefs.UUID_RECEIVE.toString())){
							gatt.setCharacteristicNotification(characteristic, true);
						}
					}
				}

				// If the service is absent, mSend keeps whatever value it held before.
				BluetoothGattService service = gatt
						.getService(BLEDefs.UUID_SERVICE);
				if (service != null) {

					mSend = service.getCharacteristic(BLEDefs.UUID_SEND);

				}

				if (services != null && mBluetoothGattListener != null) {

					mBluetoothGattListener.onServicesDiscovered(services);
				}
				
				isConnect();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);

			if (mBluetoothGattListener != null) {

				mBluetoothGattListener.onCharacteristicChanged(characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// The busy flag is cleared on any status, but the follow-up read and the listener run
			// only on success.
			log("onCharacteristicWrite status = " + status + " current mode = "  + mCurrentMode +   characteristic.getUuid().toString());
			mIsBLEWriting = false;

			if (status == BluetoothGatt.GATT_SUCCESS) {
				switch (mCurrentMode){
					case BLEDefs.Mode.MODE_KEYBOARD:
					case BLEDefs.Mode.MODE_MOUSE:
						break;
					case BLEDefs.Mode.MODE_CC:
						// The same characteristic is read back only when the first byte just
						// written equals 2.
						if(characteristic.getValue()[0] == 2)
							readCharacteristic(characteristic);
						break;
					case BLEDefs.Mode.MODE_AU:
						log("write = " + CommonUtility.getReadableHexValue(characteristic.getValue()));
						// Blocks the callback thread for 50 ms before issuing the auth read.
						sleep(50);

						readCharacteristic(mAuthChar);
						break;
				}


				if (mBluetoothGattListener != null)

					mBluetoothGattListener.onCharacteristicWrite(characteristic);

			}

			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);

			log("onCharacteristicRead" + characteristic);

			if (mBluetoothGattListener != null) {

				mBluetoothGattListener.onCharacteristicRead(characteristic);
			}

		}
		// An interrupt is printed and swallowed, so the pause can end early.
		private void sleep(long milliseconds){
			try {
				Thread.sleep(milliseconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fails fast unless connected and authorised. A true result only means the write was queued,
	 * and the outcome comes through onCharacteristicWrite.
	 */
	public boolean writeKeyboardCharacteristic(byte[] buffer) {
		log("writeKeyboardCharacteristic");
		if (mKeyboardChar == null || mBLEGatt == null || !isConnect()
				|| !mIsAuthPass)

			return false;
		mCurrentMode = BLEDefs.Mode.MODE_KEYBOARD;
		mIsBLEWriting = true;
		mKeyboardChar.setValue(buffer);

		return mBLEGatt.writeCharacteristic(mKeyboardChar);
	}

	public boolean writeCCCharacteristic(byte[] buffer) {

		log("writeCCCharacteristic");

		if (mCCChar == null || buffer == null || mBLEGatt == null || !isConnect()|| !mIsAuthPass)
			return false;

		log(CommonUtility.getReadableHexValue(buffer));
		mCurrentMode = BLEDefs.Mode.MODE_CC;
		mIsBLEWriting = true;
		mCCChar.setValue(buffer);

		boolean ret = mBLEGatt.writeCharacteristic(mCCChar);
		log("ret = " + ret);
		return ret;
	}

	/**
	 * Unlike the keyboard and CC writes, this one does not require mIsAuthPass and leaves
	 * mIsBLEWriting untouched.
	 */
	public boolean writeAuthCharacteristic(byte[] buffer) {

		if (mAuthChar == null || buffer == null || mBLEGatt == null
				|| !isConnect())

			return false;
		mCurrentMode = BLEDefs.Mode.MODE_AU;
		mAuthChar.setValue(buffer);
		return mBLEGatt.writeCharacteristic(mAuthChar);
	}

	/**
	 * Writes to the discovered mSend characteristic and drops the queued/refused result.
	 */
	public void writeMouseCharacteristic(byte[] buffer) {
		log("writeMouseCharacteristic");
		if (mSend == null || buffer == null || mBLEGatt == null || !isConnect())
			return;
		log("next");
		mCurrentMode = BLEDefs.Mode.MODE_MOUSE;
		mSend.setValue(buffer);
		mBLEGatt.writeCharacteristic(mSend);
	}

	/**
	 * Silently ignored when disconnected. The value reaches the listener via onCharacteristicRead.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic readChar) {

		if (!isConnect() || readChar == null || mBLEGatt == null)
			return;

		mBLEGatt.readCharacteristic(readChar);
	}

	private void log(String msg) {
		Log.d(TAG, msg);
	}
}
