/*
 * Scans for Bluetooth LE devices, lists them, and connects them through the shared Bluetooth
 * service held by the application. A scan starts from the search button, or on the first resume
 * once Bluetooth is on. Each result whose name contains "ha" or "voice" is listed, and it may be
 * connected as the left or right ear when its address is in the application's left or right map.
 * connectDevice(String) stops the scan, shows a connect dialog and arms a 10 s timeout toast. The
 * receiver registered in onResume and removed in onPause closes that dialog when characteristics
 * are reported, requests status and rescans while fewer than two devices are held. Tapping a
 * connected row opens SettingActivity with that device's address.
 */
package com.pelbebex.orange.timbre;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.bleandroidframework.BtLog;
import android.ear.ble.com.adapter.DeviceAdapter;
import android.ear.ble.com.dialog.BleTipDialog;
import android.ear.ble.com.dialog.BleTryDialog;
import android.ear.ble.com.dialog.ConnectDialog;
import android.ear.ble.com.until.Untils;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbebex.ble.blue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Activity {
    private Button m_backButton = null;
    private TextView m_titleView = null;
    /**
     * Set on the first onResume, so the Bluetooth-on check and automatic scan there run once per
     * activity instance, not on every return to the screen.
     */
    private boolean m_checkFinish = false;
    private MyApplication m_myApplication = null;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Written only by scanLeDevice: set after a start request and cleared on a stop.
     */
    private boolean mScanning = false;
    private ListView m_listView =null;
    private DeviceAdapter m_deviceAdapter = null;
    private Button m_searchButton = null;
    /**
     * Pending 10 s end-of-scan timer; stopTimer cancels and nulls it before a new one is made, so
     * at most one is pending.
     */
    private Timer m_scanTimer = null;
    private BluetoothManager mBluetoothManager;

    private ConnectDialog m_connectDialog = null;
    /**
     * Pending 10 s connection timeout; it is replaced on each connectDevice(String) call and
     * cancelled when characteristics are reported or the activity pauses.
     */
    private Timer m_connectTimer = null;

    /**
     * Both are reloaded from the "userdata" preferences on every onResume and are empty strings
     * when nothing is stored.
     */
    private String m_leftAddress = "";
    private String m_rightAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it sits here; requesting a window feature
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);

        m_backButton = (Button)findViewById(R.id.back_button);
        // The application object owns m_blueService and the left and right MAC maps that every
        // method here reads.
        m_myApplication = (MyApplication)getApplicationContext();

        m_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        m_titleView = (TextView)findViewById(R.id.title);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; scanLeDevice checks for null, so
        // scanning then does nothing.
        mBtAdapter = mBluetoothManager.getAdapter();

        m_listView = (ListView) findViewById(R.id.device_list);
        m_deviceAdapter = new DeviceAdapter(getApplicationContext());
        m_listView.setAdapter(m_deviceAdapter);
        m_deviceAdapter.notifyDataSetChanged();

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null device for the tapped position is ignored. A device already connected
                // opens settings; any other device starts a connection, which stops scanning
                // first.
                BluetoothDevice device = m_deviceAdapter.getDevice(i);

                if(device != null){
                    if(m_myApplication.m_blueService.isConnect(device.getAddress())) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), SettingActivity.class);
                        intent.putExtra("address",device.getAddress());
                        startActivity(intent);
                    }
                    else{
                        connectDevice(device.getAddress());
                    }
                }

            }
        });

        // The adapter's chose callback starts a connection only for a non-right choice; a
        // right-ear choice does nothing here.
        m_deviceAdapter.setDeviceAdapterListener(new DeviceAdapter.DeviceAdapterListener() {
            @Override
            public void chose(String address, boolean isRightEar) {
                if(!isRightEar){
                    connectDevice(address);
                }
            }
        });

        m_searchButton = (Button)findViewById(R.id.search_button);
        m_searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanDevice();
            }
        });

        // Pre-fills the list with devices the service already holds. Each map entry is added only
        // when its BleData, GATT and device are all non-null, so connections made before this
        // screen opened stay visible.
        if(m_myApplication.m_blueService != null){
            HashMap<String,BleData> bleDataHashMap = m_myApplication.m_blueService.getDeviceMap();

            if(bleDataHashMap != null){
                Iterator<String> iterator = bleDataHashMap.keySet().iterator();

                while(iterator.hasNext()){
                    String address = iterator.next();
                    BleData bleData = bleDataHashMap.get(address);
                    if(bleData != null){
                        if(bleData.getBluetoothGatt() != null){
                            BluetoothDevice device = bleData.getBluetoothGatt().getDevice();
                            if(device != null){
                                m_deviceAdapter.addDevice(device);
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * The scan is stopped before the connect call. Any earlier connect dialog is dismissed first,
     * so only one is shown at a time.
     */
    private void connectDevice(String address){
        scanLeDevice(false);
        m_myApplication.m_blueService.connect(address);

        if(m_connectDialog != null){
            m_connectDialog.dismiss();
            m_connectDialog = null;
        }

        m_connectDialog = new ConnectDialog(SearchActivity.this, R.style.CustomDialog);
        m_connectDialog.show();

        // 连接定时器
        stopConnectTimer();
        // The earlier timer was cancelled just above, so a second attempt restarts the 10 s window
        // instead of leaving two timeout toasts pending.
        m_connectTimer = new Timer();
        m_connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so the toast is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),R.string.connect_timeout,Toast.LENGTH_LONG).show();
                    }
                });

            }
        },10000);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止定时器
        stopTimer();
        stopConnectTimer();
        scanLeDevice(false);

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Missing keys give "".
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userdata",MODE_PRIVATE);
        m_leftAddress = sharedPreferences.getString("left_address","");
        m_rightAddress = sharedPreferences.getString("right_address","");

        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Runs on the first resume only. When the service reports Bluetooth off, the tip dialog's
        // confirm enables the adapter and no scan is started. A null application or service skips
        // the whole check.
        if(!m_checkFinish){
            m_checkFinish = !m_checkFinish;

            // onResume already runs on the UI thread, so runOnUiThread runs this block immediately
            // rather than queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(m_myApplication!= null){
                        if(m_myApplication.m_blueService != null){
                            if (!m_myApplication.m_blueService.bluetoothIsTurnOn()) {
                                BleTipDialog dialog = new BleTipDialog(SearchActivity.this, R.style.CustomDialog);
                                dialog.setBleTipDialogListener(new BleTipDialog.BleTipDialogListener() {
                                    @Override
                                    public void sure() {
                                        mBtAdapter.enable();
                                    }
                                });
                                dialog.show();
                            }
                            else {
                                startScanDevice();
                        }
                    }}
                }
            });
        }

        m_deviceAdapter.notifyDataSetChanged();
    }

    /**
     * checkPermissions also starts the scan, and the timer ends it after 10 s. Example: a press at
     * 0 s scans until 10 s; if the list is still empty, a retry dialog appears. Its cancel
     * callback calls this method again, and its sure callback does nothing.
     */
    public void startScanDevice(){
        // 检查权限
        checkPermissions();

        // Cancelling first means repeated presses restart the 10 s window instead of stacking
        // timers.
        stopTimer();

        m_scanTimer = new Timer();
        m_scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the field here makes later stopTimer calls do nothing.
                        stopTimer();
                        scanLeDevice(false);

                        if (m_deviceAdapter.getCount() <= 0) {

                            BleTryDialog dialog = new BleTryDialog(SearchActivity.this, R.style.CustomDialog);
                            dialog.setBleTryDialogListener(new BleTryDialog.BleTryDialogListener() {
                                @Override
                                public void cancel() {
                                    startScanDevice();
                                }

                                @Override
                                public void sure() {

                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        },10000);
    }

    /**
     * Checks fine location only. When it is granted and the service exists, a scan starts at once.
     * Missing permissions are requested with code 0x0c. The method then calls scanLeDevice(true)
     * whatever the outcome.
     */
    private void checkPermissions(){
        String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
        List<String> mPermissionList = new ArrayList<>();

        for (String permission : permissions) {
            int check = ContextCompat.checkSelfPermission(this, permission);
            if (check == PackageManager.PERMISSION_GRANTED) {
                if (((MyApplication) getApplicationContext()).m_blueService != null) {
                    scanLeDevice(true);
                }
            } else {
                mPermissionList.add(permission);
            }
        }

        if (!mPermissionList.isEmpty()) {// 请求尚未授予的权限
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 0x0c);
        }

        scanLeDevice(true);
    }

    /**
     * Returns false when there is no adapter; otherwise returns mScanning as this call leaves it.
     */
    private boolean scanLeDevice(final boolean enable) {
        boolean ret = false;

        if (mBtAdapter != null){
            if (enable) {
                mScanning =  mBtAdapter.startLeScan(mLeScanCallback);
                mScanning = true;
            }
            else{
                mScanning = false;
                mBtAdapter.stopLeScan(mLeScanCallback);
            }

            ret = mScanning;
        }

        return ret;
    }

    private void stopTimer(){
        if(m_scanTimer != null){
            m_scanTimer.cancel();
            m_scanTimer = null;
        }
    }

    /**
     * The adapter may invoke this off the main thread, so the list work is posted to the UI
     * thread. The name filter is a case-insensitive substring test. Example: "MyHA-01" lowercases
     * to "myha-01", which contains "ha", so it passes. "Headset" gives "headset", which contains
     * neither "ha" nor "voice", so it is skipped. Unnamed devices are skipped too.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BtLog.LogOut(device.getName() + " rssi = " + rssi + "  address = " + device.getAddress());

                    String name = device.getName();
                    if(name != null && name.length() > 0){
                        if(name.toLowerCase().contains("ha") || name.toLowerCase().contains("voice")){
                            // The name is stored by address before the device is added, so the
                            // refresh that follows can show it.
                            m_deviceAdapter.addDeviceName(device.getAddress(),name);
                            m_deviceAdapter.addDevice(device);
                            m_deviceAdapter.notifyDataSetChanged();
                            connectDevice(device);
                        }
                    }
                }
            });
        }
    };

    /**
     * An address in the left map whose side the service already fills gets the rename tip, and
     * scanning stops. Otherwise the address is set as left and connected. The right map follows
     * the same steps with getBleData(false). An address in neither map is only listed.
     */
    private void connectDevice(BluetoothDevice device){
        if(m_myApplication.m_leftMacMap.containsKey(device.getAddress())){
            BleData bleData = m_myApplication.m_blueService.getBleData(true);

            if(bleData!=null){
                BleTipDialog dialog = new BleTipDialog(SearchActivity.this, R.style.CustomDialog);
                dialog.show();
                dialog.setTitle(getResources().getString(R.string.rename_device));

                scanLeDevice(false);
            }
            else{
                m_myApplication.m_blueService.setLeftAddress(device.getAddress());
                connectDevice(device.getAddress());
            }
        }
        else{
                if(m_myApplication.m_rightMacMap.containsKey(device.getAddress())){
                    BleData bleData = m_myApplication.m_blueService.getBleData(false);

                    if(bleData!= null){
                        BleTipDialog dialog = new BleTipDialog(SearchActivity.this, R.style.CustomDialog);
                        dialog.show();
                        dialog.setTitle(getResources().getString(R.string.rename_device));

                        scanLeDevice(false);
                    }
                    else {
                        m_myApplication.m_blueService.setRightAddress(device.getAddress());
                        connectDevice(device.getAddress());
                    }
                }
        }
    }

    /**
     * Most actions fall through with no work. A disconnect removes that address's row. A
     * characteristic report closes the connect dialog, cancels the timeout, requests status on a
     * background thread and may start another scan.
     */
    final private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // 以下几种广播不需要处理
            if ("android.ble.com.bleandroidframework.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY".equals(action)) {
            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_WRITE".equals(action)) {
            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_READ".equals(action)) {
            } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            } else if("android.ble.com.bleandroidframework.ACTION_GATT_CONNECTED".equals(action)){
            } else if("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED".equals(action)){

                // Without the address extra no row is removed, but the list is still refreshed.
                String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                if(address != null){
                    m_deviceAdapter.removeDevice(address);
                }

                m_deviceAdapter.notifyDataSetChanged();

            } else if("android.ble.com.bleandroidframework.ACTION_GET_CHARTACTERISTIC".equals(action)){
                if(m_connectDialog != null){
                    m_connectDialog.dismiss();
                    m_connectDialog = null;
                }

                // Declared final so the background runnable below can capture it.
                final String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                stopConnectTimer();

                m_deviceAdapter.notifyDataSetChanged();

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 获取状态
                            Thread.sleep(1000);

                            // Runs on the spawned thread after the 1 s wait. The status request is
                            // written without a response, and the device's BleData is then read by
                            // address.
                            if(m_myApplication.m_blueService != null){
                                byte[] bytes = Untils.getStatusData();
                                m_myApplication.m_blueService.writeDataWithNoResponse(bytes, address);

                                BleData bleData = m_myApplication.m_blueService.getBleData(address);
                                if(bleData != null){
                                    // Any ear position other than 0 or 1 opens SettingActivity for
                                    // this address; 0 and 1 leave the user on this screen.
                                    if (bleData.getEarPosition() != 0 && bleData.getEarPosition() != 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), SettingActivity.class);
                                        intent.putExtra("address", address);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The 1 s sleep runs on its own thread, so onReceive goes on to the count check
                // without holding the main thread.
                new Thread(runnable).start();

                if(m_myApplication.m_blueService != null){
                    int count = m_myApplication.m_blueService.getBleCount();

                    // Example: with one device held, count is 1, so checkPermissions starts
                    // another scan.
                    if(count < 2){ // 扫描
                            checkPermissions();
                    }
                }
            }
            else if(intent.getAction().equals("android.ble.com.bleandroidframework.ACTION_STATUS_CHANGED")){
                // With this registration onReceive already runs on the main thread, so this
                // refresh runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_deviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Lists the nine actions onReceive tests for; an action missing here never reaches the
     * receiver.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_WRITE");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_READ");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_CONNECTED");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GET_CHARTACTERISTIC");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_STATUS_CHANGED");

        return intentFilter;
    }

    /**
     * Does nothing when no connection timer is pending.
     */
    private void stopConnectTimer(){
        if(m_connectTimer != null){
            m_connectTimer.cancel();
            m_connectTimer =null;
        }
    }
}
