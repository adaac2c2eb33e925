/*
 * STAND-IN part: Robolectric's BluetoothManager shadow, extended so that the GATT connection
 * state it reports follows the stand-in hearing aids' links (see HearingAid). Registered in
 * robolectric.properties.
 */
package hearingaid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.List;

@Implements(BluetoothManager.class)
public class LinkShadow extends ShadowBluetoothManager {
    @Implementation
    @Override
    protected List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
        List<BluetoothDevice> devices = new ArrayList<>(super.getDevicesMatchingConnectionStates(profile, states));
        if (profile != BluetoothProfile.GATT) {
            return devices;
        }
        for (HearingAid aid : ((ScanShadow) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).aids) {
            // Unlike a real phone, which can also report connecting or disconnecting, a GATT state
            // here comes only from isConnected. Every aid ever put in range is listed, including
            // one switched off, which is reported as disconnected. A state given twice in states
            // adds its device twice.
            int state = aid.isConnected() ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
            for (int wanted : states) {
                if (wanted == state) {
                    devices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address));
                }
            }
        }
        return devices;
    }
}
