/*
 * Runs the main control screen for a left and a right BLE device, whose BleData it fetches from
 * the application's m_blueService. onCreate loads stored MAC addresses into the application's left
 * and right maps and wires the buttons and the circular seek bar. On its first resume the activity
 * opens SearchActivity; on later resumes checkStatus refreshes both BleData objects, picks the
 * write mode and enables the matching side buttons. Seek bar releases and the up and down buttons
 * pass values to writeVolume; in BOTH mode the left side is written at once and the right side
 * DELAY_TIME later through m_sendTimer, with m_sendFinish blocking repeat presses until then. A
 * receiver registered between onResume and onPause re-runs checkStatus and scanning on connection
 * broadcasts, and scan hits on remembered addresses go to connectDevice.
 */
package com.pelbebex.orange.timbre;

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
import android.ear.ble.com.dialog.ConnectDialog;
import android.ear.ble.com.until.BlueDatabase;
import android.ear.ble.com.until.Untils;
import android.ear.ble.com.view.CircularSeekBar;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbebex.ble.blue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {

    private TextView m_titleView = null;
    private Button m_searchButton = null;
    private Button m_menuButton = null;
    private Button m_leftButton = null;
    private Button m_bothButton = null;
    private Button m_rightButton = null;
    private CircularSeekBar m_circularSeekBar = null;
    private TextView m_seekBarValue = null;
    private TextView m_seekBarTitle = null;

    private Button m_downButton = null;
    private Button m_exchangeButton = null;
    private Button m_upButton = null;

    /**
     * Latest value from the seek bar or the up and down buttons; the buttons clamp it to
     * 0..m_maxValue before writing it.
     */
    private int m_currentValue = 0;
    /**
     * Progress at the previous seek bar release. It decides the boolean passed to writeVolume:
     * true when the new release is higher. It starts at 0, so a first release above 0 passes true.
     */
    private int m_lastValue = 0;
    //步长
    private int m_offset = 1;
    //最大值
    private int m_maxValue = 15;
    /**
     * Application object shared with the other screens; its m_blueService can be null, and the
     * write paths test it before calling.
     */
    private MyApplication m_myApplication = null;
    private boolean m_serviceStart = false;
    /**
     * Current mode, cycled by the exchange button and overwritten in checkStatus from the
     * connected device's getCurrentModel.
     */
    private Untils.MODEL m_model = Untils.MODEL.MODEL1;
    /**
     * Chooses which side writes target. It is set by the three side buttons and re-derived in
     * checkStatus from which BleData objects exist.
     */
    private Untils.WRITE_MODEL m_writeModel = Untils.WRITE_MODEL.BOTH;
    /**
     * False until the first onResume, which then opens the search screen instead of checking
     * status.
     */
    private boolean m_isFirstStart = false;
    /**
     * Per-side device data, replaced only in checkStatus. A null side disables its button, and the
     * up and down handlers skip it.
     */
    private BleData m_leftBleData = null;
    private BleData m_rightBleData = null;

    private Button m_logButton = null;
    /**
     * Shown while a connection is in progress; dismissed when the characteristic broadcast
     * arrives, on a new connect, or in onDestroy.
     */
    private ConnectDialog m_connectDialog = null;
    /**
     * One-shot 10 s timer whose only effect is a timeout toast; stopConnectTimer cancels it.
     */
    private Timer m_connectTimer = null;

    private BluetoothManager mBluetoothManager;
    /**
     * True after startLeScan succeeded, so that a repeated scanLeDevice(true) call returns early
     * instead of starting a second scan.
     */
    private boolean mScanning = false;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Set from each connected device's GATT address in checkStatus and compared with scan results
     * to reconnect that side.
     */
    private String m_leftAddress = "";
    private String m_rightAddress = "";

    /**
     * Holds the delayed right-side write of a BOTH-mode up or down press; stopTimer cancels it.
     */
    private Timer m_sendTimer = null;
    /**
     * False between the immediate left write and the delayed right write of a BOTH press; BOTH
     * presses are ignored while it is false.
     */
    private boolean m_sendFinish = true;
    /**
     * Gap in milliseconds between the left and right writes in BOTH mode.
     */
    private int DELAY_TIME = 1 * 1000;


    /**
     * Builds the screen. The side-button listeners use m_seekBarTitle, which is assigned further
     * down; this works because clicks arrive only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.home_activity);
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBluetoothManager.getAdapter();
        m_myApplication = (MyApplication) getApplicationContext();
        m_titleView = (TextView) findViewById(R.id.model_title);
        m_searchButton = (Button) findViewById(com.wang.avi.R.id.search_button);
        m_menuButton = (Button) findViewById(R.id.menu_button);
        // Both maps are emptied first, so each creation rebuilds them from the database alone.
        m_myApplication.m_leftMacMap.clear();
        m_myApplication.m_rightMacMap.clear();
        BlueDatabase dbInstance = BlueDatabase.getInstance(getApplicationContext());
        // Record type 0 fills the left map and type 1 fills the right map. Each address is both
        // key and value, and the containsKey check drops duplicate rows.
        List<String> leftMacList = dbInstance.getRecordData(0);
        if (null != leftMacList && leftMacList.size() > 0) {
            for (int i = 0; i < leftMacList.size(); i++) {
                String macAddress = leftMacList.get(i);
                if (!m_myApplication.m_leftMacMap.containsKey(macAddress)) {
                    m_myApplication.m_leftMacMap.put(macAddress, macAddress);
                }
            }
        }
        if (null != leftMacList) {
            leftMacList.clear();
        }
        List<String> rightMacList = dbInstance.getRecordData(1);
        if (null != rightMacList && rightMacList.size() > 0) {
            for (int i = 0; i < rightMacList.size(); i++) {
                String macAddress = rightMacList.get(i);
                if (!m_myApplication.m_rightMacMap.containsKey(macAddress)) {
                    m_myApplication.m_rightMacMap.put(macAddress, macAddress);
                }
            }
        }
        m_menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuIntent = new Intent();
                menuIntent.setClass(HomeActivity.this.getApplicationContext(), MenuActivity.class);
                startActivity(menuIntent);
            }
        });
        m_searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent();
                searchIntent.setClass(HomeActivity.this.getApplicationContext(), SearchActivity.class);
                startActivity(searchIntent);
            }
        });
        m_leftButton = (Button) findViewById(R.id.left_button);
        m_bothButton = (Button) findViewById(R.id.both_button);
        m_rightButton = (Button) findViewById(R.id.right_button);
        // Each side button highlights its own drawable and resets the other two. It then sets the
        // title and write mode, and updateUi loads that side's stored value into the seek bar.
        m_leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_leftButton.setBackgroundResource(R.drawable.button_left_press);
                m_bothButton.setBackgroundResource(R.drawable.both_button);
                m_rightButton.setBackgroundResource(R.drawable.right_button);
                m_seekBarTitle.setText(R.string.left);
                m_writeModel = Untils.WRITE_MODEL.LEFT;
                updateUi(m_writeModel);
            }
        });
        m_bothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_leftButton.setBackgroundResource(R.drawable.left_button);
                m_bothButton.setBackgroundResource(R.drawable.button_both_press);
                m_rightButton.setBackgroundResource(R.drawable.right_button);
                m_seekBarTitle.setText(R.string.both);
                m_writeModel = Untils.WRITE_MODEL.BOTH;
                updateUi(m_writeModel);
            }
        });
        m_rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_leftButton.setBackgroundResource(R.drawable.left_button);
                m_bothButton.setBackgroundResource(R.drawable.both_button);
                m_rightButton.setBackgroundResource(R.drawable.button_right_press);
                m_seekBarTitle.setText(R.string.right);
                m_writeModel = Untils.WRITE_MODEL.RIGHT;
                updateUi(m_writeModel);
            }
        });
        m_circularSeekBar = (CircularSeekBar) findViewById(R.id.circular_sekbar);
        // Progress runs from 0 to 15 in steps of m_offset.
        m_circularSeekBar.setMax(m_maxValue);
        m_seekBarValue = (TextView) findViewById(R.id.seekbar_value);
        m_seekBarTitle = (TextView) findViewById(R.id.seekbar_title);
        m_circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int i, boolean b) {
                BtLog.LogOut("progress = " + m_circularSeekBar.getProgress());
                // Percent is truncated: progress 7 gives 7 / 15 * 100 = 46.67, shown as 46%.
                int v = (int) (((float) i) / ((float) m_maxValue) * 100);
                m_seekBarValue.setText(v + "%");
                m_currentValue = i;
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
                // Only the release sends a value, not each drag step. Example: last release 5,
                // this one 8 passes true; a release at 5 or below passes false. In both branches
                // the progress is then stored in each targeted side whose getControlMethond is 1.
                int progress = circularSeekBar.getProgress();
                if (progress > m_lastValue) {
                    if (m_myApplication.m_blueService != null) {
                        m_myApplication.m_blueService.writeVolume(m_writeModel, progress, true);

                        if (m_writeModel == Untils.WRITE_MODEL.LEFT) {
                            if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                                m_leftBleData.setControlMethondValue(progress);
                            }
                        } else if (m_writeModel == Untils.WRITE_MODEL.RIGHT) {
                            if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                                m_rightBleData.setControlMethondValue(progress);
                            }
                        } else if (m_writeModel == Untils.WRITE_MODEL.BOTH) {
                            if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                                m_leftBleData.setControlMethondValue(progress);
                            }
                            if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                                m_rightBleData.setControlMethondValue(progress);
                            }
                        }
                    }
                } else if (progress <= m_lastValue) {
                    if (m_myApplication.m_blueService != null) {
                        m_myApplication.m_blueService.writeVolume(m_writeModel, progress, false);
                    }
                    if (m_writeModel == Untils.WRITE_MODEL.LEFT) {
                        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                            m_leftBleData.setControlMethondValue(progress);
                        }
                    } else if (m_writeModel == Untils.WRITE_MODEL.RIGHT) {
                        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                            m_rightBleData.setControlMethondValue(progress);
                        }
                    } else if (m_writeModel == Untils.WRITE_MODEL.BOTH) {
                        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                            m_leftBleData.setControlMethondValue(progress);
                        }
                        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                            m_rightBleData.setControlMethondValue(progress);
                        }
                    }
                }
                // Recorded after every release, whether or not the service existed, so the next
                // comparison uses this release.
                m_lastValue = progress;
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }
        });
        m_downButton = (Button) findViewById(R.id.down_button);
        m_exchangeButton = (Button) findViewById(R.id.exchange_button);
        m_upButton = (Button) findViewById(R.id.up_button);
        m_downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when neither side has data.
                if (m_leftBleData != null || m_rightBleData != null) {
                    // Single-side decrease: start from that side's stored value, subtract m_offset
                    // and clamp at 0. Example: 0 becomes -1, is clamped to 0, and 0 is still
                    // written. The seek bar and the stored value change only when
                    // getControlMethond is 1.
                    if (m_leftBleData != null && m_writeModel == Untils.WRITE_MODEL.LEFT) {
                        m_currentValue = m_leftBleData.getControlMethondValue();
                        m_currentValue -= m_offset;
                        if (m_currentValue <= 0) {
                            m_currentValue = 0;
                        }
                        if (m_leftBleData.getControlMethond() == 1) {
                            m_circularSeekBar.setProgress(m_currentValue);
                        }
                        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                            m_leftBleData.setControlMethondValue(m_currentValue);
                        }
                        if (m_myApplication.m_blueService != null) {
                            m_myApplication.m_blueService.writeVolume(m_writeModel, m_currentValue, false);
                        }
                    } else if (m_rightBleData != null && m_writeModel == Untils.WRITE_MODEL.RIGHT) {
                        m_currentValue = m_rightBleData.getControlMethondValue();
                        m_currentValue -= m_offset;
                        if (m_currentValue <= 0) {
                            m_currentValue = 0;
                        }
                        if (m_rightBleData.getControlMethond() == 1) {
                            m_circularSeekBar.setProgress(m_currentValue);
                        }
                        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                            m_rightBleData.setControlMethondValue(m_currentValue);
                        }
                        if (m_myApplication.m_blueService != null) {
                            m_myApplication.m_blueService.writeVolume(m_writeModel, m_currentValue, false);
                        }
                    } else if (m_writeModel == Untils.WRITE_MODEL.BOTH && m_sendFinish) {
                        m_sendFinish = false;
                        m_currentValue = m_leftBleData.getControlMethondValue();
                        m_currentValue -= m_offset;
                        if (m_currentValue <= 0) {
                            m_currentValue = 0;
                        }
                        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                            m_leftBleData.setControlMethondValue(m_currentValue);
                        }
                        if (m_myApplication.m_blueService != null) {
                            m_myApplication.m_blueService.writeVolume(Untils.WRITE_MODEL.LEFT, m_currentValue, false);
                        }
                        // Cancels any earlier pending right write before scheduling the new one.
                        stopTimer();
                        m_sendTimer = new Timer();
                        m_sendTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer callbacks run on the Timer's thread, so the work is posted
                                // to the UI thread, where the views and these fields are touched.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reset before the early return below, so BOTH presses are
                                        // accepted again even when no write follows.
                                        m_sendFinish = true;
                                        // A side that dropped in the meantime is not written.
                                        if (m_leftBleData == null || m_rightBleData == null) {
                                            return;
                                        }
                                        // The right side is stepped from its own stored value, not
                                        // from the left result, so two sides at different levels
                                        // each move by one step.
                                        m_currentValue = m_rightBleData.getControlMethondValue();
                                        m_currentValue -= m_offset;
                                        if (m_currentValue <= 0) {
                                            m_currentValue = 0;
                                        }
                                        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                                            m_rightBleData.setControlMethondValue(m_currentValue);
                                        }
                                        // The seek bar shows the higher of the two sides. Example:
                                        // left stored 6, right now 4, so 6 is shown.
                                        if (m_leftBleData.getControlMethondValue() >= m_currentValue) {
                                            m_currentValue = m_leftBleData.getControlMethondValue();
                                        }
                                        // The shared seek bar moves only when both sides have
                                        // getControlMethond equal to 1.
                                        if (m_rightBleData.getControlMethond() == 1 && m_leftBleData.getControlMethond() == 1) {
                                            m_circularSeekBar.setProgress(m_currentValue);
                                        }
                                        if (m_myApplication.m_blueService != null) {
                                            // Writes the value read back from the right BleData,
                                            // because m_currentValue may now hold the left value.
                                            m_myApplication.m_blueService.writeVolume(Untils.WRITE_MODEL.RIGHT, m_rightBleData.getControlMethondValue(), false);
                                        }
                                    }
                                });

                            }
                        }, DELAY_TIME);

                    }
                }
            }
        });
        // Cycles MODEL1 to MODEL4 and back to MODEL1. The title is read from the "userdata"
        // preferences under p1 to p4, falling back to the string resources, and the mode number
        // from Untils.getModelData goes to the sides chosen by m_writeModel. If m_model matches
        // none of the four, model stays -1 and the title is empty.
        m_exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int model = -1;
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                String title = "";
                if (m_model == Untils.MODEL.MODEL1) {
                    model = 2;
                    title = sharedPreferences.getString("p2", getResources().getString(R.string.rename_model_p2));
                    m_model = Untils.MODEL.MODEL2;
                } else if (m_model == Untils.MODEL.MODEL2) {
                    model = 3;
                    title = sharedPreferences.getString("p3", getResources().getString(R.string.rename_model_p3));
                    m_model = Untils.MODEL.MODEL3;
                } else if (m_model == Untils.MODEL.MODEL3) {
                    model = 4;
                    title = sharedPreferences.getString("p4", getResources().getString(R.string.rename_model_p4));
                    m_model = Untils.MODEL.MODEL4;
                } else if (m_model == Untils.MODEL.MODEL4) {
                    model = 1;
                    title = sharedPreferences.getString("p1", getResources().getString(R.string.rename_model_p1));
                    m_model = Untils.MODEL.MODEL1;
                }
                m_titleView.setText(title);
                byte[] data = Untils.getModelData(model);
                if (m_myApplication.m_blueService != null) {
                    m_myApplication.m_blueService.writeDataWithNoResponse(data, m_writeModel);
                }
            }
        });
        // The start title comes from the resource; renamed titles are read from preferences only
        // when the exchange button is pressed.
        m_titleView.setText(R.string.rename_model_p1);
        // Mirrors the down button but adds m_offset, clamps at m_maxValue and passes true.
        // Example: 15 becomes 16, is clamped to 15, and 15 is written.
        m_upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_leftBleData != null || m_rightBleData != null) {
                    if (m_leftBleData != null && m_writeModel == Untils.WRITE_MODEL.LEFT) {
                        m_currentValue = m_leftBleData.getControlMethondValue();
                        m_currentValue += m_offset;
                        if (m_currentValue >= m_maxValue) {
                            m_currentValue = m_maxValue;
                        }

                        if (m_leftBleData.getControlMethond() == 1) {
                            m_circularSeekBar.setProgress(m_currentValue);
                        }
                        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                            m_leftBleData.setControlMethondValue(m_currentValue);
                        }
                        if (m_myApplication.m_blueService != null) {
                            m_myApplication.m_blueService.writeVolume(m_writeModel, m_currentValue, true);
                        }
                    } else if (m_rightBleData != null && m_writeModel == Untils.WRITE_MODEL.RIGHT) {
                        m_currentValue = m_rightBleData.getControlMethondValue();
                        m_currentValue += m_offset;
                        if (m_currentValue >= m_maxValue) {
                            m_currentValue = m_maxValue;
                        }
                        if (m_rightBleData.getControlMethond() == 1) {
                            m_circularSeekBar.setProgress(m_currentValue);
                        }
                        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                            m_rightBleData.setControlMethondValue(m_currentValue);
                        }
                        if (m_myApplication.m_blueService != null) {
                            m_myApplication.m_blueService.writeVolume(m_writeModel, m_currentValue, true);
                        }
                    } else if (m_writeModel == Untils.WRITE_MODEL.BOTH && m_sendFinish) {
                        m_sendFinish = false;
                        m_currentValue = m_leftBleData.getControlMethondValue();
                        m_currentValue += m_offset;
                        if (m_currentValue >= m_maxValue) {
                            m_currentValue = m_maxValue;
                        }
                        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
                            m_leftBleData.setControlMethondValue(m_currentValue);
                        }
                        if (m_myApplication.m_blueService != null) {
                            // Writes the value read back from the left BleData; it equals
                            // m_currentValue only when getControlMethond is 1 and the store above
                            // ran.
                            m_myApplication.m_blueService.writeVolume(Untils.WRITE_MODEL.LEFT, m_leftBleData.getControlMethondValue(), true);
                        }
                        stopTimer();
                        m_sendTimer = new Timer();
                        m_sendTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_sendFinish = true;
                                        // A side that dropped in the meantime is not written.
                                        if (m_leftBleData == null || m_rightBleData == null) {
                                            return;
                                        }
                                        m_currentValue = m_rightBleData.getControlMethondValue();
                                        m_currentValue += m_offset;
                                        if (m_currentValue >= m_maxValue) {
                                            m_currentValue = m_maxValue;
                                        }
                                        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
                                            m_rightBleData.setControlMethondValue(m_currentValue);
                                        }
                                        if (m_leftBleData.getControlMethondValue() >= m_currentValue) {
                                            m_currentValue = m_leftBleData.getControlMethondValue();
                                        }
                                        if (m_rightBleData.getControlMethond() == 1 && m_leftBleData.getControlMethond() == 1) {
                                            m_circularSeekBar.setProgress(m_currentValue);
                                        }
                                        if (m_myApplication.m_blueService != null) {
                                            m_myApplication.m_blueService.writeVolume(Untils.WRITE_MODEL.RIGHT, m_rightBleData.getControlMethondValue(), true);
                                        }
                                    }
                                });

                            }
                        }, DELAY_TIME);
                    }
                }
            }
        });
        m_logButton = (Button) findViewById(R.id.log_button);
        // The log button stays hidden. Its click empties the service's m_sendData and
        // m_receiverData strings.
        m_logButton.setVisibility(View.INVISIBLE);
        m_logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_myApplication.m_blueService.m_sendData = "";
                m_myApplication.m_blueService.m_receiverData = "";
            }
        });
        // setDefaultStatus reads the progress before the seek bar is reset to 0 and disabled. The
        // seek bar stays disabled until checkStatus on a later resume enables a side.
        m_circularSeekBar.setMax(m_maxValue);
        //初始化状态
        setDefaultStatus();
        setCircularSeekBarEnable(false);
    }

    /**
     * Copies one value into each side whose getControlMethond is 1, leaving the other sides and
     * the seek bar untouched.
     */
    private void syncValue(int values) {
        if (m_leftBleData != null && m_leftBleData.getControlMethond() == 1) {
            m_leftBleData.setControlMethondValue(values);
        }
        if (m_rightBleData != null && m_rightBleData.getControlMethond() == 1) {
            m_rightBleData.setControlMethondValue(values);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with registerReceiver in onResume. Also cancels any pending delayed
        // right-side write and re-opens the BOTH buttons, as that write would have.
        unregisterReceiver(mGattUpdateReceiver);
        stopTimer();
        m_sendFinish = true;
    }

    /**
     * The first resume only opens the search screen. Later resumes refresh the status, ask the
     * adapter to turn Bluetooth on, and start a scan through checkPermissions when the service
     * reports fewer than two devices. The receiver is registered on every resume to pair with
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!m_isFirstStart) {
            m_isFirstStart = !m_isFirstStart;
            Intent searchIntent = new Intent();
            searchIntent.setClass(HomeActivity.this.getApplicationContext(), SearchActivity.class);
            startActivity(searchIntent);
        } else {
            //检查状态
            checkStatus();
            mBtAdapter.enable();
            if (m_myApplication.m_blueService != null) {
                if (m_myApplication.m_blueService.getBleCount() < 2) {
                    checkPermissions();
                }
            }
        }
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onDestroy() {
        // Stops the application's service, closes the connect dialog, cancels the connect timeout
        // and stops any running scan.
        super.onDestroy();
        if (m_myApplication != null) {
            m_myApplication.stopService();
        }
        if (m_connectDialog != null) {
            m_connectDialog.dismiss();
            m_connectDialog = null;
        }
        stopConnectTimer();
        scanLeDevice(false);
    }

    /**
     * Start state: the BOTH button is highlighted, the label shows the current progress as a
     * percent, and m_currentValue is synced to it.
     */
    private void setDefaultStatus() {
        m_bothButton.setBackgroundResource(R.drawable.button_both_press);
        int progress = (int) (((float)m_circularSeekBar.getProgress()) / ((float)m_maxValue) * 100);
        m_seekBarValue.setText(progress + "%");
        m_seekBarTitle.setText(R.string.both);
        m_currentValue = m_circularSeekBar.getProgress();
    }

    /**
     * Refreshes both BleData objects when the service exists and keeps the old ones otherwise. It
     * remembers their addresses for rescans and takes m_model from them, the right side winning
     * when both exist. updateUi runs before the buttons are reset, and the final branch fixes the
     * enabled buttons. Example: only the right side present disables LEFT and BOTH and highlights
     * RIGHT.
     */
    private void checkStatus() {
        if (m_myApplication.m_blueService != null) {
            m_leftBleData = m_myApplication.m_blueService.getBleData(true);
            m_rightBleData = m_myApplication.m_blueService.getBleData(false);
        }
        if (m_leftBleData != null) {
            // Stored so the scan callback can recognise this device and reconnect it after a
            // disconnect.
            m_leftAddress = m_leftBleData.getBluetoothGatt().getDevice().getAddress();
            m_model = m_leftBleData.getCurrentModel();
            m_writeModel = Untils.WRITE_MODEL.LEFT;
        }
        if (m_rightBleData != null) {
            m_rightAddress = m_rightBleData.getBluetoothGatt().getDevice().getAddress();
            m_model = m_rightBleData.getCurrentModel();
            m_writeModel = Untils.WRITE_MODEL.RIGHT;
        }
        if (m_rightBleData != null && m_leftBleData != null) {
            m_writeModel = Untils.WRITE_MODEL.BOTH;
        }
        updateUi(m_writeModel);
        m_bothButton.setBackgroundResource(R.drawable.both_button);
        m_leftButton.setBackgroundResource(R.drawable.left_button);
        m_rightButton.setBackgroundResource(R.drawable.right_button);
        // With no device at all the three side buttons are disabled, while updateUi has already
        // set the seek bar to 100% and enabled it.
        if (m_leftBleData == null && m_rightBleData == null) {
            m_rightButton.setEnabled(false);
            m_leftButton.setEnabled(false);
            m_bothButton.setEnabled(false);
        } else if (m_leftBleData == null && m_rightBleData != null) {
            m_writeModel = Untils.WRITE_MODEL.RIGHT;
            m_leftButton.setEnabled(false);
            m_bothButton.setEnabled(false);
            m_rightButton.setEnabled(true);
            m_rightButton.setBackgroundResource(R.drawable.button_right_press);
            m_seekBarTitle.setText(R.string.right);
        } else if (m_rightBleData == null && m_leftBleData != null) {
            m_writeModel = Untils.WRITE_MODEL.LEFT;
            m_leftButton.setEnabled(true);
            m_bothButton.setEnabled(false);
            m_rightButton.setEnabled(false);
            m_leftButton.setBackgroundResource(R.drawable.button_left_press);
            m_seekBarTitle.setText(R.string.left);
        } else {
            m_writeModel = Untils.WRITE_MODEL.BOTH;
            m_leftButton.setEnabled(true);
            m_bothButton.setEnabled(true);
            m_rightButton.setEnabled(true);
            m_bothButton.setBackgroundResource(R.drawable.button_both_press);
            m_seekBarTitle.setText(R.string.both);
        }
    }

    /**
     * Disabling also resets progress to 0, so a disabled bar never shows an old value.
     */
    private void setCircularSeekBarEnable(boolean enable) {
        if (!enable) {
            m_circularSeekBar.setProgress(0);
        }
        m_circularSeekBar.setEnable(enable);
    }

    /**
     * LEFT and RIGHT show their own side. BOTH shows the side with the higher stored value, and
     * ties go to the left: left 7, right 9 shows the right. With no device the bar is set to the
     * maximum, 100%, and enabled, so m_currentValue becomes 15.
     */
    private void updateUi(Untils.WRITE_MODEL writeModel) {
        if (writeModel == Untils.WRITE_MODEL.LEFT) {
            updateLeftStatus();
        } else if (writeModel == Untils.WRITE_MODEL.RIGHT) {
            updateRightStatus();
        } else if (writeModel == Untils.WRITE_MODEL.BOTH) {
            if (m_leftBleData != null && m_rightBleData != null) {
                if (m_leftBleData.getControlMethondValue() >= m_rightBleData.getControlMethondValue()) {
                    updateLeftStatus();
                } else {
                    updateRightStatus();
                }
            }
        }
        if (m_leftBleData == null && m_rightBleData == null) {
            m_circularSeekBar.setProgress(m_maxValue);
            m_seekBarValue.setText("100%");
            m_currentValue = m_circularSeekBar.getProgress();
            m_circularSeekBar.setEnable(true);
        }
    }

    /**
     * getControlMethond 0 disables the bar, shows 0% and uses circle_color. A value of 1 enables
     * it, loads the stored value and uses circle_progress_color. Any other value leaves the
     * display as it was.
     */
    private void updateLeftStatus() {
        if (m_leftBleData != null) {
            if (m_leftBleData.getControlMethond() == 0) {
                setCircularSeekBarEnable(false);
                m_seekBarValue.setText("0%");
                m_seekBarValue.setTextColor(getResources().getColor(R.color.circle_color));
                m_seekBarTitle.setTextColor(getResources().getColor(R.color.circle_color));
            } else if (m_leftBleData.getControlMethond() == 1) {
                setCircularSeekBarEnable(true);
                m_circularSeekBar.setProgress(m_leftBleData.getControlMethondValue());
                setProgress();
                m_seekBarValue.setTextColor(getResources().getColor(R.color.circle_progress_color));
                m_seekBarTitle.setTextColor(getResources().getColor(R.color.circle_progress_color));
            }
        }
    }

    /**
     * Same as updateLeftStatus, but reads the right BleData.
     */
    private void updateRightStatus() {
        if (m_rightBleData != null) {
            if (m_rightBleData.getControlMethond() == 0) {
                setCircularSeekBarEnable(false);
                m_seekBarValue.setText("0%");
                m_seekBarValue.setTextColor(getResources().getColor(R.color.circle_color));
                m_seekBarTitle.setTextColor(getResources().getColor(R.color.circle_color));
            } else if (m_rightBleData.getControlMethond() == 1) {
                setCircularSeekBarEnable(true);
                m_circularSeekBar.setProgress(m_rightBleData.getControlMethondValue());
                setProgress();
                m_seekBarValue.setTextColor(getResources().getColor(R.color.circle_progress_color));
                m_seekBarTitle.setTextColor(getResources().getColor(R.color.circle_progress_color));
            }
        }
    }

    /**
     * Same truncating percent as the seek bar listener: progress 15 gives 100%. It also syncs
     * m_currentValue to the bar.
     */
    private void setProgress() {
        int progress = (int) (((float)m_circularSeekBar.getProgress()) / ((float)m_maxValue) * 100);
        m_seekBarValue.setText(progress + "%");
        m_currentValue = m_circularSeekBar.getProgress();
    }

    /**
     * Nine actions are registered; the receiver acts on three of them, disconnect, characteristic
     * and status change, and ignores the rest.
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
     * Registered without a handler, so onReceive runs on the main thread and can touch views
     * directly.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.ble.com.bleandroidframework.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY".equals(action)) {

            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_WRITE".equals(action)) {

            } else if ("android.ble.com.bleandroidframework.ACTION_DATA_READ".equals(action)) {

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

            } else if ("android.ble.com.bleandroidframework.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED".equals(action)) {
                // After a disconnect, scanning restarts when permission is granted, so the
                // remembered address can reconnect; checkStatus then disables the lost side.
                checkPermissions();
                checkStatus();
            } else if ("android.ble.com.bleandroidframework.ACTION_GET_CHARTACTERISTIC".equals(action)) {
                // The characteristic broadcast marks the end of connecting: the dialog and the
                // timeout timer are both cleared.
                if (m_connectDialog != null) {
                    m_connectDialog.dismiss();
                    m_connectDialog = null;
                }
                // Identifies the device that gets the status request.
                final String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
                stopConnectTimer();
                // The 1 s sleep and the status write run on their own thread, so the thread
                // delivering this broadcast is not held. checkStatus is then posted to the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (m_myApplication.m_blueService != null) {
                                byte[] data = Untils.getStatusData();
                                m_myApplication.m_blueService.writeDataWithNoResponse(data, address);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkStatus();
                            }
                        });
                    }
                }).start();
                // Keeps scanning while fewer than two devices are connected, so the other side can
                // still be found.
                if (m_myApplication.m_blueService != null) {
                    if (m_myApplication.m_blueService.getBleCount() < 2) {
                        checkPermissions();
                    }
                }
            } else if (intent.getAction().equals("android.ble.com.bleandroidframework.ACTION_STATUS_CHANGED")) {
                checkStatus();
            }
        }
    };

    /**
     * Stops scanning before connecting, replaces any open dialog and restarts the timeout. The
     * timer only shows a toast; it neither dismisses the dialog nor cancels the connection
     * attempt.
     */
    private void connectDevice(String macAddress) {
        scanLeDevice(false);
        m_myApplication.m_blueService.connect(macAddress);
        if (m_connectDialog != null) {
            m_connectDialog.dismiss();
            m_connectDialog = null;
        }
        m_connectDialog = new ConnectDialog(HomeActivity.this, R.style.CustomDialog);
        m_connectDialog.show();
        stopConnectTimer();
        m_connectTimer = new Timer();
        m_connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.connect_timeout, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, 10 * 1000);
    }

    private void stopConnectTimer() {
        if (m_connectTimer != null) {
            m_connectTimer.cancel();
            m_connectTimer = null;
        }
    }

    /**
     * Scan results are posted to the UI thread. A device matching the remembered left address is
     * checked first, then one matching the right address, and a match sets that address in the
     * service and connects it.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BtLog.LogOut(device.getName() + " rssi = " + rssi + "  address = " + device.getAddress());
                    if (m_leftAddress.equals(device.getAddress())) {
                        m_myApplication.m_blueService.setLeftAddress(m_leftAddress);
                        connectDevice(m_leftAddress);
                    } else if (m_rightAddress.equals(device.getAddress())) {
                        m_myApplication.m_blueService.setRightAddress(m_rightAddress);
                        connectDevice(m_rightAddress);
                    }
                }
            });
        }
    };

    /**
     * Returns whether a scan is running. Stopping always clears the flag, even if no scan had been
     * started.
     */
    private boolean scanLeDevice(final boolean enable) {
        if (enable) {
            if (mScanning) {
                return mScanning;
            }
            mScanning = mBtAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBtAdapter.stopLeScan(mLeScanCallback);
        }
        return mScanning;
    }

    /**
     * Cancels the pending right-side write, if any. Callers set m_sendFinish themselves.
     */
    private void stopTimer() {
        if (m_sendTimer != null) {
            m_sendTimer.cancel();
            m_sendTimer = null;
        }
    }

    /**
     * Fine location is checked here before BLE scanning. When it is granted, a scan starts only if
     * the service exists; otherwise the permission is requested with code 12, and the scan waits
     * for a later call.
     */
    private void checkPermissions() {
        String[] neededPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionList = new ArrayList<>();
        for (String permission : neededPermissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                if (m_myApplication.m_blueService != null) {
                    scanLeDevice(true);
                }
            } else {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            final int MY_PERMISSIONS_REQUEST_CODE = 12;
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CODE);
        }
    }

}
