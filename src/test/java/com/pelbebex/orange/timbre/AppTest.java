package com.pelbebex.orange.timbre;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.ear.ble.com.until.BlueDatabase;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import hearingaid.HearingAid;
import launch.Phone;

/**
 * Each test starts as a fresh process would: Bluetooth on, location allowed, no database opened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MyApplication app;
    protected final Phone phone = new Phone();

    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(BlueDatabase.class, "dbManager", null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static HearingAid aid(int n) {
        return new HearingAid("00:1A:7D:DA:71:0" + n, "HA Bluetooth " + n).inRange();
    }

    protected static String last(HearingAid aid) {
        return aid.received.get(aid.received.size() - 1);
    }

    /** Lets real time pass for the app's timers, then runs what they posted. */
    protected void waitMillis(long millis) {
        SystemClock.sleep(millis);
        phone.settle();
    }
}
