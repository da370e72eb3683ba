/*
 * Declares five callbacks for GATT events: the discovered services, a characteristic that changed,
 * was read or was written, and the new connection state as a plain int.
 */
package com.zenvetia.asteroom.interfaces.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Receives BLEManager's GATT callbacks.
 */
public interface BluetoothGattListener {
    void onServicesDiscovered(List<BluetoothGattService> gattServices);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic);

    void onConnectionStateChange(int newState);
}
