/*
 * Drives the battery screen against simulated aids. Each test saves or connects aids through the
 * shared setup, opens the screen from the menu or directly, and lets real time pass for the
 * screen's timers. It then checks the titles, gauges and request frames each aid logged.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.ear.ble.com.view.BatteryView;
import android.view.KeyEvent;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;

import java.util.Collections;
import org.robolectric.shadows.ShadowDialog;

public class BatteryTest extends AppTest {
    @Test
    public void showsTheAidsLevelAndClosesTwoSecondsAfterBack() throws Exception {
        HearingAid left = aid(1);
        left.battery = 42;
        home(left, null);
        // The menu's second entry opens the battery screen; the two-second wait lets the level
        // request go out and the answer of 42 come back.
        Activity battery = click(click(phone.top(), R.id.menu_button), R.id.menu_layout_2);
        waitMillis(2000);
        assertEquals("Battery  (L)  42%", text(battery, R.id.battery_title_one));
        assertEquals(0.42f, ((BatteryView) battery.findViewById(R.id.battery_one)).getProgress(), 0.001f);

        battery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back first shows a dialog and leaves the screen open; only after the delay does it
        // finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(battery.isFinishing());
        waitMillis(2600);
        assertTrue(battery.isFinishing());
        // Each frame ends with the low byte of the sum after the 0x55 header: 0x24 + 0x01 + 0x00 =
        // 0x25.
        assertTrue(left.received.contains("55 24 01 00 25"));
    }

    @Test
    public void twoAidsAreAskedUntilTheSecondHasReported() throws Exception {
        HearingAid left = aid(1);
        HearingAid right = aid(2);
        right.battery = 0;
        home(left, right);
        Activity battery = phone.launch(BatteryActivity.class);
        waitUntil(() -> text(battery, R.id.battery_title_one).endsWith("(L)  57%"));
        int asked = Collections.frequency(right.received, "55 24 01 01 26");
        waitMillis(2500);
        // With the right's level at 0, requests to it keep going out after the left has already
        // shown 57.
        assertTrue(Collections.frequency(right.received, "55 24 01 01 26") > asked);
        battery.finish();
        phone.settle();
    }

    @Test
    public void aDisconnectGreysTheGaugeAndClosesTheScreen() {
        HearingAid left = aid(1);
        home(left, null);
        Activity battery = phone.launch(BatteryActivity.class);
        left.switchOff();
        phone.settle();
        assertFalse(((BatteryView) battery.findViewById(R.id.battery_one)).isEnable());
        assertTrue(battery.isFinishing());
    }
}
