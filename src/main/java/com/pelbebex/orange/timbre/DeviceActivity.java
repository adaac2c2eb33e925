/*
 * Drives a screen that finds two BLE devices whose names contain "Bluetooth", connects to them
 * through the bound BluetoothLeService, and sends framed control commands to every connected
 * device. Scan results pass through mLeScanCallback, which starts one new connection at a time.
 * The service reports back by broadcast, and mGattUpdateReceiver records each ready address in
 * m_addressMap and rescans until two are held. Button handlers build frames made of a fixed 0x55,
 * a byte that differs per request, a length byte, the payload and an 8-bit sum, then write them to
 * every recorded address. Battery and status broadcasts are shown in m_logTextView, the receiver
 * is registered only between onResume and onPause, and onDestroy stops scanning and releases each
 * device.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.ear.ble.bleandroidframework.BluetoothLeService;
import android.ear.ble.bleandroidframework.BtLog;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbebex.ble.blue.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Scans for and connects to BLE ear devices and sends control commands to them.
 * The Activity communicates with {@code BluetoothLeService}, which in turn interacts with the
 * Bluetooth LE API.
 */
public class DeviceActivity extends Activity {
    public final static String EXTRA_DEVICE = "EXTRA_DEVICE";

    private final static int FWUPDATE_ACT_REQ = 1;

    /**
     * Tracks whether mGattUpdateReceiver is registered, so onResume and onPause each register or
     * unregister it only once.
     */
    private boolean mIsReceiving = false;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the write helpers
     * return false while it is null.
     */
    private BluetoothLeService mBluetoothLeService = null;
    private boolean mBleSupported = true;
    /**
     * True only while startLeScan has accepted a scan; the scan button uses it to choose between
     * starting and stopping.
     */
    private boolean mScanning = false;
    private BluetoothAdapter mBtAdapter = null;
    private Button mScanButton = null;
    private static BluetoothManager mBluetoothManager;
    /**
     * Volume sent by the up and down buttons, kept between 0 and m_maxVolume inclusive.
     */
    private int m_currentVolume = 0;
    private int m_maxVolume = 32;
    private Button m_volumeButton1 = null;
    private Button m_volumeButton2 = null;
    private Button m_volumeButton3 = null;
    private Button m_volumeButton4 = null;
    private Button m_moduleButton1 = null;
    private Button m_moduleButton2 = null;
    private Button m_moduleButton3 = null;
    private Button m_moduleButton4 = null;
    private Button m_modulateButton1 = null;
    private Button m_modulateButton2 = null;
    private Button m_modulateButton3 = null;
    /**
     * Set while a connection started from a scan result is pending, so later results are ignored;
     * the receiver clears it on every broadcast it handles.
     */
    private boolean m_isConnect = false;

    private Button m_leftButton = null;
    private Button m_rightButton = null;
    private Button m_batteryReadButton = null;
    private Button m_statusReadButton = null;

    private TextView m_logTextView = null;

    /**
     * Addresses of devices the service has reported ready, stored as both key and value and used
     * as a set; every command is written to each key, and the count decides whether to rescan.
     */
    private Map<String,String> m_addressMap = new HashMap<>();

