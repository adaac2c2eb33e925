/*
 * Lets the user type up to four names and saves them to the private "userdata" preferences under
 * the keys p1 to p4, then closes the screen. The back button closes without saving.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.content.SharedPreferences;
import android.ear.ble.bleandroidframework.BtLog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelbebex.ble.blue.R;

public class RenameActivity extends Activity {
	private Button m_backButton=null;
	private Button m_saveButton=null;
	private EditText m_editTextP1=null;
	private EditText m_editTextP2=null;
	private EditText m_editTextP3=null;
	private EditText m_editTextP4=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// it runs after super.onCreate but before setContentView, which it must precede
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rename_activity);
		m_backButton=(Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		m_editTextP1=(EditText) findViewById(R.id.edit_p1);
		m_editTextP2=(EditText) findViewById(R.id.edit_p2);
		m_editTextP3=(EditText) findViewById(R.id.edit_p3);
		m_editTextP4=(EditText) findViewById(R.id.edit_p4);
		
		m_saveButton=(Button) findViewById(R.id.save_button);
		
		m_saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// only non-empty names overwrite the stored ones
				SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("userdata", 0);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				BtLog.LogOut(m_editTextP1.getText().toString());
				// a name of only spaces passes both checks and is stored as typed; a blank field,
				// such as an empty P2, keeps whatever value the key held before
				if(!m_editTextP1.getText().toString().isEmpty()&&m_editTextP1.getText().toString().length()>0){
					editor.putString("p1", m_editTextP1.getText().toString());
				}
				if(!m_editTextP2.getText().toString().isEmpty()&&m_editTextP2.getText().toString().length()>0){
					editor.putString("p2", m_editTextP2.getText().toString());
				}
				if(!m_editTextP3.getText().toString().isEmpty()&&m_editTextP3.getText().toString().length()>0){
					editor.putString("p3", m_editTextP3.getText().toString());
				}
				if(!m_editTextP4.getText().toString().isEmpty()&&m_editTextP4.getText().toString().length()>0){
					editor.putString("p4", m_editTextP4.getText().toString());
				}
				// commit writes synchronously before finish, so the saved names are in place when
				// the previous screen resumes and reads them
				editor.commit();
				finish();
			}	
		});
	}
}
