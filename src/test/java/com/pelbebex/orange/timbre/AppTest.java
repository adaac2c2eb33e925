package com.pelbebex.orange.timbre;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.ear.ble.com.until.BlueDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
    /** What the app's background threads threw: on a phone each of these ends the app. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(BlueDatabase.class, "dbManager", null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    /** What the app's threads leave running ends within the test that started it. */
    @After
    public void appThreadsEnd() {
        appThreadsDone();
    }

    protected static HearingAid aid(int n) {
        return new HearingAid("00:1A:7D:DA:71:0" + n, "HA Bluetooth " + n).inRange();
    }

    protected static String last(HearingAid aid) {
        return aid.received.get(aid.received.size() - 1);
    }

    /** Aids whose sides were saved earlier: Home opens the search, which reconnects them; back returns. */
    protected HomeActivity home(HearingAid left, HearingAid right) {
        if (left != null) {
            BlueDatabase.getInstance(app).insertRecordData(left.address, 0);
        }
        if (right != null) {
            BlueDatabase.getInstance(app).insertRecordData(right.address, 1);
        }
        phone.launch(HomeActivity.class);
        return (HomeActivity) click(appThreadsDone(), R.id.back_button);
    }

    /**
     * Waits up to three seconds for the app's own threads (the status request a second after a
     * connect) to end, then runs what they posted and returns the screen on top.
     */
    protected Activity appThreadsDone() {
        phone.settle();
        // a thread just started shows the app's code in its stack once it runs
        LockSupport.parkNanos(100_000_000L);
        for (int i = 0; i < 30 && appThreadRunning(); i++) {
            LockSupport.parkNanos(100_000_000L);
        }
        return phone.settle();
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.pelbebex.orange")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the view and returns the screen on top afterwards. */
    protected Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return phone.settle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Touches the view at the given angle (degrees clockwise from the top) on its ring, then lifts. */
    protected static void touchRing(View view, double degrees) {
        float radius = Math.min(view.getWidth(), view.getHeight()) / 2f - 12 * view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 2f + radius * (float) Math.sin(Math.toRadians(degrees));
        float y = view.getHeight() / 2f - radius * (float) Math.cos(Math.toRadians(degrees));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Delivers a notification to the service as the aid's link would. */
    protected void notify(HearingAid aid, int... bytes) {
        BluetoothGatt gatt = app.m_blueService.getBleData(aid.address).getBluetoothGatt();
        BluetoothGattCharacteristic characteristic = app.m_blueService.getBleData(aid.address).getReadGattCharacteristic();
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        characteristic.setValue(value);
        BluetoothGattCallback callback = ReflectionHelpers.getField(app.m_blueService, "mGattCallbacks");
        callback.onCharacteristicChanged(gatt, characteristic);
        phone.settle();
    }

    /** Waits up to ten seconds for work the app runs on background threads. */
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            waitMillis(100);
        }
    }

    /** Lets real time pass for the app's timers, then runs what they posted. */
    protected void waitMillis(long millis) throws InterruptedException {
        Thread.sleep(millis);
        phone.settle();
    }
}
