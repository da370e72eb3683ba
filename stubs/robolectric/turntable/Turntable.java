// A plain stand-in for the turntable (a BLE device that cannot be had here), for runs and tests
// under Robolectric's Bluetooth shadows: it advertises itself as a scan result, offers service 1910
// with fff1 (write) and fff4 (notify), and answers each rotate command written to fff1 with one
// "rotation done" notification on fff4.
package turntable;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.zenvetia.asteroom.def.BLEDefs;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class Turntable {

    public static final String ADDRESS = "00:11:22:33:44:55";
    /** The rotate command that CustomCameraActivity writes. */
    static final byte[] ROTATE = hex("11015501020801c7010088880000000d0a");
    /** The answer: the command with its state byte (the tenth) set to 02, "rotation done". */
    static final byte[] DONE = hex("11015501020801c7010288880000000d0a");

    /**
     * Turns Bluetooth on and advertises a turntable called name (e.g. "ZenveTia_WorldCam-01",
     * "TL-6A"); call it before the scan starts.
     */
    public static BluetoothDevice install(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                connect(gatt);
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return device;
    }

    private static void connect(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final Handler main = new Handler(Looper.getMainLooper());
        BluetoothGattService service = new BluetoothGattService(BLEDefs.UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BLEDefs.UUID_SEND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(BLEDefs.UUID_RECEIVE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(receive);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(receive);

        // The app's callback is wrapped so that writes to fff1 can be answered.
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                boolean rotate = c.getUuid().equals(BLEDefs.UUID_SEND) && Arrays.equals(c.getValue(), ROTATE);
                app.onCharacteristicWrite(g, c, status);
                if (rotate) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            receive.setValue(DONE);
                            app.onCharacteristicChanged(gatt, receive);
                        }
                    });
                }
            }
        });
        // BLEManager keeps the gatt only once connectGatt has returned, so the link comes up later.
        main.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(ADDRESS);
            }
        });
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
