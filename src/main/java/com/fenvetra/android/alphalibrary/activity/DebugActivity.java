package com.fenvetra.android.alphalibrary.activity;

import android.content.ClipData;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import app.ui.handlers.ClickHandler;

/**
 * The debugging information of the developer settings (SettingsCallback starts it from the
 * "debugging info" preference): the app version and the server the engine asks, and a button that
 * copies them to the clipboard.
 */
public class DebugActivity extends AppCompatActivity {

	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WolframAlphaApplication app = WolframAlphaApplication.instance;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(app.getAppVersionName() + "\n" + app.apiServer + "\n" + app.apiHost);
		layout.addView(text);
		Button copyButton = new Button(this);
		copyButton.setText(android.R.string.copy);
		copyButton.setOnClickListener(new ClickHandler(0, this));
		layout.addView(copyButton);
		setContentView(layout);
	}

	/** Copies the shown information to the clipboard. */
	public void onCopyButtonClick(View view) {
		WolframAlphaApplication.instance.clipboardManager.setPrimaryClip(ClipData.newPlainText("Debug Info", text.getText()));
	}
}
