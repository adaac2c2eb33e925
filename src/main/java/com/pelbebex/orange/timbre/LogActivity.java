/*
 * Shows a running hex log of the data notifications sent by the BLE framework. The receiver is
 * registered in onResume and unregistered in onPause, so lines are appended only while this screen
 * is in front. The same two hooks send a battery-status frame to the bound service, built by
 * Untils.getBatteryData with argument 1 on resume and 0 on pause.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.ear.ble.com.until.Untils;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

public class LogActivity extends Activity {
   private TextView m_textView=null;
   private MyBroadcastReceiver m_myBroadcastReceiver=null;
   @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);   
	setContentView(R.layout.log_activity);
	m_textView=(TextView) findViewById(R.id.log_textview);
	m_myBroadcastReceiver=new MyBroadcastReceiver();
}
   
   
   @Override
protected void onPause() {
	super.onPause();
	// this must pair with the registration in onResume, since unregistering a receiver that is not
	// registered throws IllegalArgumentException
	unregisterReceiver(m_myBroadcastReceiver);
	
	MyApplication application=(MyApplication) getApplicationContext();
	// the service is set only once binding completes, so it can still be null here, and then no
	// frame is sent
	if(application.m_blueService!=null){
		byte[] batteryData=Untils.getBatteryData(0);
	   application.m_blueService.checkBatteryStatus(batteryData);
	}
}

@Override
protected void onResume() {
	super.onResume();
	IntentFilter intentFilter=new IntentFilter();
	intentFilter.addAction("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY");
	registerReceiver(m_myBroadcastReceiver, intentFilter);
	
	MyApplication application=(MyApplication) getApplicationContext();
	if(application.m_blueService!=null){
		byte[] batteryData=Untils.getBatteryData(1);
	   application.m_blueService.checkBatteryStatus(batteryData);
	}
}



class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action=intent.getAction();
			if(action.equals("android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY")){
				final byte[]  buffer=intent.getByteArrayExtra("android.ble.com.bleandroidframework.EXTRA_DATA");
				final String address=intent.getStringExtra("android.ble.com.bleandroidframework.EXTRA_ADDRESS");
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// append the received bytes as two-digit hex values
						String curStr="";
						for(int i=0;i<buffer.length;i++){
							// masking turns the signed byte into 0..255, e.g. byte -1 becomes 255
							// and prints as ff, and a single digit gets a leading zero, so 10
							// prints as 0a
							int bufferInt=buffer[i]&0xff;
							String str=Integer.toHexString(bufferInt);
							
							if(str.length()==1){
								str="0"+str;
							}
							curStr+=" "+str;
						}
						// each notification becomes one line: the sender's address, two spaces,
						// then every byte preceded by a space
						m_textView.append(address+"  "+curStr+"\n");
					}
				});
			}
		}
   }
}
