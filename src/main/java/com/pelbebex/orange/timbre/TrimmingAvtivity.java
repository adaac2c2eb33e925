/*
 * Adjusts four per-ear values (low frequency, high frequency, output and compression) in steps of
 * one, clamped to 0..m_max, and sends each change through
 * m_myApplication.m_blueService.writeTrimming with an index of 0 to 3. The adjustment rows stay
 * hidden until six digits are keyed on an on-screen keypad; checkPassword then swaps the keypad
 * for the main layout. The user picks the LEFT, RIGHT or BOTH ear mode, and the up/down listeners,
 * checkStatus and the setProgress methods read the shared m_writeModel and the two BleData
 * objects. In BOTH mode the left ear is written at once and the right ear DELAY_TIME later on a
 * Timer. m_sendFinish blocks further BOTH presses until that delayed write has run.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.bleandroidframework.BtLog;
import android.ear.ble.com.until.Untils.MODEL;
import android.ear.ble.com.until.Untils.WRITE_MODEL;
import android.ear.ble.com.until.ViewHolder;
import android.ear.ble.com.view.ProgressView;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微调界面
 */

public class TrimmingAvtivity extends Activity {
	/**
	 * Holds the adjustment rows. checkPassword makes it visible once six digits are keyed. It is
	 * looked up in onCreate only after the init methods have run.
	 */
	private LinearLayout m_mainLayout = null;
	private RelativeLayout m_pwdLayout = null;
	private Button m_backButton = null;
	private Button m_leftButton = null;
	private Button m_bothButton = null;
	private Button m_rightButton = null;
	/**
	 * Digits keyed so far. The keypad listener keeps its length between 0 and 6, and that length
	 * decides how many of the six dots are shown.
	 */
	private StringBuffer m_passwordBuffer = new StringBuffer();
	/**
	 * Six dot images in keypad order. Dot i is visible when at least i+1 digits are in
	 * m_passwordBuffer.
	 */
	private List<ImageView> m_imageViewList = new ArrayList<ImageView>();

