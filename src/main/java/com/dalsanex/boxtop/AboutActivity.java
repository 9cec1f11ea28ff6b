/*
 * Shows the about screen: after the layout is set, the app-name text view gets the app_name
 * resource and the version text view gets DeviceUtils.getApplicationVersion().
 */
package com.dalsanex.boxtop;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.dalsanex.boxtop.utils.DeviceUtils;

public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.text_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.text_version)).setText(DeviceUtils.getApplicationVersion());
	}
}
