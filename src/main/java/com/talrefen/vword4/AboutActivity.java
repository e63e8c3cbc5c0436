/*
 * Shows the about screen with the SIM serial number and, unless SoundWordActivity.activited is
 * already set, an activation form. A code entered there is upper-cased and compared with the first
 * characters of the key RegInfo derives from that serial. A match commits the activated flag to
 * the "config" preferences through ConfigInfo.
 */
package com.talrefen.vword4;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrefen.config.ConfigInfo;
import com.talrefen.reg.RegInfo;

public class AboutActivity extends Activity {
	TextView txtContacter, txtVersion, txtRemark, txtIMEI;
	LinearLayout layoutActivity;
	EditText editRegText;
	Button btnActivate;
	TelephonyManager tm;
	private String imei = "";
	private SharedPreferences sharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		txtContacter = (TextView) findViewById(R.id.txtAboutContacter);
		txtVersion = (TextView) findViewById(R.id.txtAboutVersion);
		txtRemark = (TextView) findViewById(R.id.txtAboutRemark);
        layoutActivity = (LinearLayout)findViewById(R.id.layoutActivity);
        editRegText = (EditText)findViewById(R.id.editRegText);
        txtIMEI = (TextView)findViewById(R.id.txtAboutSMI);
		
		txtContacter.setText(Html.fromHtml(""));
		
		// Any exception while reading the serial is only printed; imei then keeps its initial
		// value and the label stays as laid out.
		try {
			tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			// Newlines are removed before the serial is shown and later passed to getRegKey.
			imei = tm.getSimSerialNumber().replace("\n", "");
			txtIMEI.setText(""+imei);
			Log.d("reg", "reg" +imei);
		} catch (Exception ee) {
			System.err.println(ee.toString());
		}
		
		// Checks the static flag on SoundWordActivity; INVISIBLE hides these views but they still
		// take their space in the layout.
		if (SoundWordActivity.activited) {
			layoutActivity.setVisibility(View.INVISIBLE);
			txtRemark.setVisibility(View.INVISIBLE);
			txtVersion.setText(R.string.version_2);
		}
		
		btnActivate = (Button) findViewById(R.id.btnAboutActivate);
		btnActivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Upper-casing applies only to the typed input; the key prefix is compared exactly
				// as getRegKey returns it.
				String input = editRegText.getText().toString().toUpperCase();
				if(input.equals("")){
					showToast("");
				}else{
					RegInfo regInfo = new RegInfo();
					String key = regInfo.getRegKey(imei);
					// The first five characters of the key serve as the activation code
					if(key.substring(0, 5).equals(input)){
						regSuccess();
						showToast("");
					}else{
						showToast("");
					}
				}
			}
		});
		
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens the same "config" store in private mode and commits activited as true, so a later
	 * isActivited on that store returns true.
	 */
	private void regSuccess(){
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		ConfigInfo cinfo = new ConfigInfo(sharedPreferences);
		cinfo.setActivited(true);
	}

}
