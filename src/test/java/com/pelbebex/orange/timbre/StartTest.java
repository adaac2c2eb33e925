/*
 * Runs without AppTest or Phone. Once the main looper is idle, MyApplication's service field must
 * be set and be the same object that BluetoothLeService.getInstance returns. HomeActivity, set up
 * on its own, must start SearchActivity as its next activity.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.ear.ble.bleandroidframework.BluetoothLeService;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationBindsServiceAndHomeOpensSearch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Idling runs the work queued on the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.m_blueService);
        assertSame(app.m_blueService, BluetoothLeService.getInstance());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
