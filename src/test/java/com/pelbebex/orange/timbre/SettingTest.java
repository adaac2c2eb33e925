/*
 * Checks the side setting screen, reached by tapping an aid's row on the search screen. Saving
 * left writes the ear frame and records the side in the service, the app's left map and the
 * database. Choosing a side that another aid already holds shows a tip, and a later save leaves
 * the stored side with the first aid.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.ear.ble.com.adapter.DeviceAdapter;
import android.ear.ble.com.until.BlueDatabase;
import android.widget.ListView;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTest {
    /** Taps the aid's row on the search screen; it connects and, of unknown side, opens the setting. */
    private Activity settingFor(HearingAid aid) {
        ListView list = phone.top().findViewById(R.id.device_list);
        DeviceAdapter adapter = (DeviceAdapter) list.getAdapter();
        // Rows are matched by address because their order is not fixed. If no row matches, nothing
        // is clicked, and appThreadsDone's result is returned as it is.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getDevice(i).getAddress().equals(aid.address)) {
                shadowOf(list).performItemClick(i);
            }
        }
        return appThreadsDone();
    }

    @Test
    public void saveLeftSendsTheEarFrameAndRecordsTheSide() {
        HearingAid aid = aid(1);
        phone.launch(HomeActivity.class);
        Activity setting = settingFor(aid);
        click(setting, R.id.left_button);
        assertTrue(click(setting, R.id.save_button) instanceof SearchActivity);

        assertEquals("55 23 01 01 25", last(aid));
        assertEquals(1, aid.ear);
        assertEquals(aid.address, app.m_blueService.getLeftAddress());
        assertTrue(app.m_leftMacMap.containsKey(aid.address));
        assertTrue(BlueDatabase.getInstance(app).getRecordData(0).contains(aid.address));
    }

    @Test
    public void aSideHeldByAnotherAidGivesTheTip() {
        HearingAid left = aid(1);
        HearingAid other = aid(2);
        // Record type 0 is the left side, as the test above finds the left address in
        // getRecordData(0).
        BlueDatabase.getInstance(app).insertRecordData(left.address, 0);
        phone.launch(HomeActivity.class);
        Activity setting = settingFor(other);
        click(setting, R.id.left_button);
        assertEquals(setting.getString(R.string.rename_device), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_textview));

        click(setting, R.id.save_button);
        // After the tip, save writes only the status request, and no ear frame reaches the second
        // aid.
        assertEquals("55 25 00 25", last(other));
        assertEquals(left.address, app.m_blueService.getLeftAddress());
    }
}
