/*
 * Lets the user mark one device, given by the "address" extra, as the left or right ear and save
 * that choice. The left, right and switch buttons only change the pending choice and the button
 * backgrounds through setLeftAddress and setRightAddress. Those two refuse, with a rename tip,
 * when the service already holds a different device on that side. Save pushes the chosen side to
 * the service, sends the position, and records a new address in the database and the application's
 * map before closing. On open, the device's current ear position preselects a side.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.com.dialog.BleTipDialog;
import android.ear.ble.com.until.BlueDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelbebex.ble.blue.R;

public class SettingActivity extends Activity {
    private Button m_backButton = null;
    private Button m_switchButton = null;
    private Button m_leftButton = null;
    private Button m_rightButton = null;
    private Button m_saveButton = null;

    /**
     * Comes from the launching intent; it is null if the extra is absent.
     */
    private String m_address = "";

    /**
     * The pending choice: setting one side clears the other, so at most one is non-empty. If both
     * are empty, save only closes the screen.
     */
    private String m_leftAddress = "";
    private String m_rightAddress = "";

    private MyApplication m_myApplication = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);

        m_myApplication = (MyApplication)getApplication();

        m_backButton = (Button)findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        m_switchButton = (Button)findViewById(R.id.switch_button);
        m_leftButton = (Button)findViewById(R.id.left_button);
        m_rightButton = (Button)findViewById(R.id.right_button);
        m_saveButton = (Button)findViewById(R.id.save_button);

        m_address = getIntent().getStringExtra("address");

        // Moves the device to the side opposite where the service has it. An address on neither
        // side leaves the choice unchanged.
        m_switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_myApplication.m_blueService != null){
                    String leftAddress = m_myApplication.m_blueService.getLeftAddress();
                    String rightAddress = m_myApplication.m_blueService.getRightAddress();

                    if (leftAddress.equals(m_address)) {
                        setRightAddress(m_address);
                    } else if (rightAddress.equals(m_address)) {
                        setLeftAddress(m_address);
                    }
                }
            }
        });

        m_leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLeftAddress(m_address);
            }
        });

        m_rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRightAddress(m_address);
            }
        });

        // Both buttons start in the "press" background; the selected side later switches to the
        // plain one.
        m_rightButton.setBackgroundResource(R.drawable.search_button_right_press);
        m_leftButton.setBackgroundResource(R.drawable.search_button_left_press);

        m_saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the side matching the pending choice is saved. The database record uses 0
                // for left and 1 for right.
                if(m_leftAddress.equals(m_address)){
                    m_myApplication.m_blueService.setLeftAddress(m_address);
                    // 发送数据，1.代表左 ； 2.代表右
                    if(m_myApplication.m_blueService != null){
                        m_myApplication.m_blueService.setEarPosition(m_address,1);
                    }

                    // The map entry added with the insert means a later save of the same address
                    // on this side skips the database write.
                    if(!m_myApplication.m_leftMacMap.containsKey(m_address)){
                        BlueDatabase.getInstance(getApplicationContext()).insertRecordData(m_address,0);
                        m_myApplication.m_leftMacMap.put(m_address,m_address);
                    }
                }
                else{
                    if(m_rightAddress.equals(m_address)){
                        m_myApplication.m_blueService.setRightAddress(m_address);
                        // 发送数据，1.代表左 ； 2.代表右
                        if (m_myApplication.m_blueService != null) {
                            m_myApplication.m_blueService.setEarPosition(m_address, 2);
                        }

                        if (!m_myApplication.m_rightMacMap.containsKey(m_address)) {
                            BlueDatabase.getInstance(getApplicationContext()).insertRecordData(m_address, 1);
                            m_myApplication.m_rightMacMap.put(m_address, m_address);
                        }
                    }
                }

                finish();
            }
        });

        // Position 0 preselects left and 1 preselects right. Other values, or no data for the
        // address, leave both buttons unselected.
        BleData bleData = m_myApplication.m_blueService.getBleData(m_address);

        if(bleData != null){
            if (bleData.getEarPosition() == 0) {
                setLeftAddress(m_address);
            } else if (bleData.getEarPosition() == 1) {
                setRightAddress(m_address);
            }
        }
    }

    /**
     * Refused when the service's left slot holds a different device. Example: left holds device A
     * and this is called with B, so the tip shows and the choice is unchanged. An empty slot or
     * the same device is accepted. Nothing happens without the service.
     */
    private void setLeftAddress(String address){
        if(m_myApplication.m_blueService != null){
            BleData leftBleData = m_myApplication.m_blueService.getBleData(true);

            if (leftBleData != null && !leftBleData.getBluetoothGatt().getDevice().getAddress().equals(address)) {

                BleTipDialog dialog = new BleTipDialog(this, R.style.CustomDialog);
                dialog.show();
                dialog.setTitle(getResources().getString(R.string.rename_device));

            } else {
                m_leftAddress = address;
                m_rightAddress = "";
                m_leftButton.setBackgroundResource(R.drawable.search_button_left);
                m_rightButton.setBackgroundResource(R.drawable.search_button_right_press);
            }
        }
    }

    /**
     * Mirrors setLeftAddress using the right slot (getBleData(false)) and right-selected
     * backgrounds.
     */
    private void setRightAddress(String address){
        if(m_myApplication.m_blueService != null){
            BleData rightBleData = m_myApplication.m_blueService.getBleData(false);

            if (rightBleData != null && !rightBleData.getBluetoothGatt().getDevice().getAddress().equals(address)) {

                BleTipDialog dialog = new BleTipDialog(this, R.style.CustomDialog);
                dialog.show();
                dialog.setTitle(getResources().getString(R.string.rename_device));

            } else {
                m_leftAddress = "";
                m_rightAddress = address;
                m_rightButton.setBackgroundResource(R.drawable.search_button_right);
                m_leftButton.setBackgroundResource(R.drawable.search_button_left_press);
            }
        }
    }
}