	private Button m_key0Button = null;
	private Button m_key1Button = null;
	private Button m_key2Button = null;
	private Button m_key3Button = null;
	private Button m_key4Button = null;
	private Button m_key5Button = null;
	private Button m_key6Button = null;
	private Button m_key7Button = null;
	private Button m_key8Button = null;
	private Button m_key9Button = null;
	private Button m_keyDeleteButton = null;
	/**
	 * Only looked up and hidden. Unlike the other keys, it is given no click listener.
	 */
	private Button m_keyEmptyButton = null;
	private MyApplication m_myApplication = null;
	/**
	 * Upper clamp for every step and the divisor for progress fractions. A stored value of 3 draws
	 * as 3/4 = 0.75, and an up press at 4 stays at 4.
	 */
	private int m_max = 4;
	/**
	 * Selects which ear the up/down buttons act on. onResume and checkStatus overwrite it based on
	 * which BleData objects are present.
	 */
	private WRITE_MODEL m_writeModel = WRITE_MODEL.BOTH;
	/**
	 * One holder per adjustable row: one is low frequency, two high frequency, three output, four
	 * compression. Each holds its own up/down buttons, left/right progress views and texts.
	 */
	private ViewHolder m_viewHolderOne = null;
	private ViewHolder m_viewHolderTwo = null;
	private ViewHolder m_viewHolderThree = null;
	private ViewHolder m_viewHolderFour = null;
	/**
	 * Fetched once in onCreate and null when m_blueService was null then. Every step path checks
	 * them for null before reading or writing.
	 */
	private BleData m_leftBleData = null;
	private BleData m_rightBleData = null;
	/**
	 * At most one pending delayed right-ear write. It is replaced through stopTimer before each
	 * new schedule.
	 */
	private Timer m_timer = null;
	/**
	 * Set false when a BOTH-mode step sends its left write. The delayed task and onPause set it
	 * back to true; while it is false, further BOTH presses are ignored.
	 */
	private boolean m_sendFinish = true;
	/**
	 * Milliseconds between the left and the right write of one BOTH-mode step.
	 */
	private int DELAY_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are wired before any data is read. The four holders must exist before onResume
		// calls updateUi, which touches all of them.
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trimming_avtivity);
		m_myApplication = (MyApplication) getApplicationContext();
		m_backButton = (Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_leftButton = (Button) findViewById(R.id.left_button);
		m_bothButton = (Button) findViewById(R.id.both_button);
		m_rightButton = (Button) findViewById(R.id.right_button);
		// Each ear button highlights itself, resets the other two backgrounds, switches
		// m_writeModel and redraws. checkStatus then resets all three backgrounds and
		// re-highlights them by m_writeModel, so the final look comes from there.
		m_leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_leftButton.setBackgroundResource(R.drawable.button_left_press);
				m_bothButton.setBackgroundResource(R.drawable.both_button);
				m_rightButton.setBackgroundResource(R.drawable.right_button);
				m_writeModel = WRITE_MODEL.LEFT;
				updateUi();
			}
		});
		m_bothButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_leftButton.setBackgroundResource(R.drawable.left_button);
				m_bothButton.setBackgroundResource(R.drawable.button_both_press);
				m_rightButton.setBackgroundResource(R.drawable.right_button);
				m_writeModel = WRITE_MODEL.BOTH;
				updateUi();
			}
		});
		m_rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_leftButton.setBackgroundResource(R.drawable.left_button);
				m_bothButton.setBackgroundResource(R.drawable.both_button);
				m_rightButton.setBackgroundResource(R.drawable.button_right_press);
				m_writeModel = WRITE_MODEL.RIGHT;
				updateUi();
			}
		});
		// Starts with BOTH highlighted to match the default m_writeModel. onResume may change this
		// right away.
		m_bothButton.setBackgroundResource(R.drawable.button_both_press);
		initLayoutOne();
		initLayoutTwo();
		initLayoutThree();
		initLayoutFour();
		initPwdLayout();
		// Found after initPwdLayout. This works because only checkPassword uses them, and it runs
		// from a keypad click.
		m_mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		m_pwdLayout = (RelativeLayout) findViewById(R.id.pwd_layout);
		// getBleData(true) is stored as the left ear's data and getBleData(false) as the right's.
		// With no service both stay null, and checkStatus later disables all three ear buttons.
		if(m_myApplication.m_blueService != null){
			m_leftBleData = m_myApplication.m_blueService.getBleData(true);
			m_rightBleData = m_myApplication.m_blueService.getBleData(false);
		}
		// Clears all four rows to zero for both ears. onResume then draws the real values through
		// updateUi.
		m_viewHolderOne.setProgress(0, WRITE_MODEL.BOTH);
		m_viewHolderTwo.setProgress(0, WRITE_MODEL.BOTH);
		m_viewHolderThree.setProgress(0, WRITE_MODEL.BOTH);
		m_viewHolderFour.setProgress(0, WRITE_MODEL.BOTH);
	}
	
	@Override
	protected void onPause() {
		// Cancels any pending delayed right-ear write when the screen leaves the foreground.
		super.onPause();
		stopTimer();
		// the cancelled right-ear write would have re-opened the both-ears buttons
		m_sendFinish = true;
	}
	
	/**
	 * Timer.cancel also ends the timer's thread, and a cancelled Timer cannot schedule again. That
	 * is why callers create a new Timer after this.
	 */
	private void stopTimer(){
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
	}

	/**
	 * Redraws row visibility, progress bars and ear buttons for the current m_writeModel and data.
	 */
	private void updateUi() {
		checkStatus();
		
	}

	/**
	 * Binds row one and gives its up and down buttons one shared listener. The listener steps the
	 * low-frequency value of the selected ear or ears and sends it with writeTrimming index 0.
	 */
	private void initLayoutOne() {
		m_viewHolderOne = new ViewHolder();
		m_viewHolderOne.m_relativeLayout = (RelativeLayout) findViewById(R.id.trimming_layout_one);
		m_viewHolderOne.m_upButton = (Button) findViewById(R.id.trimming_up_one);
		m_viewHolderOne.m_downButton = (Button) findViewById(R.id.trimming_down_one);
		m_viewHolderOne.m_leftProgressView = (ProgressView) findViewById(R.id.progress_one_left);
		m_viewHolderOne.m_rightProgressView = (ProgressView) findViewById(R.id.progress_one_right);
		m_viewHolderOne.m_leftTextView = (TextView) findViewById(R.id.progress_text_one_left);
		m_viewHolderOne.m_rightTextView = (TextView) findViewById(R.id.progress_text_one_right);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Down: lower by one, clamped at 0. A press at 0 computes -1, clamps back to 0 and
				// still sends 0 again.
				if(v == m_viewHolderOne.m_downButton) {// 低频
					if(m_writeModel == WRITE_MODEL.LEFT){
						// When this ear has no data the press does nothing: no change, no redraw,
						// no write.
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getLowFrequency() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_leftBleData.setLowFrequency(tempValue);
							// Row one redraws inside each branch, whereas rows two to four redraw
							// at the end of onClick.
							setProgressOne();
							// The local value is stored even when the service is gone; only the
							// write is skipped.
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT,0, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getLowFrequency() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_rightBleData.setLowFrequency(tempValue);
							setProgressOne();
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 0, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						// Ignores the press while an earlier BOTH step is still waiting for its
						// right-ear write.
						if(m_sendFinish){
							m_sendFinish = false;
							// The left ear is written at once. Each ear steps from its own stored
							// value, so left 2 and right 3 become 1 now and 2 a second later.
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getLowFrequency() - 1;
								if(tempValue <= 0){
									tempValue = 0;
								}
								m_leftBleData.setLowFrequency(tempValue);
								setProgressOne();
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 0, tempValue);
								}
							}
							// Cancels any earlier Timer first. A cancelled Timer cannot be reused,
							// so a fresh one is made for each step.
							stopTimer();
							m_timer = new Timer();
							// After DELAY_TIME (1000 ms) the right ear gets its step, so the two
							// writes go out about one second apart.
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									// The Timer runs the task on its own thread. runOnUiThread
									// moves the view updates and field writes back to the main
									// thread, where the click listeners also run.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// The right value is read when the task runs, not when
											// the button was pressed. A change made to the right
											// ear in the meantime, for example in RIGHT mode, is
											// therefore included.
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getLowFrequency() - 1;
												if(tempValue <= 0){
													tempValue = 0;
												}
												m_rightBleData.setLowFrequency(tempValue);
												setProgressOne();
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 0, tempValue);
												}
												m_sendFinish = true;
											}
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				} else if (v == m_viewHolderOne.m_upButton) {// 低频
					// Up: raise by one, clamped at m_max. At 4 the sum 5 clamps back to 4, and 4
					// is written again.
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getLowFrequency() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_leftBleData.setLowFrequency(tempValue);
							setProgressOne();
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 0, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getLowFrequency() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_rightBleData.setLowFrequency(tempValue);
							setProgressOne();
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 0, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						// Same left-now, right-later sequence as the down path, gated by
						// m_sendFinish.
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getLowFrequency() + 1;
								if(tempValue >= m_max){
									tempValue = m_max;
								}
								m_leftBleData.setLowFrequency(tempValue);
								setProgressOne();
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 0, tempValue);
								}
							}
							stopTimer();
							m_timer = new Timer();
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getLowFrequency() + 1;
												if(tempValue >= m_max){
													tempValue = m_max;
												}
												m_rightBleData.setLowFrequency(tempValue);
												setProgressOne();
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT,0,tempValue);
												}
											}
											// Set outside the right-data check, so BOTH presses
											// are accepted again even when there is no right ear.
											m_sendFinish = true;
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				}
			}
		};
		// One listener serves both buttons and tells them apart by comparing v with the holder's
		// buttons.
		m_viewHolderOne.m_upButton.setOnClickListener(listener);
		m_viewHolderOne.m_downButton.setOnClickListener(listener);
	}
	
	/**
	 * Same pattern as row one, applied to the high-frequency value with writeTrimming index 1.
	 */
	private void initLayoutTwo() {
		m_viewHolderTwo = new ViewHolder();
		m_viewHolderTwo.m_relativeLayout = (RelativeLayout) findViewById(R.id.trimming_layout_two);
		m_viewHolderTwo.m_upButton = (Button) findViewById(R.id.trimming_up_two);
		m_viewHolderTwo.m_downButton = (Button) findViewById(R.id.trimming_down_two);
		m_viewHolderTwo.m_leftProgressView = (ProgressView) findViewById(R.id.progress_two_left);
		m_viewHolderTwo.m_rightProgressView = (ProgressView) findViewById(R.id.progress_two_right);
		m_viewHolderTwo.m_leftTextView = (TextView) findViewById(R.id.progress_text_two_left);
		m_viewHolderTwo.m_rightTextView = (TextView) findViewById(R.id.progress_text_two_right);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In LEFT and RIGHT mode the change is stored and sent at once, with no delay and
				// no m_sendFinish gate.
				if(v == m_viewHolderTwo.m_downButton) {// 高频
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getHightFrequency() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_leftBleData.setHightFrequency(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 1, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getHightFrequency() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_rightBleData.setHightFrequency(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 1, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						// A second BOTH press within the one-second window is dropped, but
						// setProgressTwo at the end of onClick still redraws.
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getHightFrequency() - 1;
								if(tempValue <= 0){
									tempValue = 0;
								}
								m_leftBleData.setHightFrequency(tempValue);
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 1, tempValue);
								}
							}
							// A fresh Timer per step, since the old one is cancelled and cannot
							// schedule again.
							stopTimer();
							m_timer = new Timer();
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									// Back on the main thread before touching m_rightBleData, the
									// row views and m_sendFinish.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getHightFrequency() - 1;
												if(tempValue <= 0){
													tempValue = 0;
												}
												m_rightBleData.setHightFrequency(tempValue);
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 1, tempValue);
												}
											}
											// Redraws after the right step, so the right bar moves
											// about a second after the left one.
											setProgressTwo();
											m_sendFinish = true;
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				} else if (v == m_viewHolderTwo.m_upButton) {// 高频
					// Up press: +1 clamped at m_max, then written with index 1.
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getHightFrequency() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_leftBleData.setHightFrequency(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 1, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getHightFrequency() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_rightBleData.setHightFrequency(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 1, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getHightFrequency() + 1;
								if(tempValue >= m_max){
									tempValue = m_max;
								}
								m_leftBleData.setHightFrequency(tempValue);
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 1, tempValue);
								}
							}
							stopTimer();
							m_timer = new Timer();
							// Delayed right-ear half of a BOTH up press, run DELAY_TIME after the
							// left write.
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getHightFrequency() + 1;
												if(tempValue >= m_max){
													tempValue = m_max;
												}
												m_rightBleData.setHightFrequency(tempValue);
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 1, tempValue);
												}
											}
											m_sendFinish = true;
											setProgressTwo();
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				}
				// Runs on every click, including ignored BOTH presses. In BOTH mode the left bar
				// therefore moves at once, while the right bar waits for the delayed task.
				setProgressTwo();
			}
		};
		m_viewHolderTwo.m_upButton.setOnClickListener(listener);
		m_viewHolderTwo.m_downButton.setOnClickListener(listener);
	}

	/**
	 * Same pattern for the output value, sent with writeTrimming index 2 and redrawn through
	 * setProgressThree.
	 */
	private void initLayoutThree() {
		m_viewHolderThree = new ViewHolder();
		m_viewHolderThree.m_relativeLayout = (RelativeLayout) findViewById(R.id.trimming_layout_three);
		m_viewHolderThree.m_upButton = (Button) findViewById(R.id.trimming_up_three);
		m_viewHolderThree.m_downButton = (Button) findViewById(R.id.trimming_down_three);
		m_viewHolderThree.m_leftProgressView = (ProgressView) findViewById(R.id.progress_three_left);
		m_viewHolderThree.m_rightProgressView = (ProgressView) findViewById(R.id.progress_three_right);
		m_viewHolderThree.m_leftTextView = (TextView) findViewById(R.id.progress_text_three_left);
		m_viewHolderThree.m_rightTextView = (TextView) findViewById(R.id.progress_text_three_right);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Down steps clamp at 0, as in the other rows.
				if(v == m_viewHolderThree.m_downButton) {// 输出
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getOutPut() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_leftBleData.setOutPut(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 2, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getOutPut() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_rightBleData.setOutPut(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 2, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						// The BOTH gate is shared by all four rows, so a pending step in any row
						// blocks BOTH presses here too.
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getOutPut() - 1;
								if(tempValue <= 0){
									tempValue = 0;
								}
								m_leftBleData.setOutPut(tempValue);
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 2, tempValue);
								}
							}
							stopTimer();
							m_timer = new Timer();
							// Schedules the right-ear output step one DELAY_TIME after the left
							// one.
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getOutPut() - 1;
												if(tempValue <= 0){
													tempValue = 0;
												}
												m_rightBleData.setOutPut(tempValue);
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 2, tempValue);
												}
											}
											setProgressThree();
											m_sendFinish = true;
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				} else if (v == m_viewHolderThree.m_upButton) {
					// Up steps clamp at m_max. A stored 4 resends 4.
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getOutPut() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_leftBleData.setOutPut(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 2, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getOutPut() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_rightBleData.setOutPut(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 2, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getOutPut() + 1;
								if(tempValue >= m_max){
									tempValue = m_max;
								}
								m_leftBleData.setOutPut(tempValue);
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 2, tempValue);
								}
							}
							stopTimer();
							m_timer = new Timer();
							// Delayed right-ear half of a BOTH output increase.
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getOutPut() + 1;
												if(tempValue >= m_max){
													tempValue = m_max;
												}
												m_rightBleData.setOutPut(tempValue);
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 2, tempValue);
												}
											}
											m_sendFinish = true;
											setProgressThree();
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				}
				// Redraws row three on every click, whichever branch ran.
				setProgressThree();
			}
		};
		m_viewHolderThree.m_upButton.setOnClickListener(listener);
		m_viewHolderThree.m_downButton.setOnClickListener(listener);
	}

	/**
	 * Same pattern for the compression value, sent with writeTrimming index 3 and redrawn through
	 * setProgressFour.
	 */
	private void initLayoutFour() {
		m_viewHolderFour = new ViewHolder();
		m_viewHolderFour.m_relativeLayout = (RelativeLayout) findViewById(R.id.trimming_layout_four);
		m_viewHolderFour.m_upButton = (Button) findViewById(R.id.trimming_up_four);
		m_viewHolderFour.m_downButton = (Button) findViewById(R.id.trimming_down_four);
		m_viewHolderFour.m_leftProgressView = (ProgressView) findViewById(R.id.progress_four_left);
		m_viewHolderFour.m_rightProgressView = (ProgressView) findViewById(R.id.progress_four_right);
		m_viewHolderFour.m_leftTextView = (TextView) findViewById(R.id.progress_text_four_left);
		m_viewHolderFour.m_rightTextView = (TextView) findViewById(R.id.progress_text_four_right);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Down press: -1 clamped at 0, written with index 3.
				if(v == m_viewHolderFour.m_downButton) {// 压缩
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getTheCompression() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_leftBleData.setTheCompression(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 3, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getTheCompression() - 1;
							if(tempValue <= 0){
								tempValue = 0;
							}
							m_rightBleData.setTheCompression(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 3, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						// m_sendFinish is shared with the other rows, so only one BOTH step can be
						// pending across the whole screen.
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getTheCompression() - 1;
								if(tempValue <= 0){
									tempValue = 0;
								}
								m_leftBleData.setTheCompression(tempValue);
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 3, tempValue);
								}
							}
							stopTimer();
							m_timer = new Timer();
							// Right-ear half of a BOTH compression decrease, run after DELAY_TIME
							// on the main thread.
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getTheCompression() - 1;
												if(tempValue <= 0){
													tempValue = 0;
												}
												m_rightBleData.setTheCompression(tempValue);
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 3, tempValue);
												}
											}
											m_sendFinish = true;
											setProgressFour();
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				} else if (v == m_viewHolderFour.m_upButton) {
					// Up press: +1 clamped at m_max, written with index 3.
					if(m_writeModel == WRITE_MODEL.LEFT){
						if(m_leftBleData != null){
							int tempValue = m_leftBleData.getTheCompression() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_leftBleData.setTheCompression(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 3, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.RIGHT){
						if(m_rightBleData != null){
							int tempValue = m_rightBleData.getTheCompression() + 1;
							if(tempValue >= m_max){
								tempValue = m_max;
							}
							m_rightBleData.setTheCompression(tempValue);
							if(m_myApplication.m_blueService != null ){
								m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 3, tempValue);
							}
						}
					}else if(m_writeModel == WRITE_MODEL.BOTH){
						if(m_sendFinish){
							m_sendFinish = false;
							if(m_leftBleData != null){
								int tempValue = m_leftBleData.getTheCompression() + 1;
								if(tempValue >= m_max){
									tempValue = m_max;
								}
								m_leftBleData.setTheCompression(tempValue);
								if(m_myApplication.m_blueService != null ){
									m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.LEFT, 3, tempValue);
								}
							}
							stopTimer();
							m_timer = new Timer();
							// Right-ear half of a BOTH compression increase.
							m_timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(m_rightBleData != null){
												int tempValue = m_rightBleData.getTheCompression() + 1;
												if(tempValue >= m_max){
													tempValue = m_max;
												}
												m_rightBleData.setTheCompression(tempValue);
												if(m_myApplication.m_blueService != null ){
													m_myApplication.m_blueService.writeTrimming(WRITE_MODEL.RIGHT, 3, tempValue);
												}
											}
											m_sendFinish = true;
											setProgressFour();
										}
									});
								}
							}, DELAY_TIME);
						}
					}
				}
				// Redraws row four after any click; in BOTH mode this shows the left change before
				// the right one arrives.
				setProgressFour();
			}
		};
		m_viewHolderFour.m_upButton.setOnClickListener(listener);
		m_viewHolderFour.m_downButton.setOnClickListener(listener);
	}

	/**
	 * Builds the keypad. One listener appends the pressed digit or removes the last one, then
	 * shows one dot per digit and calls checkPassword when the sixth digit arrives.
	 */
	private void initPwdLayout() {
		// Order matters here: the dot list index is matched to the digit count.
		m_imageViewList.add((ImageView) findViewById(R.id.point_one));
		m_imageViewList.add((ImageView) findViewById(R.id.point_two));
		m_imageViewList.add((ImageView) findViewById(R.id.point_three));
		m_imageViewList.add((ImageView) findViewById(R.id.point_four));
		m_imageViewList.add((ImageView) findViewById(R.id.point_five));
		m_imageViewList.add((ImageView) findViewById(R.id.point_six));
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == m_key0Button) {// 0
					// With six digits already entered, the press is dropped and the method returns
					// before the dots are redrawn.
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("0");
					}
				} else if (v == m_key1Button) {// 1
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("1");
					}
				} else if (v == m_key2Button) {// 2
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("2");
					}
				} else if (v == m_key3Button) {// 3
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("3");
					}
				} else if (v == m_key4Button) {// 4
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("4");
					}
				} else if (v == m_key5Button) {// 5
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("5");
					}
				} else if (v == m_key6Button) {// 6
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("6");
					}
				} else if (v == m_key7Button) {// 7
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("7");
					}
				} else if (v == m_key8Button) {// 8
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("8");
					}
				} else if (v == m_key9Button) {// 9
					if(m_passwordBuffer.length() >= 6){
						return;
					}else{
						m_passwordBuffer.append("9");
					}
				} else if (v == m_keyDeleteButton) {// delete
					// Delete on an empty buffer does nothing and falls through to the redraw.
					if(m_passwordBuffer.length() > 0){
						// delete(len-1, len) removes just the last character, so "123" becomes
						// "12".
						m_passwordBuffer.delete(m_passwordBuffer.length() - 1, m_passwordBuffer.length());
					}
				}
				
				// Shows dots 0..len-1 and hides len..5. With 4 digits, dots one to four show and
				// five and six hide.
				for (int i = 0; i < m_passwordBuffer.length(); i++) {
					m_imageViewList.get(i).setVisibility(View.VISIBLE);
				}
				for (int i = m_passwordBuffer.length(); i < 6; i++) {
					m_imageViewList.get(i).setVisibility(View.INVISIBLE);
				}
				// Reached with exactly six digits only when the last press added the sixth, since
				// presses at six return early. After a delete and a new digit it runs again.
				if (m_passwordBuffer.length() == 6) {
					checkPassword();
				}
			}
		};
		// The buttons are assigned after the listener is built. The listener reads the fields at
		// click time, so its comparisons still match.
		m_key0Button = (Button) findViewById(R.id.key_0);
		m_key0Button.setOnClickListener(listener);
		m_key1Button = (Button) findViewById(R.id.key_1);
		m_key1Button.setOnClickListener(listener);
		m_key2Button = (Button) findViewById(R.id.key_2);
		m_key2Button.setOnClickListener(listener);
		m_key3Button = (Button) findViewById(R.id.key_3);
		m_key3Button.setOnClickListener(listener);
		m_key4Button = (Button) findViewById(R.id.key_4);
		m_key4Button.setOnClickListener(listener);
		m_key5Button = (Button) findViewById(R.id.key_5);
		m_key5Button.setOnClickListener(listener);
		m_key6Button = (Button) findViewById(R.id.key_6);
		m_key6Button.setOnClickListener(listener);
		m_key7Button = (Button) findViewById(R.id.key_7);
		m_key7Button.setOnClickListener(listener);
		m_key8Button = (Button) findViewById(R.id.key_8);
		m_key8Button.setOnClickListener(listener);
		m_key9Button = (Button) findViewById(R.id.key_9);
		m_key9Button.setOnClickListener(listener);
		m_keyDeleteButton = (Button) findViewById(R.id.key_delete);
		m_keyDeleteButton.setOnClickListener(listener);
		// Looked up without a listener; checkPassword hides it together with the digit keys.
		m_keyEmptyButton = (Button) findViewById(R.id.key_empty);
	}

	/**
	 * 输满六位后隐藏密码键盘，显示主界面
	 */
	private void checkPassword() {
		// Writes a fixed marker line to the log before switching the views.
		BtLog.LogOut("***********************");
		// Hides each key one by one, then the keypad container, and finally shows the main rows.
		m_key0Button.setVisibility(View.INVISIBLE);
		m_key1Button.setVisibility(View.INVISIBLE);
		m_key2Button.setVisibility(View.INVISIBLE);
		m_key3Button.setVisibility(View.INVISIBLE);
		m_key4Button.setVisibility(View.INVISIBLE);
		m_key5Button.setVisibility(View.INVISIBLE);
		m_key6Button.setVisibility(View.INVISIBLE);
		m_key7Button.setVisibility(View.INVISIBLE);
		m_key8Button.setVisibility(View.INVISIBLE);
		m_key9Button.setVisibility(View.INVISIBLE);
		m_keyDeleteButton.setVisibility(View.INVISIBLE);
		m_keyEmptyButton.setVisibility(View.INVISIBLE);
		m_pwdLayout.setVisibility(View.INVISIBLE);
		m_mainLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		// Picks the ear mode from which data objects exist: only right gives RIGHT, only left
		// gives LEFT, and both or neither give BOTH. Any ear button choice is reset each time the
		// screen resumes.
		super.onResume();
		if(m_leftBleData == null && m_rightBleData != null){
			m_writeModel = WRITE_MODEL.RIGHT;
		}else if(m_rightBleData == null && m_leftBleData != null){
			m_writeModel = WRITE_MODEL.LEFT;
		}else {
			m_writeModel = WRITE_MODEL.BOTH;
		}
		// Applies the chosen mode to rows, bars and ear buttons.
		updateUi();
	}
	
	/**
	 * Pushes the mode to all four holders and sets row visibility from the ear's current MODEL. It
	 * then redraws the four progress rows and finally enables and highlights the ear buttons by
	 * which data is present.
	 */
	private void checkStatus(){
		m_viewHolderOne.setModel(m_writeModel);
		m_viewHolderTwo.setModel(m_writeModel);
		m_viewHolderThree.setModel(m_writeModel);
		m_viewHolderFour.setModel(m_writeModel);
		// In LEFT or RIGHT mode only that ear's MODEL decides which rows show, and only when its
		// data exists.
		if(m_writeModel == WRITE_MODEL.LEFT){
			if(m_leftBleData != null ){
				setLeftModel();
			}
		}else if(m_writeModel == WRITE_MODEL.RIGHT){
			if(m_rightBleData != null){
				setRightModel();
			}
		}else if(m_writeModel == WRITE_MODEL.BOTH){
			// In BOTH mode the right ear is applied last, so its MODEL decides the rows shown when
			// both exist. Each helper checks for null itself.
			setLeftModel();
			setRightModel();
		}
		// Each setProgress call reads the current m_writeModel, so these use the mode as it stands
		// before the button checks below.
		setProgressOne();
		setProgressTwo();
		setProgressThree();
		setProgressFour();
		// Clears every highlight first, so at most one is re-highlighted below and none when both
		// ears are missing.
		m_bothButton.setBackgroundResource(R.drawable.both_button);
		m_leftButton.setBackgroundResource(R.drawable.left_button);
		m_rightButton.setBackgroundResource(R.drawable.right_button);
		// With no data on either ear, all three ear buttons are disabled and m_writeModel keeps
		// its value.
		if(m_leftBleData == null && m_rightBleData == null){
			m_rightButton.setEnabled(false);
			m_leftButton.setEnabled(false);
			m_bothButton.setEnabled(false);
		}else if(m_leftBleData == null &&m_rightBleData != null){
			// A single present ear forces m_writeModel to that ear and leaves only its button
			// enabled and highlighted.
			m_writeModel = WRITE_MODEL.RIGHT;
			m_leftButton.setEnabled(false);
			m_bothButton.setEnabled(false);
			m_rightButton.setEnabled(true);
			m_rightButton.setBackgroundResource(R.drawable.button_right_press);
		}else if(m_rightBleData == null && m_leftBleData != null){
			m_writeModel = WRITE_MODEL.LEFT;
			m_leftButton.setEnabled(true);
			m_bothButton.setEnabled(false);
			m_rightButton.setEnabled(false);
			m_leftButton.setBackgroundResource(R.drawable.button_left_press);
		}else{
			m_leftButton.setEnabled(true);
			m_bothButton.setEnabled(true);
			m_rightButton.setEnabled(true);
			if(m_writeModel == WRITE_MODEL.BOTH){
				m_bothButton.setBackgroundResource(R.drawable.button_both_press);
			}else if(m_writeModel == WRITE_MODEL.LEFT){
				m_leftButton.setBackgroundResource(R.drawable.button_left_press);
			}else if(m_writeModel == WRITE_MODEL.RIGHT){
				m_rightButton.setBackgroundResource(R.drawable.button_right_press);
			}
		}
	}

	/**
	 * Shows as many rows as the ear's MODEL number, from MODEL0 with none to MODEL4 with all four.
	 * A MODEL not listed here leaves visibility as it was.
	 */
	private void setLeftModel() {
		if(m_leftBleData != null ){
			if(m_leftBleData.getCurrentModel() == MODEL.MODEL0){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_leftBleData.getCurrentModel() == MODEL.MODEL1){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_leftBleData.getCurrentModel() == MODEL.MODEL2){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_leftBleData.getCurrentModel() == MODEL.MODEL3){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_leftBleData.getCurrentModel() == MODEL.MODEL4){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Right-ear counterpart of setLeftModel, with the same row counts per MODEL.
	 */
	private void setRightModel(){
		if(m_rightBleData != null ){
			if(m_rightBleData.getCurrentModel() == MODEL.MODEL0){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_rightBleData.getCurrentModel() == MODEL.MODEL1){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_rightBleData.getCurrentModel() == MODEL.MODEL2){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.INVISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_rightBleData.getCurrentModel() == MODEL.MODEL3){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.INVISIBLE);
			}else if(m_rightBleData.getCurrentModel() == MODEL.MODEL4){
				m_viewHolderOne.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderTwo.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderThree.m_relativeLayout.setVisibility(View.VISIBLE);
				m_viewHolderFour.m_relativeLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Draws row one as value/m_max, so a low frequency of 2 draws as 2/4 = 0.5. An ear without
	 * data draws as 0.
	 */
	private void setProgressOne(){
		if(m_writeModel == WRITE_MODEL.LEFT){
			if(m_leftBleData != null){
				m_viewHolderOne.setProgress((float)m_leftBleData.getLowFrequency()/m_max, m_writeModel);
			}else{
				m_viewHolderOne.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.RIGHT){
			if(m_rightBleData != null){
				m_viewHolderOne.setProgress((float)m_rightBleData.getLowFrequency()/m_max, m_writeModel);
			}else{
				m_viewHolderOne.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.BOTH){
			// In BOTH mode the three-argument setProgress gets true with the left value and false
			// with the right. A missing ear is drawn as 0 through the two-argument form with that
			// ear's own mode.
			if(m_leftBleData != null){
				m_viewHolderOne.setProgress((float)m_leftBleData.getLowFrequency()/m_max, WRITE_MODEL.BOTH, true);
			}else{
				m_viewHolderOne.setProgress(0,WRITE_MODEL.LEFT);
			}
			if(m_rightBleData != null){
				m_viewHolderOne.setProgress((float)m_rightBleData.getLowFrequency()/m_max, WRITE_MODEL.BOTH, false);
			}else{
				m_viewHolderOne.setProgress(0,WRITE_MODEL.RIGHT);
			}
		}
	}
	
	/**
	 * High-frequency version of setProgressOne; a stored 1 draws as 1/4 = 0.25.
	 */
	private void setProgressTwo(){
		if(m_writeModel == WRITE_MODEL.LEFT){
			if(m_leftBleData != null){
				m_viewHolderTwo.setProgress((float)m_leftBleData.getHightFrequency()/m_max, m_writeModel);
			}else{
				m_viewHolderTwo.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.RIGHT){
			if(m_rightBleData != null){
				m_viewHolderTwo.setProgress((float)m_rightBleData.getHightFrequency()/m_max, m_writeModel);
			}else{
				m_viewHolderTwo.setProgress(0, m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.BOTH){
			// Left bar with flag true, then right bar with flag false, as in row one.
			if(m_leftBleData != null){
				m_viewHolderTwo.setProgress((float)m_leftBleData.getHightFrequency()/m_max, WRITE_MODEL.BOTH, true);
			}else{
				m_viewHolderTwo.setProgress(0,WRITE_MODEL.LEFT);
			}
			if(m_rightBleData != null){
				m_viewHolderTwo.setProgress((float)m_rightBleData.getHightFrequency()/m_max, WRITE_MODEL.BOTH, false);
			}else{
				m_viewHolderTwo.setProgress(0,WRITE_MODEL.RIGHT);
			}
		}
	}
	
	/**
	 * Output version of setProgressOne; a stored 4 draws as 4/4 = 1.0.
	 */
	private void setProgressThree(){
		if(m_writeModel == WRITE_MODEL.LEFT){
			if(m_leftBleData != null){
				m_viewHolderThree.setProgress((float)m_leftBleData.getOutPut()/m_max, m_writeModel);
			}else{
				m_viewHolderThree.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.RIGHT){
			if(m_rightBleData != null){
				m_viewHolderThree.setProgress((float)m_rightBleData.getOutPut()/m_max, m_writeModel);
			}else{
				m_viewHolderThree.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.BOTH){
			// BOTH mode sets both ears' bars; a missing ear falls back to 0 under its own mode.
			if(m_leftBleData != null){
				m_viewHolderThree.setProgress((float)m_leftBleData.getOutPut()/m_max, WRITE_MODEL.BOTH, true);
			}else{
				m_viewHolderThree.setProgress(0,WRITE_MODEL.LEFT);
			}
			if(m_rightBleData != null){
				m_viewHolderThree.setProgress((float)m_rightBleData.getOutPut()/m_max, WRITE_MODEL.BOTH, false);
			}else{
				m_viewHolderThree.setProgress(0,WRITE_MODEL.RIGHT);
			}
		}
	}
	
	/**
	 * Compression version of setProgressOne; a stored 0 draws as 0.0.
	 */
	private void setProgressFour(){
		if(m_writeModel == WRITE_MODEL.LEFT){
			if(m_leftBleData != null){
				m_viewHolderFour.setProgress((float)m_leftBleData.getTheCompression()/m_max, m_writeModel);
			}else{
				m_viewHolderFour.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.RIGHT){
			if(m_rightBleData != null){
				m_viewHolderFour.setProgress((float)m_rightBleData.getTheCompression()/m_max, m_writeModel);
			}else{
				m_viewHolderFour.setProgress(0,m_writeModel);
			}
		}else if(m_writeModel == WRITE_MODEL.BOTH){
			// Same left-true, right-false split for the compression row in BOTH mode.
			if(m_leftBleData != null){
				m_viewHolderFour.setProgress((float)m_leftBleData.getTheCompression()/m_max, WRITE_MODEL.BOTH, true);
			}else{
				m_viewHolderFour.setProgress(0,WRITE_MODEL.LEFT);
			}
			if(m_rightBleData != null){
				m_viewHolderFour.setProgress((float)m_rightBleData.getTheCompression()/m_max, WRITE_MODEL.BOTH, false);
			}else{
				m_viewHolderFour.setProgress(0,WRITE_MODEL.RIGHT);
			}
		}
	}
}
