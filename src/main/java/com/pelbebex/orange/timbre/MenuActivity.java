/*
 * Shows the main menu and opens the matching screen for each entry, using one shared click
 * listener that tells the entries apart by view identity. Entry 4 closes the menu, and entry 5 is
 * made invisible. In onCreate the activity reads both sides' data from the application's BLE
 * service. When trimming can't be offered, it greys the trimming title and clears a flag, which
 * makes entry 1 ignore clicks.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.content.Intent;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.com.until.Untils;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

public class MenuActivity extends Activity {
	private Button m_backButton=null;
	private RelativeLayout m_menuLayout1=null;
	private RelativeLayout m_menuLayout2=null;
	private RelativeLayout m_menuLayout3=null;
	private RelativeLayout m_menuLayout4=null;
	private RelativeLayout m_menuLayout5=null;
    /**
     * stays true unless onCreate finds trimming unavailable; only the listener's branch for entry
     * 1 reads it
     */
    private boolean m_trimmingEnable=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, which would otherwise make it
		// throw
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity);
		this.m_backButton=(Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		m_menuLayout1=(RelativeLayout) findViewById(R.id.menu_layout_1);
		m_menuLayout2=(RelativeLayout) findViewById(R.id.menu_layout_2);
		m_menuLayout3=(RelativeLayout) findViewById(R.id.menu_layout_3);
		m_menuLayout4=(RelativeLayout) findViewById(R.id.menu_layout_4);
		m_menuLayout5=(RelativeLayout) findViewById(R.id.menu_layout_5);
		
		OnClickListener onClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v==m_menuLayout1){
					// a disabled entry still receives clicks; they are dropped here, and the
					// greyed title is the only cue
					if(m_trimmingEnable==false){
						
					}else{
						startActivity(TrimmingAvtivity.class);
					}
				}else if(v==m_menuLayout2){
					startActivity(BatteryActivity.class);
				}else if(v==m_menuLayout3){
					startActivity(HelpActivity.class);
				}else if(v==m_menuLayout4){
					finish();
				}else if(v==m_menuLayout5){
					startActivity(RenameActivity.class);
				}
			}
		};
		m_menuLayout1.setOnClickListener(onClickListener);
		m_menuLayout2.setOnClickListener(onClickListener);
		m_menuLayout3.setOnClickListener(onClickListener);
		m_menuLayout4.setOnClickListener(onClickListener);
		m_menuLayout5.setOnClickListener(onClickListener);
		
		// INVISIBLE hides the entry but keeps its space in the layout, unlike GONE
		m_menuLayout5.setVisibility(View.INVISIBLE);
		MyApplication application=(MyApplication) this.getApplicationContext();
		// true gives the left side's data and false the right. Without a bound service neither
		// side has data, and the check below treats either one as possibly null.
		BleData leftBleData=application.m_blueService!=null?application.m_blueService.getBleData(true):null;
		BleData rightBleData=application.m_blueService!=null?application.m_blueService.getBleData(false):null;
		// trimming is unavailable without a device or when a side is in MODEL0
		if((leftBleData==null&&rightBleData==null)||
				(leftBleData!=null&&leftBleData.getCurrentModel()==Untils.MODEL.MODEL0)||
				(rightBleData!=null&&rightBleData.getCurrentModel()==Untils.MODEL.MODEL0)){
			// examples: left in MODEL0 with right in another model disables trimming, and so does
			// a single connected side in MODEL0
			TextView textView=(TextView) findViewById(R.id.trimming_title);
			textView.setTextColor(this.getResources().getColor(R.color.circle_color));
			m_trimmingEnable=false;
		}
	}
	
	/**
	 * the application context given to setClass only supplies the package name, while the launch
	 * itself goes through this activity's startActivity(Intent)
	 */
	private void startActivity(Class<?> activity){
		Intent i = new Intent();    
		i.setClass(getApplicationContext(),activity);
		startActivity(i);
	}
}
