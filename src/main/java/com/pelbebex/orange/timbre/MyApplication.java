/*
 * Holds app-wide BLE state: the BLE service that activities read through m_blueService, plus two
 * string maps for left and right MAC entries. In the process named com.pelbebex.timbre.blue,
 * onCreate binds the service and registers a receiver for the GATT-disconnected action. In any
 * other process, or when the process name can't be found, the service is never bound. Binding is
 * asynchronous, so m_blueService stays null until onServiceConnected stores it and calls
 * initialize.
 */
package com.pelbebex.orange.timbre;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.ear.ble.bleandroidframework.BluetoothLeService;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	   /**
	    * set only in the main process, so getInstance returns null anywhere else
	    */
	   public  MyApplication blueApplication=null;
	   private ServiceConnection serverConnection;
	   public BluetoothLeService   m_blueService=null;
	   private MyBroadcastReceiver m_myBroadcastReceiver=null;
	   /**
	    * cleared together with m_rightMacMap by stopService
	    */
	   public Map<String, String>  m_leftMacMap=new HashMap<String, String>();
       public Map<String,  String> m_rightMacMap=new HashMap<String, String>();
	   public static final String MAC="00:00:5E:00:53:01";
	   private Boolean   m_finishExit=false;
	   private boolean m_isSplashActivity=false;
		String model = Build.MODEL;
		
		public static boolean m_isBugTags=false;
	public MyApplication getInstance(){
		return blueApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// only the main process binds the BLE service
		String processName=MyApplication.getProcessName(this, android.os.Process.myPid());
		if(processName!=null&&processName.equals("com.pelbebex.timbre.blue")){
			blueApplication=this;
			bindService();
			m_myBroadcastReceiver=new MyBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED");
			registerReceiver(m_myBroadcastReceiver, mFilter);
		}
		

	}
	

	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action=intent.getAction();
			if(action.equals("android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED")){
			}
			
		}
	}
	
	
	/**
	 * creates the connection on first use and reuses it, so every bind call passes the same object
	 */
	private ServiceConnection getServiceConnection(){
		if(serverConnection==null){
			serverConnection=new ServiceConnection() {	
				@Override
				public void onServiceDisconnected(ComponentName arg0) {
					
				}
				@Override
				public void onServiceConnected(ComponentName arg0, IBinder arg1) {
					// the cast only works for the in-process LocalBinder of BluetoothLeService;
					// initialize runs on each connection
					m_blueService=((BluetoothLeService.LocalBinder)arg1).getService();
					m_blueService.initialize();	
				}
			};
		}
		return serverConnection;
	}

    /**
     * scans the processes reported by ActivityManager for the given pid; returns null when that
     * list is null or no entry matches
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
	
	public void bindService(){
		// skips binding once the service is set, but a call made before onServiceConnected fires
		// binds again with the same connection object
		if(m_blueService==null){
			Intent intent = new Intent();    
			intent.setClass(getApplicationContext(), BluetoothLeService.class);
			bindService(intent, getServiceConnection(), Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * needs m_blueService to be bound; it clears both maps, then disconnects and closes the
	 * service, and keeps the field set, so a later bindService call does not rebind
	 */
	public void stopService(){
		m_leftMacMap.clear();
		m_rightMacMap.clear();
		m_blueService.disconnect();
		m_blueService.close();
	}
}
