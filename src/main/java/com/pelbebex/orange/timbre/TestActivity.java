/*
 * Shows the test_activity layout without a title bar and turns on the circular seek bar it
 * contains once at creation.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.ear.ble.com.view.CircularSeekBar;
import android.os.Bundle;
import android.view.Window;

import com.pelbebex.ble.blue.R;

public class TestActivity extends Activity {
    private CircularSeekBar m_circularSeekBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.test_activity);

        m_circularSeekBar = (CircularSeekBar)findViewById(R.id.circular_seek_bar);
        m_circularSeekBar.setEnable(true);
    }
}
