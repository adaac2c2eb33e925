package android.ear.ble.bleandroidframework;

import java.util.UUID;

/**
 * GATT UUIDs the service uses.
 */
public class GattInfo {
    // Client Characteristic Configuration descriptor (0x2902), written to turn notifications on
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
