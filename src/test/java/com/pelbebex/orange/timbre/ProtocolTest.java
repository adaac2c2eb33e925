/*
 * Exercises the service's frame handling by feeding notifications straight into its GATT callback.
 * Cases cover split and joined frames, status frames of two lengths, and long runs that must not
 * fill the receive buffer. Further cases cover replaying stored settings after a status, refused
 * writes, and two links opening at once. Results are read from the service's per-address data and
 * from the broadcasts the app sent.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.bleandroidframework.BluetoothLeService;
import android.ear.ble.com.until.BlueDatabase;
import android.ear.ble.com.until.Untils;

import hearingaid.HearingAid;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

public class ProtocolTest extends AppTest {
    /**
     * Connects aid 1 through the service alone, with no screen and nothing saved.
     */
    private HearingAid connected() {
        HearingAid aid = aid(1);
        app.m_blueService.connect(aid.address);
        phone.settle();
        return aid;
    }

    /**
     * Walks every broadcast recorded so far, so each call returns a new list that later broadcasts
     * do not reach.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private List<Integer> batteryLevels() {
        List<Integer> levels = new ArrayList<>();
        for (Intent intent : broadcasts(BluetoothLeService.ACTION_UPDATE_BATTERY)) {
            levels.add(intent.getIntExtra(BluetoothLeService.EXTRA_DATA, -1));
        }
        return levels;
    }

    @Test
    public void aFrameSplitOverNotificationsIsParsedOnceItsPayloadHasArrived() {
        HearingAid aid = connected();
        notify(aid, 0x55, 0x24);
        notify(aid, 0x01);
        // Header, command and length alone give no level until the payload and check byte arrive.
        assertEquals(0, batteryLevels().size());
        // This notification finishes the first frame with 0x3c, which is 60, and carries a whole
        // second frame with 0x3d, which is 61, so both are parsed.
        notify(aid, 0x3c, 0x61, 0x55, 0x24, 0x01, 0x3d, 0x62);
        assertEquals(List.of(60, 61), batteryLevels());
    }

    @Test
    public void statusModesFillTheFieldsTheyCarry() {
        HearingAid aid = connected();
        BleData data = app.m_blueService.getBleData(aid.address);
        notify(aid, 0x55, 0x26, 5, 57, 1, 0x01, 0, 1, 0x84);
        // A five-byte payload with 0x01 as its third byte gives MODEL0, control method 0 and
        // control value 1.
        assertEquals(Untils.MODEL.MODEL0, data.getCurrentModel());
        assertEquals(0, data.getControlMethond());
        assertEquals(1, data.getControlMethondValue());

        // The thirteen-byte form with 0x49 also carries the frequency, output and compression
        // fields; its broadcast holds the payload without header, length or check.
        notify(aid, 0x55, 0x26, 13, 57, 1, 0x49, 0, 2, 1, 3, 2, 4, 3, 5, 1, 9, 0xe6);
        assertEquals(Untils.MODEL.MODEL4, data.getCurrentModel());
        assertEquals(4, data.getModel());
        assertEquals(1, data.getLowFrequency());
        assertEquals(2, data.getHightFrequency());
        assertEquals(3, data.getOutPut());
        assertEquals(0, data.getTheCompression());
        assertEquals(9, data.getControlMethondValue());
        List<Intent> status = broadcasts(BluetoothLeService.ACTION_UPDATE_STATUS);
        assertArrayEquals(new byte[] {57, 1, 0x49, 0, 2, 1, 3, 2, 4, 3, 5, 1, 9},
                status.get(status.size() - 1).getByteArrayExtra(BluetoothLeService.EXTRA_DATA));

        // A short frame with 0x07 leaves the model the long frame set.
        notify(aid, 0x55, 0x26, 5, 57, 1, 0x07, 0, 2, 0x8d);
        assertEquals(Untils.MODEL.MODEL4, data.getCurrentModel());
        assertEquals(2, status.size());
    }

    @Test
    public void theBufferIsCompactedSoLongSessionsKeepParsing() {
        HearingAid aid = connected();
        for (int i = 0; i < 300; i++) {
            // Check 0x25 + i % 100 equals 0x24 + 0x01 + i % 100, so each frame is complete; the
            // largest check is 0x25 + 99 = 0x88.
            notify(aid, 0x55, 0x24, 0x01, i % 100, 0x25 + i % 100);
        }
        assertEquals(300, batteryLevels().size());
        // 300 frames of 5 bytes come to 1500 bytes, so a position of at most 205 shows that parsed
        // bytes are dropped.
        assertTrue(app.m_blueService.getBleData(aid.address).m_buffer.position() <= 205);
    }

    @Test
    public void afterAStatusTheStoredVolumeAndTrimsAreSentBack() throws Exception {
        HearingAid left = aid(1);
        BlueDatabase.getInstance(app).insertVolumeData(left.address, 9);
        // Stores 2 in trim slot 0; it goes out as 04, and the aid's slot 0 then holds 4.
        BlueDatabase.getInstance(app).insertTrimValue(left.address, 2, 0);
        home(left, null);
        // The replay follows the status exchange after connecting and runs on app threads, hence
        // the wait.
        waitUntil(() -> left.received.contains("55 22 02 00 04 28"));
        assertTrue(left.received.contains("55 20 02 01 09 2c"));
        assertTrue(left.received.contains("55 22 02 00 04 28"));
        assertEquals(9, left.volume);
        assertEquals(4, left.trims[0]);

        // an aid that drops while its replay waits behind another ends no thread
        notify(left, 0x55, 0x26, 5, 57, 1, 0x01, 0, 1, 0x84);
        notify(left, 0x55, 0x26, 5, 57, 1, 0x01, 0, 1, 0x84);
        left.switchOff();
        phone.settle();
        waitMillis(3000);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void aWriteTheStackRefusesLeavesTheNextOneFree() {
        HearingAid aid = connected();
        ShadowBluetoothGatt gatt = shadowOf(app.m_blueService.getBleData(aid.address).getBluetoothGatt());
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        // A refused write returns false and must not block the next one, which returns true and
        // reaches the aid.
        assertFalse(app.m_blueService.writeDataWithResponse(Untils.getBatteryData(1), aid.address));
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        assertTrue(app.m_blueService.writeDataWithResponse(Untils.getBatteryData(1), aid.address));
        assertEquals("55 24 01 01 26", last(aid));
    }

    @Test
    public void twoAidsConnectingTogetherBothGetTheirCharacteristics() {
        HearingAid one = aid(1);
        HearingAid two = aid(2);
        app.m_blueService.connect(one.address);
        // Both connects are issued before either link settles, so their setups overlap.
        app.m_blueService.connect(two.address);
        phone.settle();
        assertNotNull(app.m_blueService.getBleData(one.address).getWriteGattCharacteristic());
        assertNotNull(app.m_blueService.getBleData(two.address).getWriteGattCharacteristic());
    }
}
