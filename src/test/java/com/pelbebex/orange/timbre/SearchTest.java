package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.ear.ble.com.adapter.DeviceAdapter;
import android.ear.ble.com.dialog.BleTipDialog;
import android.ear.ble.com.dialog.BleTryDialog;
import android.ear.ble.com.dialog.ConnectDialog;
import android.view.View;
import android.widget.ListView;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {
    @Test
    public void tapConnectsAidAndUnknownSideOpensSetting() {
        HearingAid aid = aid(1);
        // The cast holds only because the phone follows the activity that home starts, so
        // launching HomeActivity returns the search screen.
        SearchActivity search = (SearchActivity) phone.launch(HomeActivity.class);
        ListView list = search.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectDialog && dialog.isShowing());
        // The time is taken around settle, so that any wait of one second (1_000_000_000 ns) or
        // more on the main thread fails.
        long start = System.nanoTime();
        phone.settle();
        // the status request a second after the connect does not hold the main thread
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        assertTrue(appThreadsDone() instanceof SettingActivity);
        assertTrue(aid.isConnected());
        assertEquals("55 25 00 25", last(aid));
    }

    @Test
    public void savedSidesReconnectShowTheirSideAndADisconnectDropsTheRow() {
        HearingAid left = aid(1);
        HearingAid right = aid(2);
        home(left, right);
        // The search button's id is taken from the com.wang.avi R class, not from the app's own.
        SearchActivity search = (SearchActivity) click(phone.top(), com.wang.avi.R.id.search_button);
        ListView list = search.findViewById(R.id.device_list);
        assertEquals(2, list.getAdapter().getCount());
        DeviceAdapter adapter = (DeviceAdapter) list.getAdapter();
        // The order of the rows is not fixed, so the left aid's row is found by address, and the
        // other row is 1 - leftRow.
        int leftRow = adapter.getDevice(0).getAddress().equals(left.address) ? 0 : 1;
        assertEquals("Left", text(adapter.getView(leftRow, null, list), R.id.connect_status));
        assertEquals("Right", text(adapter.getView(1 - leftRow, null, list), R.id.connect_status));

        // switchOff drops the link and stops the aid from advertising, so after settle its row is
        // gone and no running scan brings it back.
        right.switchOff();
        phone.settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aRecycledRowShowsItsOwnDevice() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        HearingAid named = aid(1);
        DeviceAdapter rows = new DeviceAdapter(app);
        rows.addDevice(bluetooth.getRemoteDevice(named.address));
        rows.addDevice(bluetooth.getRemoteDevice("00:1A:7D:DA:71:09"));
        ListView list = new ListView(app);
        View row = rows.getView(0, null, list);
        assertEquals(named.name, text(row, R.id.name));
        // Passing row back as the reused view for position 1 checks that it is refilled. The
        // second device has no name set, and its address must appear in the name field.
        assertEquals("00:1A:7D:DA:71:09", text(rows.getView(1, row, list), R.id.name));
    }

    @Test
    public void bluetoothOffGivesATipThatTurnsItOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is turned off before launch, so the home screen shows BleTipDialog, and its
        // sure button must turn the same adapter back on.
        shadowOf(adapter).setEnabled(false);
        phone.launch(HomeActivity.class);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof BleTipDialog);
        tip.findViewById(R.id.sure_button).performClick();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void nothingFoundInTenSecondsOffersARetry() throws Exception {
        phone.launch(HomeActivity.class);
        // 10500 ms passes the ten-second limit by half a second while no aid is in range, so the
        // retry dialog is showing.
        waitMillis(10500);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry instanceof BleTryDialog);

        // The aid is created only after the timeout, so finding its address at row 0 after cancel
        // shows that a scan ran later than the one that timed out.
        HearingAid aid = aid(1);
        retry.findViewById(R.id.cancel).performClick();
        ListView list = phone.settle().findViewById(R.id.device_list);
        assertEquals(aid.address, ((DeviceAdapter) list.getAdapter()).getDevice(0).getAddress());
    }
}
