/*
 * Checks rules that hold apart from any screen. These cover the check byte each frame builder
 * adds, how the database keeps one side per aid, one volume row and the trim slots, and how
 * writeTrimming turns a slot write into a frame and a stored value. They also cover which touches
 * the circular seek bar takes.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.com.until.BlueDatabase;
import android.ear.ble.com.until.Untils;
import android.ear.ble.com.view.CircularSeekBar;

import hearingaid.HearingAid;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RulesTest extends AppTest {
    @Test
    public void frameBuildersEndWithTheLowByteOfTheirSum() {
        // Here the BleData only carries the control method that the volume builder reads.
        BleData data = new BleData(null);
        data.setControlMethond(0);
        // Method 0 sends 01 for on and 00 for off in place of the level; method 1 sends the level,
        // 9; method 2 and a null BleData give no frame.
        assertEquals("55 20 02 00 01 23", HearingAid.hex(Untils.getVolumeData(data, 9, true)));
        assertEquals("55 20 02 00 00 22", HearingAid.hex(Untils.getVolumeData(data, 9, false)));
        data.setControlMethond(1);
        assertEquals("55 20 02 01 09 2c", HearingAid.hex(Untils.getVolumeData(data, 9, true)));
        data.setControlMethond(2);
        assertNull(Untils.getVolumeData(data, 9, true));
        assertNull(Untils.getVolumeData(null, 9, true));
        assertEquals("55 21 01 03 25", HearingAid.hex(Untils.getModelData(3)));
        assertEquals("55 23 01 02 26", HearingAid.hex(Untils.getEarPosition(2)));
        // 200 is 0xC8, and 0x22 + 0x02 + 0x00 + 0xC8 = 0xEC.
        assertEquals("55 22 02 00 c8 ec", HearingAid.hex(Untils.getTrimming(0, 200)));
        assertEquals("55 25 00 25", HearingAid.hex(Untils.getStatusData()));
        assertEquals("55 24 01 01 26", HearingAid.hex(Untils.getBatteryData(1)));
    }

    @Test
    public void databaseKeepsOneSidePerAidOneVolumeRowAndFourTrimSlots() {
        BlueDatabase db = BlueDatabase.getInstance(app);
        String mac = "00:1A:7D:DA:71:09";
        // An empty database gives null for a side, not an empty list.
        assertNull(db.getRecordData(0));
        app.m_leftMacMap.put(mac, mac);
        db.insertRecordData(mac, 0);
        db.insertRecordData(mac, 1);
        // Saving the other side moves the address: it leaves side 0 and is removed from the app's
        // left map.
        assertFalse(db.getRecordData(0).contains(mac));
        assertEquals(List.of(mac), db.getRecordData(1));
        assertFalse(app.m_leftMacMap.containsKey(mac));

        db.insertVolumeData(mac, 3);
        db.insertVolumeData(mac, 8);
        assertEquals(8, db.getVolumeData(mac));
        // The second insert replaces the first row instead of adding one; an address never stored
        // reads -1.
        assertEquals(1, db.getReadableDatabase().rawQuery("SELECT * FROM volumetable WHERE mac = ?", new String[] {mac}).getCount());
        assertEquals(-1, db.getVolumeData("00:1A:7D:DA:71:08"));

        assertEquals("-1", db.getTrimValue(mac).get("value1"));
        // Arguments are address, value, index: value 3 at index 2 lands in value3, and value 1 at
        // index 0 lands in value1.
        db.insertTrimValue(mac, 3, 2);
        db.insertTrimValue(mac, 1, 0);
        Map<String, String> trims = db.getTrimValue(mac);
        assertEquals("1", trims.get("value1"));
        assertEquals("-1", trims.get("value2"));
        assertEquals("3", trims.get("value3"));
    }

    @Test
    public void writeTrimmingMapsTheIndexAndSkipsMinusOne() {
        HearingAid aid = aid(1);
        app.m_blueService.connect(aid.address);
        app.m_blueService.setLeftAddress(aid.address);
        phone.settle();
        app.m_blueService.writeTrimming(Untils.WRITE_MODEL.LEFT, 1, 3);
        // Index 1 goes out as 01 and the stored 3 is sent as 05; check 0x22 + 0x02 + 0x01 + 0x05 =
        // 0x2A.
        assertEquals("55 22 02 01 05 2a", last(aid));
        assertEquals("3", BlueDatabase.getInstance(app).getTrimValue(aid.address).get("value2"));
        int written = aid.received.size();
        // A value of -1 sends nothing, so the aid's count of received frames is unchanged.
        app.m_blueService.writeTrimming(Untils.WRITE_MODEL.LEFT, 1, -1);
        assertEquals(written, aid.received.size());
    }

    @Test
    public void circularSeekBarTakesOnlyRingTouchesWhileEnabled() {
        CircularSeekBar seekBar = new CircularSeekBar(app);
        seekBar.layout(0, 0, 200, 200);
        seekBar.setMax(15);
        List<String> heard = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar bar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar bar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar bar) {
                heard.add("stop");
            }
        });
        touchRing(seekBar, 90);
        // 90 degrees is a quarter of 15, which is 3.75, rounded to 4.
        assertEquals(List.of("start", "4 user", "stop"), heard);

        seekBar.setProgress(99);
        // 99 is clamped to the max of 15 and reported with fromUser false.
        assertEquals("15 code", heard.get(3));
        seekBar.setEnable(false);
        touchRing(seekBar, 180);
        assertEquals(15, seekBar.getProgress());

        seekBar.setEnable(true);
        // The center lies a full radius from the ring, outside the band of twice the line width,
        // so the touch is refused and nothing is heard.
        assertFalse(seekBar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(heard.size() == 4);
    }
}
