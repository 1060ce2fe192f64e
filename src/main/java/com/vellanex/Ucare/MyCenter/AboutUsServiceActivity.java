/*
 * Shows a static screen titled from a string resource. Its back button only calls finish, so no
 * result code is set for the caller.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellanex.Ucare.R;

public class AboutUsServiceActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_service);
		init();
		
	}
	
    private void init() {
	((TextView) findViewById(R.id.center_text)).setText(R.string.about_us_service);
	findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});	
}
	
	
	
}
