/*
 * STAND-IN part: Robolectric's Bluetooth adapter shadow, extended so that a scan finds the
 * stand-in hearing aids in range (see HearingAid). Registered in robolectric.properties.
 */
package hearingaid;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

@Implements(BluetoothAdapter.class)
public class ScanShadow extends ShadowBluetoothAdapter {
    final List<HearingAid> aids = new ArrayList<>();

    @Implementation
    @Override
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(callback);
        for (HearingAid aid : aids) {
            aid.advertise(callback);
        }
        return started;
    }
}