    /**
     * Holds the delayed rescans, which onDestroy removes.
     */
    private Handler m_handler = new Handler();

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is the service's local binder, so the service object is used in-process;
            // if initialize reports failure the screen closes.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Toast.makeText(getApplicationContext(), "Unable to initialize BluetoothLeService", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // The scan callback may arrive on another thread, so filtering and connecting
                    // are moved onto the main thread, where the receiver also reads and changes
                    // m_addressMap and m_isConnect.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BtLog.LogOut(device.getName()+" rssi = "+rssi+"  address = "+device.getAddress());
                            // A result starts a connection only when its address is not yet
                            // recorded, no connection is pending and its name contains
                            // "Bluetooth"; a device with no name is skipped, and scanning stops
                            // before connecting.
                            if(!m_addressMap.containsKey(device.getAddress()) && m_isConnect == false && device.getName()!= null && device.getName().contains("Bluetooth")){
                                BtLog.LogOut("*****************");
                                m_isConnect = true;
                                scanLeDevice(false);
                                // This already runs on the main thread, so runOnUiThread executes
                                // the connect at once rather than posting it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A false return from connect is shown as an error;
                                        // m_isConnect stays set until the next broadcast clears
                                        // it.
                                        if(!mBluetoothLeService.connect(device.getAddress())){
                                        setError("Connect failed");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            };

    // Handles various events fired by the Service.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_NOTIFY: receive notification data from the device.
    // ACTION_DATA_WRITE: actively initiated write has completed.
    // ACTION_DATA_READ:  actively initiated read operation has completed.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            // A broadcast without a status extra counts as GATT_SUCCESS, so the check after the
            // chain only reports statuses the service sent.
            int status = intent.getIntExtra("android.ble.com.bleandroidframework.EXTRA_STATUS", BluetoothGatt.GATT_SUCCESS);
            if ("android.ble.com.bleandroidframework.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Toast.makeText(getApplication(), "Service discovery failed", Toast.LENGTH_LONG).show();
                    return;
                }
                setStatus("Service discovery complete");
            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY".equals(action)) {
                // Notification
                byte[] value = intent.getByteArrayExtra("android.ble.com.bleandroidframework.EXTRA_DATA");
                String uuid = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_UUID");
                onCharacteristicChanged(uuid, value);
            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_WRITE".equals(action)) {
                // Data written
                String uuid = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_UUID");
                onCharacteristicWrite(uuid, status);
            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_READ".equals(action)) {
                // Data read

                String uuid = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_UUID");
                byte[] value = intent.getByteArrayExtra("android.ble.com.bleandroidframework.EXTRA_DATA");
                onCharacteristicsRead(uuid, value, status);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth adapter state change
                switch (mBtAdapter.getState()) {
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(context, "Bluetooth on", Toast.LENGTH_LONG).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(context, "Bluetooth off", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    default:
                        break;
                }
            } else if ("android.ble.com.bleandroidframework.ACTION_GATT_CONNECTED".equals(action)) {
                // Here a missing status defaults to GATT_FAILURE, so a connected broadcast without
                // one is reported as a failed connection.
                int connectionStatus = intent.getIntExtra("android.ble.com.bleandroidframework.EXTRA_STATUS", BluetoothGatt.GATT_FAILURE);
                if (connectionStatus != BluetoothGatt.GATT_SUCCESS) {
                    setError("Connect failed. Status: " + connectionStatus);
                }

            } else if ("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED".equals(action)) {
                final String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                // The service's per-address connection is closed only for a non-empty address;
                // removing a null or unknown key leaves the map unchanged.
                if(address != null && !address.isEmpty()){
                    mBluetoothLeService.close(address);
               }
                m_addressMap.remove(address);
            } else if ("android.ble.com.bleandroidframework.ACTION_GET_CHARTACTERISTIC".equals(action)) {
                DeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                final String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                if(address != null && !address.isEmpty()){
                    // Re-reporting an address keeps a single entry, so the same device never
                    // counts twice toward the two addresses.
                    m_addressMap.put(address, address);
                }
                // Keep scanning until both ears are connected
                if(m_addressMap.size() != 2){
                    // m_handler is bound to the main looper, so the rescan runs there after
                    // 2000 ms and clears the connect flag first.
                    m_handler.postDelayed(new Runnable(){
                        public void run() {
                            DeviceActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    m_isConnect = false;
                                    scanLeDevice(true);
                                }
                            });
                        }
                    }, 2000);
                }
            }
            // Runs after every action above, including ones that just scheduled a rescan, so the
            // next matching scan result may begin a connection.
            m_isConnect = false;
            // A non-success status is shown as an error and skips the battery and status displays
            // below.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                setError("GATT error code: " + status);
            }else if("android.ble.com.bleandroidframework.BATTERY".equals(action)){
                DeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_logTextView.setText("");
                        // Battery broadcasts carry an int in EXTRA_DATA, shown after a fixed
                        // label; 0 is shown when the extra is absent.
                        m_logTextView.setText("电量："+intent.getIntExtra("android.ble.com.bleandroidframework.EXTRA_DATA", 0));
                    }
                });
            }else if("android.ble.com.bleandroidframework.STATUS".equals(action)){
                DeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        byte [] data = intent.getByteArrayExtra("android.ble.com.bleandroidframework.EXTRA_DATA");
                        // Only a seven-byte status is shown; any other length leaves the text
                        // unchanged. Each byte is appended as a signed decimal, and a code outside
                        // the listed cases adds nothing for that field.
                        if(data.length == 7){
                            m_logTextView.setText("");
                            StringBuffer sb = new StringBuffer();
                            sb.append("电量:");
                            sb.append(data[0]);
                            sb.append(getResources().getString(R.string.tab));
                            // data[1] picks a side label: 1 and 2 each give their own label.
                            if(data[1] == 1){
                                sb.append("左耳");
                                sb.append(getResources().getString(R.string.tab));
                            }else if(data[1] == 2){
                                sb.append("右耳");
                                sb.append(getResources().getString(R.string.tab));
                            }
                            // data[2] values 0 to 3 each give their own label.
                            if(data[2] == 0){
                                sb.append("模式0");
                                sb.append(getResources().getString(R.string.tab));
                            }else if(data[2] == 1){
                                sb.append("模式1");
                                sb.append(getResources().getString(R.string.tab));
                            }else if(data[2] == 2){
                                sb.append("模式2");
                                sb.append(getResources().getString(R.string.tab));
                            }else if(data[2] == 3){
                                sb.append("模式3");
                                sb.append(getResources().getString(R.string.tab));
                            }
                            // data[3] picks one of three labels, each followed by data[4]; for
                            // example data[3] = 1 and data[4] = 20 append the second label then
                            // 20.
                            if(data[3]==0){
                                sb.append("低频");
                                sb.append(data[4]);
                                sb.append(getResources().getString(R.string.tab));
                            }else if(data[3]==1){
                                sb.append("输出");
                                sb.append(data[4]);
                                sb.append(getResources().getString(R.string.tab));
                            }else if(data[3]==2){
                                sb.append("高频");
                                sb.append(data[4]);
                                sb.append(getResources().getString(R.string.tab));
                            }
                            // With data[5] equal to 0, data[6] picks one of two labels; with
                            // data[5] equal to 1, a label is followed by the value of data[6]
                            // itself.
                            if(data[5] ==0){
                                if(data[6] ==0){
                                    sb.append("数字控制-");
                                    sb.append(getResources().getString(R.string.tab));
                                }else if(data[6] ==1){
                                    sb.append("数字控制+");
                                    sb.append(getResources().getString(R.string.tab));
                                }
                            }else if(data[5] ==1){
                                sb.append("模拟控制");
                                sb.append(data[6]);
                                sb.append(getResources().getString(R.string.tab));
                            }
                            m_logTextView.setText(sb.toString());
                        }
                    }
                });

            }
        }
    };

    /**
     * Requests the progress window feature before setContentView, as Android requires, then wires
     * every button and starts the service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // for indeterminate progress
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter means Bluetooth is unavailable; mBleSupported is then cleared and the
        // scan button does nothing.
        mBtAdapter = mBluetoothManager.getAdapter();
        // Is BLE supported on this device?
        if (mBtAdapter == null) {
            Toast.makeText(this, "ble not support", Toast.LENGTH_LONG).show();
            mBleSupported = false;
        }

        mScanButton = (Button) findViewById(R.id.scan_button);
        mScanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mBleSupported) {
                    return;
                }
                // The button toggles scanning according to mScanning.
                if (mScanning) {
                    scanLeDevice(false);
                } else {
                    scanLeDevice(true);
                }
            }
        });

        m_volumeButton1 = (Button)findViewById(R.id.volume_button1);
        m_volumeButton2 = (Button)findViewById(R.id.volume_button2);
        m_volumeButton3 = (Button)findViewById(R.id.volume_button3);
        m_volumeButton4 = (Button)findViewById(R.id.volume_button4);
        // Buttons 1 and 2 send mode 0 with value 1 or 0; buttons 3 and 4 step m_currentVolume by
        // one and send it with mode 1.
        OnClickListener listener = new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(v == m_volumeButton1){
                    writeVolume(0,1);
                }else if(v == m_volumeButton2){
                    writeVolume(0,0);
                }else if(v == m_volumeButton3){
                    m_currentVolume+=1;
                    // Clamped so repeated presses stay in range: at 32, a press makes 33, which is
                    // set back to 32, and 32 is sent again.
                    if(m_currentVolume >= m_maxVolume){
                        m_currentVolume = m_maxVolume;
                    }
                    writeVolume(1,m_currentVolume);
                }else if(v == m_volumeButton4){
                    m_currentVolume-=1;
                    if(m_currentVolume <= 0){
                        m_currentVolume = 0;
                    }
                    writeVolume(1,m_currentVolume);
                }
            }
        };
        m_volumeButton1.setOnClickListener(listener);
        m_volumeButton2.setOnClickListener(listener);
        m_volumeButton3.setOnClickListener(listener);
        m_volumeButton4.setOnClickListener(listener);

        m_moduleButton1 = (Button)findViewById(R.id.module_button1);
        m_moduleButton2 = (Button)findViewById(R.id.module_button2);
        m_moduleButton3 = (Button)findViewById(R.id.module_button3);
        m_moduleButton4 = (Button)findViewById(R.id.module_button4);
        // Each button sends writeModel with its own value, 0 to 3.
        OnClickListener moduleListener = new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(v == m_moduleButton1){
                    writeModel(0);
                }else if(v == m_moduleButton2){
                    writeModel(1);
                }else if(v == m_moduleButton3){
                    writeModel(2);
                }else if(v == m_moduleButton4){
                    writeModel(3);
                }
            }
        };
        m_moduleButton1.setOnClickListener(moduleListener);
        m_moduleButton2.setOnClickListener(moduleListener);
        m_moduleButton3.setOnClickListener(moduleListener);
        m_moduleButton4.setOnClickListener(moduleListener);

        m_modulateButton1 = (Button)findViewById(R.id.modulate_button1);
        m_modulateButton2 = (Button)findViewById(R.id.modulate_button2);
        m_modulateButton3 = (Button)findViewById(R.id.modulate_button3);
        // Each button sends a fixed pair: (0, 0), (1, 50) or (2, 100).
        OnClickListener ListenerModulate = new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(v == m_modulateButton1){
                    writemodulate(0, 0);
                }else if(v == m_modulateButton2){
                    writemodulate(1, 50);
                }else if(v == m_modulateButton3){
                    writemodulate(2, 100);
                }
            }
        };
        m_modulateButton1.setOnClickListener(ListenerModulate);
        m_modulateButton2.setOnClickListener(ListenerModulate);
        m_modulateButton3.setOnClickListener(ListenerModulate);

        // Start service and bind to it
        startBluetoothLeService();

        // Binding was requested just above and completes later; until then writes from these
        // buttons return false.
        m_leftButton = (Button)findViewById(R.id.left_ear);
        m_rightButton = (Button)findViewById(R.id.right_ear);
        m_batteryReadButton = (Button)findViewById(R.id.battery_read);
        m_statusReadButton = (Button)findViewById(R.id.status_read);
        m_leftButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                setEarPosition(1);
            }

        });
        m_rightButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                setEarPosition(2);
            }

        });
        m_batteryReadButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both read buttons call readStatus with a different code byte and an empty
                // payload.
                readStatus(0x24);
            }

        });
        m_statusReadButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                readStatus(0x25);
            }

        });

        m_logTextView = (TextView)findViewById(R.id.log_textView);
    }

    /**
     * Builds a four-byte request with an empty payload: 0x55, the given code, length 0 and the
     * checksum. For readStatus(0x24) the sum is 0x24 + 0 = 0x24, so the frame is 55 24 00 24.
     */
    private void readStatus(int command) {
        byte [] data = new byte[4];
        data[0] = (byte) 0x55;
        data[1] = (byte) command;
        data[2] = (byte) 0;
        int sum = 0;
        // The checksum adds every byte after the first up to the one before it and keeps the low 8
        // bits; each frame builder below uses the same rule.
        for(int index = 1; index < 3; index++){
            sum+=data[index];
        }
        data[3] = (byte) (sum&0xff);
        writeDataWithResponse(data);
    }

    /**
     * Sends one payload byte, the side index from the left or right button. For setEarPosition(1),
     * 0x23 + 1 + 1 = 0x25, giving 55 23 01 01 25.
     */
    private void setEarPosition(int earIndex) {
        byte [] data = new byte[5];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x23;
        data[2] = (byte) 1;
        data[3] = (byte) earIndex;
        int sum = 0;
        for(int index = 1; index < 4; index++){
            sum+=data[index];
        }
        data[4] = (byte) (sum&0xff);
        writeDataWithResponse(data);
    }

    /**
     * Sends a two-byte payload, mode then value. For writeVolume(1, 5), 0x20 + 2 + 1 + 5 = 0x28,
     * so the frame is 55 20 02 01 05 28.
     */
    private void writeVolume(int mode,int value)
    {
        byte [] data = new byte[6];
        data[0] = (byte) 0x55;
        data[1] = 0x20;
        data[2] = (byte) 2;
        data[3] = (byte) mode;
        data[4] = (byte) value;

        int sum = 0;
        for(int index = 1; index < 5; index++){
            sum+=data[index];
        }
        // Java bytes are signed, but masking the int sum keeps only its low 8 bits, so the
        // checksum equals an unsigned sum mod 256.
        data[5] = (byte) (sum&0xff);

        writeDataWithResponse(data);
    }

    /**
     * Sends one payload byte; writeModel(3) sums 0x21 + 1 + 3 = 0x25 for the last byte.
     */
    private void writeModel(int value) {
        byte [] data = new byte[5];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x21;
        data[2] = (byte) 1;
        data[3] = (byte) value;
        int sum = 0;
        for(int index = 1; index < 4; index++){
            sum+=data[index];
        }
        data[4] = (byte) (sum&0xff);
        writeDataWithResponse(data);
    }

    /**
     * Sends two payload bytes; writemodulate(2, 100) sums 0x22 + 2 + 2 + 100 = 138, so the last
     * byte is 0x8A.
     */
    private void writemodulate(int id, int value) {
        byte [] data = new byte[6];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x22;
        data[2] = (byte) 2;
        data[3] = (byte) id;
        data[4] = (byte) value;
        int sum = 0;
        for(int index = 1; index < 5; index++){
            sum+=data[index];
        }
        data[5] = (byte) (sum&0xff);
        writeDataWithResponse(data);
    }

    private boolean writeDataWithNoResponse(byte [] bytes){
        if (mBluetoothLeService != null) {
            // Sends to every recorded address, as writeDataWithResponse does.
            boolean ret = false;
            for (String address : m_addressMap.keySet()) {
                mBluetoothLeService.waitIdle(1000);
                // The write is on the left of || so it runs for every address even after one has
                // succeeded; ret ends true if any write was accepted.
                ret = mBluetoothLeService.writeDataWithNoResponse(bytes,address) || ret;
            }
            return ret;
        }
        return false;
    }

    private boolean writeDataWithResponse(byte [] bytes){
        if (mBluetoothLeService != null) {
            // Every recorded address is written to, each once the service has finished the write
            // before (it runs one GATT operation at a time). The method returns false when the
            // service is unbound, no device is recorded or no write was accepted.
            boolean ret = false;
            for (String address : m_addressMap.keySet()) {
                mBluetoothLeService.waitIdle(1000);
                // As in writeDataWithNoResponse, the call precedes || so no address is skipped
                // once ret is true.
                ret = mBluetoothLeService.writeDataWithResponse(bytes,address) || ret;
            }
            return ret;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running scan and a pending rescan end with the screen.
        scanLeDevice(false);
        // Passing null removes every pending callback, so a queued rescan cannot start after the
        // screen is gone.
        m_handler.removeCallbacksAndMessages(null);
        // Each recorded device is disconnected and then closed before the service is unbound.
        for (String address : m_addressMap.keySet()) {
            mBluetoothLeService.disconnect(address);
            mBluetoothLeService.close(address);
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag keeps the receiver from being registered twice; while the screen is paused,
        // broadcasts from the service are not received.
        if (!mIsReceiving) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            mIsReceiving = true;
        }

    }

    private void startBluetoothLeService() {
        Intent bindIntent = new Intent(this, BluetoothLeService.class);
        // Starting as well as binding keeps the service running after unbindService in onDestroy,
        // until it is stopped.
        startService(bindIntent);
        if (!bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            Toast.makeText(getApplicationContext(), "Bind to BluetoothLeService failed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Starts discovery when BLE is available and shows an error otherwise.
     */
    private void startScan() {
        if (mBleSupported) {
            // Start initial discovery
            scanLeDevice(true);
        } else {
            setError("BLE not supported on this device");
        }
    }
    /**
     * Returns whether a scan is now running: the result of startLeScan when enabling, always false
     * when disabling.
     */
    private boolean scanLeDevice(final boolean enable) {
        if (enable) {
            // Scanning is recorded as started only when startLeScan accepted it.
            mScanning = mBtAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBtAdapter.stopLeScan(mLeScanCallback);
        }

        return mScanning;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mIsReceiving) {
            unregisterReceiver(mGattUpdateReceiver);
            mIsReceiving = false;
        }
    }


    /**
     * Lists every action mGattUpdateReceiver handles, including the adapter state change; a
     * broadcast not listed here never reaches it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_WRITE");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_READ");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_CONNECTED");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GET_CHARTACTERISTIC");
        intentFilter.addAction("android.ble.com.bleandroidframework.BATTERY");
        intentFilter.addAction("android.ble.com.bleandroidframework.STATUS");
        return intentFilter;
    }

    /**
     * Both setError and setStatus show a toast; errors stay on screen longer than status messages.
     */
    private void setError(String errorMessage) {
        Toast.makeText(this,  errorMessage, Toast.LENGTH_LONG).show();
    }

    private void setStatus(String errorMessage) {
        Toast.makeText(this,  errorMessage,  Toast.LENGTH_SHORT).show();
    }

    /**
     * Only passes the result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback fired when a characteristic notification is received
     * @param uuid
     * @param value
     */
    private void onCharacteristicChanged(String uuid, byte [] value) {
        DeviceActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Formats the first length bytes as space-prefixed two-digit lowercase hex; {0x05, 0xAB} with
     * length 2 gives " 05 ab". length must not exceed value.length.
     */
    public String convertByteToHex(byte[] value, int length){
        StringBuffer sb = new StringBuffer();
        String returnString = "";
        for(int i = 0;i < length; i++){
            String valueString = Integer.toHexString(value[i]&0xff);
            // Masking with 0xff makes negative bytes print as 00 to ff, and one-digit results get
            // a leading zero.
            if(valueString.length() != 1){
                returnString = valueString;
            }else{
                returnString = "0"+valueString;
            }
            sb.append(" "+returnString);
        }
        return sb.toString();
    }

    /**
     * Shows a fixed toast on every read broadcast; the uuid, value and status are not used.
     */
    private void onCharacteristicsRead(String uuid, byte [] value, int status) {
        Toast.makeText(getApplicationContext(), "find oad server", Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback reporting the result of a characteristic write operation
     * @param uuid
     * @param status
     */
    private void onCharacteristicWrite(String uuid, int status) {

    }

    private void startOadActivity() {

    }
}
