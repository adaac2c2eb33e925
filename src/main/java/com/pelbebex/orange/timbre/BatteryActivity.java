/*
 * Shows the battery level of one or two BLE devices held by the application's blue service.
 * onCreate picks a one- or two-battery layout by device count and tags each BatteryView with its
 * device address. onResume registers a receiver, asks the service for battery status and starts a
 * timer that repeats the request. Battery broadcasts update the matching view and its title, and
 * disconnect broadcasts disable views, finishing the screen once every shown view is disabled.
 * Leaving sends another request, shows a loading dialog and finishes two seconds later.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.com.until.Untils;
import android.ear.ble.com.view.BatteryView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryActivity extends Activity {

	private Button m_backButton = null;
	
	private BatteryView m_batteryOne = null;
	
	private BatteryView m_batteryTwo = null;
	
	private MyApplication m_myApplication = null;
	
	private TextView m_titleOne = null;
	
	private TextView m_titleTwo = null;
	
	private Timer m_timer = null;
	
	private Timer m_backTimer = null;
	
	/**
	 * Set by the first back action, so later presses neither resend the request nor restart the
	 * finish timer.
	 */
	private boolean m_backPress = false;
	
	/**
	 * Last level reported for the first view, 0 until a broadcast arrives; the check timer keeps
	 * polling while either level is 0.
	 */
	private int m_progressOne = 0;
	
	private int m_progressTwo = 0;
	
	private Timer m_checkTimer = null;
	
	private Dialog m_loadingDialog = null;
	
	private MyBroadcastReceiver m_myBroadcastReceiver = new MyBroadcastReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Requested before setContentView, which runs later in initLayoutOne or initLayoutTwo.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		m_myApplication = (MyApplication) this.getApplicationContext();
		
		if (m_myApplication.m_blueService != null)
		{
			// Zero or one device gets the single-battery layout; more devices get the two-battery
			// layout.
			if (m_myApplication.m_blueService.getBleCount() <= 1)
			{
				initLayoutOne();
			}
			else
			{
				initLayoutTwo();
			}
		}
	}
	
	private void initLayoutOne()
	{
		setContentView(R.layout.battery_activity_one);
		m_batteryOne = (BatteryView) findViewById(R.id.battery_one);
		m_batteryOne.setProgress(0);
		
		m_backButton = (Button) findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				backMethond();
			}
		});
        
        m_titleOne = (TextView) findViewById(R.id.battery_title_one);
        
        // Only addresses of at least 8 characters are looked up. If both left and right pass, the
        // right device's address is set last and wins for the single view.
        if (m_myApplication.m_blueService.getLeftAddress().length() >= 8)
        {
        	BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getLeftAddress());
            if (bleData != null)
            {
            	if (bleData.getBluetoothGatt() != null)
            	{
            		m_batteryOne.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            	}
            }
        }
        
        if (m_myApplication.m_blueService.getRightAddress().length() >= 8)
        {
        	BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getRightAddress());
            if (bleData != null)
            {
            	if (bleData.getBluetoothGatt() != null)
            	{
            		m_batteryOne.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            	}
            }
        }
	}
	
	private void initLayoutTwo()
	{
		setContentView(R.layout.battery_activity);
        
        m_batteryOne = (BatteryView) findViewById(R.id.battery_one);
        m_batteryTwo = (BatteryView) findViewById(R.id.battery_two);
        
        m_backButton = (Button) findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				backMethond();
			}
		});
        
        // Marks the second view before its first progress value is set.
        m_batteryTwo.setisSecond(true);
        m_batteryTwo.setProgress(0f);
        m_batteryOne.setProgress(0f);
        
        m_titleOne = (TextView) findViewById(R.id.battery_title_one);
        m_titleTwo = (TextView) findViewById(R.id.battery_title_two);
        
        if (m_myApplication.m_blueService.getLeftAddress().length() >= 8)
        {
        	BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getLeftAddress());
            if (bleData != null)
            {
            	if (bleData.getBluetoothGatt() != null)
            	{
            		m_batteryOne.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            	}
            }
        }
        
        // The left device goes to the first view and the right device to the second.
        if (m_myApplication.m_blueService.getRightAddress().length() >= 8)
        {
        	BleData bleData = m_myApplication.m_blueService.getBleData(m_myApplication.m_blueService.getRightAddress());
            if (bleData != null)
            {
            	if (bleData.getBluetoothGatt() != null)
            	{
            		m_batteryTwo.setAddress(bleData.getBluetoothGatt().getDevice().getAddress());
            	}
            }
        }
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
        startTimer();
        
        // Registering here is paired with unregisterReceiver in onPause.
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("android.ble.com.bleandroidframework.BATTERY");
        intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED");
        
        this.registerReceiver(m_myBroadcastReceiver, intentFilter);
        
        if (m_myApplication.m_blueService != null)
        {
        	// An immediate request; the check timer repeats it after 2 seconds, then every 1.6
        	// seconds.
        	byte[] data = Untils.getBatteryData(1);
        	m_myApplication.m_blueService.checkBatteryStatus(data);
        }
        
        startCheckTimer();
	}
	
	// Keeps requesting battery status until both levels have been reported
	private void startCheckTimer()
	{
		stopCheckTimer();
		
		m_checkTimer = new Timer();
		m_checkTimer.schedule(new TimerTask() 
		{
			
			@Override
			public void run() 
			{
				// Runs on the Timer's own thread. In the one-battery layout only m_progressOne is
				// ever set, so the requests go on until onPause stops the timer.
				if ((m_progressOne == 0) || (m_progressTwo == 0))
				{
					if (m_myApplication.m_blueService != null)
			        {
			        	byte[] data = Untils.getBatteryData(1);
			        	m_myApplication.m_blueService.checkBatteryStatus(data);
			        }
				}
				
				// Cancelling from inside the task ends the Timer once both levels are above 0.
				if ((m_progressTwo > 0) && (m_progressOne > 0))
				{
					stopCheckTimer();
				}
			}
		}, 2000, 1600);
	}
	
	private void stopCheckTimer()
    {
    	if (m_checkTimer != null)
    	{
    		m_checkTimer.cancel();
    		m_checkTimer = null;
    	}
    }
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		stopTimer();
        
        this.unregisterReceiver(m_myBroadcastReceiver);
        stopCheckTimer();
	}
	
	private void stopTimer()
    {
    	if (m_timer != null)
    	{
    		m_timer.cancel();
    		m_timer = null;
    	}
    }
    
    private void startTimer()
    {
    	stopTimer();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Only the first event of a held Back key acts, and returning true keeps the default
        // handling from closing the activity at once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
        	backMethond();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void backMethond()
    {
    	// Sends a request with argument 0, then finishes after 2000 ms. finish is posted through
    	// runOnUiThread because the TimerTask runs off the main thread, and the loading dialog
    	// covers the wait.
    	if (!m_backPress)
    	{
    		if (m_myApplication.m_blueService != null)
            {
            	byte[] data = Untils.getBatteryData(0);
            	m_myApplication.m_blueService.checkBatteryStatus(data);
            }
    		
    		m_backPress = true;
    		// Cancels any pending finish timer before scheduling a new one.
    		if (m_backTimer != null)
    		{
    			m_backTimer.cancel();
    			m_backTimer = null;
    		}
    		
    		m_backTimer = new Timer();
        	m_backTimer.schedule(new TimerTask() {
    			
    			@Override
    			public void run() 
    			{
    				runOnUiThread(new Runnable() 
    				{
    					@Override
    					public void run() 
    					{
    						finish();
    					}
    				});
    			}
    		}, 2000);
        	
        	showWaitingDialog();
    	}
    }
    
    private void showWaitingDialog()
    {
    	Dialog progressDialog = new AlertDialog.Builder(BatteryActivity.this).setView(R.layout.comm_dialog_loading).create();
		// The loading dialog cannot be dismissed by tapping outside; it lasts until the activity
		// is destroyed.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.show();
		m_loadingDialog = progressDialog;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Dismissing here keeps the dialog window from outliving the activity's window.
    	if (m_loadingDialog != null)
    	{
    		m_loadingDialog.dismiss();
    	}
    }
    
    private class MyBroadcastReceiver extends BroadcastReceiver
    {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// For battery updates, the address extra picks the view. The level is an int
			// percentage, 0 if missing, divided by 100, so 42 sets progress 0.42.
			if (intent.getAction().equals("android.ble.com.bleandroidframework.BATTERY"))
			{
				runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
						int batteryLevel = intent.getIntExtra("android.ble.com.bleandroidframework.EXTRA_DATA", 0);
						
						if (m_batteryOne.getAddress().equals(address))
						{
							m_batteryOne.setProgress(batteryLevel / 100.0f);
							// The title shows L when the address equals the service's left address
							// and R otherwise, followed by the percentage.
							if (m_myApplication.m_blueService.getLeftAddress().equals(address))
							{
								m_titleOne.setText(getResources().getString(R.string.battery_title) + "  (L)  " + batteryLevel + "%");
							}
							else
							{
								m_titleOne.setText(getResources().getString(R.string.battery_title) + "  (R)  " + batteryLevel + "%");
							}
							
							m_progressOne = batteryLevel;
						}
						
						// m_batteryTwo exists only in the two-battery layout.
						if (m_batteryTwo != null)
						{
							if (m_batteryTwo.getAddress().equals(address))
							{
								m_batteryTwo.setProgress(batteryLevel / 100.0f);
								if (m_myApplication.m_blueService.getLeftAddress().equals(address))
								{
									m_titleTwo.setText(getResources().getString(R.string.battery_title) + "  (L)  " + batteryLevel + "%");
								}
								else
								{
									m_titleTwo.setText(getResources().getString(R.string.battery_title) + "  (R)  " + batteryLevel + "%");
								}
								
								m_progressTwo = batteryLevel;
							}
						}
					}
				});
			}
			else if (intent.getAction().equals("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED"))
			{
				// Disables the view that shows the disconnected device. The activity finishes when
				// the only view is disabled, or when both views of the two-battery layout are.
				String address = intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
				if (m_batteryOne != null)
				{
					if (m_batteryOne.getAddress().equals(address))
					{
						m_batteryOne.setEnable(false);
					}
				}
				
				if (m_batteryTwo != null)
				{
					if (m_batteryTwo.getAddress().equals(address))
					{
						m_batteryTwo.setEnable(false);
					}
				}
				
				if (m_batteryOne != null)
				{
					if (m_batteryOne.isEnable() == false)
					{
						if (m_batteryTwo == null)
						{
							finish();
						}
					}
				}
				
				if (m_batteryOne != null)
				{
					if (m_batteryTwo != null)
					{
						if (m_batteryOne.isEnable() == false)
						{
							if (m_batteryTwo.isEnable() == false)
							{
								finish();
							}
						}
					}
				}
			}
		}
    }
}
