package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;

public class LogAndDeviceTest extends AppTest {
    @Test
    public void logRequestsBatteryAndAppendsEachNotification() throws Exception {
        HearingAid left = aid(1);
        home(left, null);
        Activity log = phone.launch(LogActivity.class);
        waitMillis(2000);
        assertEquals("55 24 01 01 26", last(left));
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
        assertEquals("电量:57\t左耳\t低频0\t模拟控制7\t", text(device, R.id.log_textView));
        click(device, R.id.battery_read);
        assertEquals("55 24 00 24", last(aid));
        assertEquals("电量：57", text(device, R.id.log_textView));

        click(device, R.id.volume_button3);
        assertEquals("55 20 02 01 01 24", last(aid));
        click(device, R.id.module_button3);
        assertEquals("55 21 01 02 24", last(aid));
        click(device, R.id.modulate_button3);
        assertEquals("55 22 02 02 64 8a", last(aid));
        assertEquals(100, aid.trims[2]);
    }
}
