/*
 * STAND-IN, not the product: one Bluetooth LE hearing aid (a device, not rebuilt) for running the
 * app under Robolectric. It drives Robolectric's Bluetooth shadows: a scan finds it while it is in
 * range and not connected, it accepts the connection, offers service 0000fff0 with fff1 (write)
 * and fff4 (notify, descriptor 0x2902), completes each write, and answers from its own state.
 */
package hearingaid;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.ear.ble.bleandroidframework.BtLog;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class HearingAid {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    public int battery = 57;
    /** 0 unknown, 1 left, 2 right, as the ear frame (0x23) sets it */
    public int ear = 0;
    /** 0 to 4: how many trim bands the aid has, as the mode frame (0x21) sets it */
    public int mode = 1;
    /** 1: the app sets the volume; 0: the app only steps it up or down */
    public int controlMethod = 1;
    public int volume = 7;
    public final int[] trims = new int[4];
    /** every frame the app wrote, as hex */
    public final List<String> received = new ArrayList<>();

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice m_device;
    private BluetoothGatt m_gatt;
    private BluetoothGattCallback m_app;
    private BluetoothGattCharacteristic m_notify;
    private boolean m_inRange = false;
    private boolean m_connected = false;
    private boolean m_notifying = false;

    public HearingAid(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Switches the aid on near the phone: scans started from now on find it. */
    public HearingAid inRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        m_inRange = true;
        m_device = adapter.getRemoteDevice(address);
        shadowOf(m_device).setName(name);
        shadowOf(m_device).setGattConnectionInterceptor(this::accept);
        ((ScanShadow) Shadow.extract(adapter)).aids.add(this);
        return this;
    }

    /** The link drops while the aid stays on; it advertises again. */
    public void dropLink() {
        shadowOf(m_gatt).notifyDisconnection(address);
    }

    /** The aid is switched off: the link drops and no scan finds it any more. */
    public void switchOff() {
        m_inRange = false;
        dropLink();
    }

    public boolean isConnected() {
        return m_connected;
    }

    void advertise(BluetoothAdapter.LeScanCallback callback) {
        if (m_connected || !m_inRange) {
            return;
        }
        m_handler.post(() -> {
            // a result reaches only a scan that is still running
            if (shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(callback)) {
                callback.onLeScan(m_device, -60, new byte[0]);
            }
        });
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        m_notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        m_notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(m_notify);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(m_notify);
        m_gatt = gatt;
        m_app = shadow.getGattCallback();
        m_notifying = false;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                m_connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (m_connected) {
                    m_app.onConnectionStateChange(g, status, newState);
                    return;
                }
                // the link-down report reaches the app a moment later (none after the app closed
                // the connection), then the aid advertises again, so a running scan sees it
                m_handler.post(() -> {
                    if (!shadowOf(g).isClosed()) {
                        m_app.onConnectionStateChange(g, status, newState);
                    }
                    for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                        advertise(callback);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                m_app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                m_notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                m_app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                m_app.onCharacteristicWrite(g, characteristic, status);
                receive(frame);
            }
        });
        // the link comes up a moment after the request, as a device's does
        m_handler.post(() -> shadow.notifyConnection(address));
    }

    private void receive(byte[] frame) {
        received.add(hex(frame));
        if (frame.length < 3 || frame[0] != 0x55 || frame.length < frame[2] + 3) {
            return;
        }
        byte[] p = Arrays.copyOfRange(frame, 3, 3 + frame[2]);
        switch (frame[1]) {
            case 0x20:
                volume = p[0] == 1 ? p[1] : Math.max(0, volume + (p[1] == 1 ? 1 : -1));
                break;
            case 0x21:
                mode = p[0];
                break;
            case 0x22:
                trims[p[0]] = p[1];
                break;
            case 0x23:
                ear = p[0];
                break;
            case 0x24:
                send(0x24, battery);
                break;
            case 0x25:
                send(0x26, status());
                break;
            default:
                break;
        }
    }

    /**
     * battery, ear, then the mode byte: the high nibble the mode, the low one 2 * mode + 1 (which
     * fields follow); then a channel and its trim per band, then the control method and volume.
     */
    private int[] status() {
        int[] s = new int[5 + 2 * mode];
        s[0] = battery;
        s[1] = ear;
        s[2] = (mode << 4) | (2 * mode + 1);
        for (int i = 0; i < mode; i++) {
            s[3 + 2 * i] = i;
            s[4 + 2 * i] = trims[i];
        }
        s[s.length - 2] = controlMethod;
        s[s.length - 1] = volume;
        return s;
    }

    private void send(int command, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x55;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        int sum = command + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        frame[frame.length - 1] = (byte) sum;
        m_handler.post(() -> {
            if (m_connected && m_notifying) {
                m_notify.setValue(frame);
                m_app.onCharacteristicChanged(m_gatt, m_notify);
            }
        });
    }

    public static String hex(byte[] bytes) {
        return BtLog.byteToString(bytes).trim();
    }
}
