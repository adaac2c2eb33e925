/*
 * Covers the log screen and the engineering screen. The log screen asks a connected aid for its
 * level and appends each notification after its address. The engineering screen scans, connects,
 * sends one frame per button and shows the decoded answers. The second test checks that writes
 * reach every connected aid, and that closing the screen ends any scan or pending rescan.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.provider.Settings;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;

import java.time.Duration;

public class LogAndDeviceTest extends AppTest {
    @Test
    public void logRequestsBatteryAndAppendsEachNotification() throws Exception {
        HearingAid left = aid(1);
        home(left, null);
        Activity log = phone.launch(LogActivity.class);
        waitMillis(2000);
        assertEquals("55 24 01 01 26", last(left));
        // 0x39 is 57, the level the aid reports, and 0x24 + 0x01 + 0x39 = 0x5E; each logged line
        // ends in a newline.
        assertTrue(text(log, R.id.log_textview).contains(left.address + "   55 24 01 39 5e\n"));
    }

    @Test
    public void engineeringScreenConnectsSendsFramesAndShowsAnswers() {
        HearingAid aid = aid(1);
        phone.launch(HomeActivity.class);
        Activity device = phone.launch(DeviceActivity.class);
        click(device, R.id.scan_button);
        assertTrue(aid.isConnected());

        click(device, R.id.left_ear);
        assertEquals("55 23 01 01 25", last(aid));
        click(device, R.id.status_read);
        assertEquals("55 25 00 25", last(aid));
        // The status answer is shown as one tab-separated line, and the battery read that follows
        // replaces it rather than appending.
        assertEquals("电量:57\t左耳\t低频0\t模拟控制7\t", text(device, R.id.log_textView));
        click(device, R.id.battery_read);
        assertEquals("55 24 00 24", last(aid));
        assertEquals("电量：57", text(device, R.id.log_textView));

        click(device, R.id.volume_button3);
        assertEquals("55 20 02 01 01 24", last(aid));
        click(device, R.id.module_button3);
        assertEquals("55 21 01 02 24", last(aid));
        click(device, R.id.modulate_button3);
        // 0x64 is 100, the value the aid then holds in trim slot 2; check 0x22 + 0x02 + 0x02 +
        // 0x64 = 0x8A.
        assertEquals("55 22 02 02 64 8a", last(aid));
        assertEquals(100, aid.trims[2]);
    }

    @Test
    public void engineeringScreenWritesBothEarsAndStopsScanningWhenClosed() {
        HearingAid one = aid(1);
        HearingAid two = aid(2);
        Activity device = phone.launch(DeviceActivity.class);
        // a scan the system refuses in airplane mode leaves the button to start the next one
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        click(device, R.id.scan_button);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        click(device, R.id.scan_button);
        // Two seconds of main-looper time let the scan's posted work run, so both aids connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        phone.settle();
        assertTrue(one.isConnected() && two.isConnected());
        click(device, R.id.battery_read);
        // With two aids connected, one battery read goes to each.
        assertEquals("55 24 00 24", last(one));
        assertEquals("55 24 00 24", last(two));

        // a scan still running, or a rescan still due, ends with the screen
        click(device, R.id.scan_button);
        device.finish();
        phone.settle();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // A second screen is opened, made to scan and closed at once; after two more seconds of
        // looper time neither aid is connected.
        click(phone.launch(DeviceActivity.class), R.id.scan_button).finish();
        phone.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        phone.settle();
        assertFalse(one.isConnected() || two.isConnected());
    }
}
