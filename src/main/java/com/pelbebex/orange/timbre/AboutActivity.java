/*
 * Shows an About screen with the app's version name, taken from the package info, and a release
 * date read from this activity's manifest meta-data; the back button only finishes the activity.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

public class AboutActivity extends Activity {

	private Button m_backButton = null;
	
	private TextView m_versionTextView = null;
	
	private TextView m_version1TextView = null;
	
	private TextView m_releaseDateTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.about_activity);
        
        m_backButton = (Button) findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
        
        m_versionTextView = (TextView) findViewById(R.id.version_1);
        m_version1TextView = (TextView) findViewById(R.id.version_2);
        m_releaseDateTextView = (TextView) findViewById(R.id.date);
       
        PackageManager packageManager = this.getApplicationContext().getPackageManager(); 
        PackageInfo packInfo = null;
		try {
			// The version name fills two views, one with a "TIMBRE V" prefix and one as it is; if
			// the package lookup fails, the stack trace is printed and both views keep their
			// layout text.
			packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			String version = packInfo.versionName;
			m_versionTextView.setText("TIMBRE V" + version);
			m_version1TextView.setText(version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
        try {
        	// GET_META_DATA is needed for metaData to be filled; the date is stored under the key
        	// "release_data".
        	ActivityInfo appInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String releaseDate = appInfo.metaData.getString("release_data");
            m_releaseDateTextView.setText(releaseDate);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
