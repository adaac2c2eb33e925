/*
 * Checks the home screen's controls against simulated aids saved as left, right or both. After
 * each click or touch it reads the frame the aid last received, the percentage shown and, for
 * volume, the stored value. Other tests cover reconnecting a dropped link, and what leaving the
 * screen or closing the service does to the connections held.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.ear.ble.bleandroidframework.BluetoothLeService;
import android.ear.ble.com.until.BlueDatabase;
import android.provider.Settings;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;

public class HomeTest extends AppTest {
    @Test
    public void volumeUpAndDragWriteTheSelectedAidAndShowThePercentage() {
        HearingAid left = aid(1);
        HomeActivity home = home(left, null);
        assertEquals("46%", text(home, R.id.seekbar_value));

        click(home, R.id.up_button);
        // Check byte 0x20 + 0x02 + 0x01 + 0x08 = 0x2B; the new volume is also kept in the database
        // under the aid's address.
        assertEquals("55 20 02 01 08 2b", last(left));
        assertEquals("53%", text(home, R.id.seekbar_value));
        assertEquals(8, left.volume);
        assertEquals(8, BlueDatabase.getInstance(app).getVolumeData(left.address));

        // A quarter turn on the ring lands on step 4, sent as 04 with check 0x27 and shown as 26%.
        touchRing(home.findViewById(R.id.circular_sekbar), 90);
        assertEquals("55 20 02 01 04 27", last(left));
        assertEquals("26%", text(home, R.id.seekbar_value));
    }

    @Test
    public void bothEarsWriteLeftAndRightASecondLater() throws Exception {
        HearingAid left = aid(1);
        HearingAid right = aid(2);
        HomeActivity home = home(left, right);
        // With both sides saved, the title names both ears.
        assertEquals(home.getString(R.string.both), text(home, R.id.seekbar_title));

        click(home, R.id.down_button);
        assertEquals("55 20 02 01 06 29", last(left));
        // The left gets 06 at once, while the right still holds 7 until its delayed write.
        assertEquals(7, right.volume);
        waitMillis(1600);
        assertEquals("55 20 02 01 06 29", last(right));

        // leaving the screen before the right's turn keeps the buttons working
        click(home, R.id.down_button);
        click(click(home, R.id.menu_button), R.id.back_button);
        click(home, R.id.down_button);
        // Two presses down from 6 give 04, with check 0x20 + 0x02 + 0x01 + 0x04 = 0x27.
        assertEquals("55 20 02 01 04 27", last(left));
        waitMillis(1600);

        // the right dropping before its turn is skipped
        click(home, R.id.down_button);
        right.switchOff();
        waitMillis(1600);
        assertEquals(3, left.volume);
    }

    @Test
    public void modeButtonCyclesRenamedTitlesAndWritesModeFrames() {
        // The name stored for p2 replaces that mode's default title, while p3 and p4 keep their
        // string resources.
        app.getSharedPreferences("userdata", 0).edit().putString("p2", "Music").commit();
        HearingAid left = aid(1);
        HomeActivity home = home(left, null);

        click(home, R.id.exchange_button);
        assertEquals("Music", text(home, R.id.model_title));
        assertEquals("55 21 01 02 24", last(left));
        click(home, R.id.exchange_button);
        assertEquals(home.getString(R.string.rename_model_p3), text(home, R.id.model_title));
        assertEquals(3, left.mode);

        // With no service left, the button still advances the title, so the title cycle does not
        // depend on a write succeeding.
        app.m_blueService = null;
        click(home, R.id.exchange_button);
        assertEquals(home.getString(R.string.rename_model_p4), text(home, R.id.model_title));
    }

    @Test
    public void droppedAidIsScannedAgainAndReconnected() {
        HearingAid left = aid(1);
        home(left, null);
        // With airplane mode on, the rescan started by the drop is refused, yet after settling the
        // aid is back and stored as the left address.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        left.dropLink();
        long start = System.nanoTime();
        phone.settle();
        // the status request a second after the reconnect does not hold the main thread
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        assertTrue(left.isConnected());
        assertEquals(left.address, app.m_blueService.getLeftAddress());

        // the rescan the system refused in airplane mode starts on the next disconnect
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        left.dropLink();
        phone.settle();
        assertTrue(left.isConnected());
    }

    @Test
    public void leavingHomeDisconnectsEveryAid() {
        HearingAid left = aid(1);
        HearingAid right = aid(2);
        HomeActivity home = home(left, right);
        // The links are taken before finishing, because the service holds no entries afterwards,
        // as the count of 0 shows.
        BluetoothGatt leftGatt = app.m_blueService.getBleData(left.address).getBluetoothGatt();
        BluetoothGatt rightGatt = app.m_blueService.getBleData(right.address).getBluetoothGatt();
        home.finish();
        phone.settle();
        assertFalse(left.isConnected());
        assertFalse(right.isConnected());
        assertEquals(0, app.m_blueService.getBleCount());
        assertTrue(shadowOf(leftGatt).isClosed() && shadowOf(rightGatt).isClosed());
    }

    @Test
    public void closeClosesEveryConnectionStillHeld() {
        HearingAid aid = aid(3);
        BluetoothLeService service = app.m_blueService;
        // Connects straight through the service with no screen; close alone must then close that
        // link and empty the count.
        service.connect(aid.address);
        phone.settle();
        BluetoothGatt gatt = service.getBleData(aid.address).getBluetoothGatt();
        service.close();
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, service.getBleCount());
    }
}
