package com.fenvetra.android.alphalibrary.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

/**
 * The debugging information of the developer settings (SettingsCallback starts it from the
 * "debugging info" preference): the app version and the server the engine asks.
 */
public class DebugActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WolframAlphaApplication app = WolframAlphaApplication.instance;
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(app.getAppVersionName() + "\n" + app.apiServer + "\n" + app.apiHost);
		setContentView(text);
	}
}
