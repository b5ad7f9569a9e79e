/*
 * Shows a dialog-style activity whose message and optional button labels come from the launching
 * intent's "mess", "cancel" and "ok" extras. Each button writes the checkbox state through
 * finishWithCheckState, with result code 2 for cancel or 200 for OK, then finishes with no
 * transition animation. Touches outside the window don't close it.
 */
package com.elvetra.libs.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvetra.bibo.R;

public class ActivityNeverAsk extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_never_ask);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		String text = getIntent().getStringExtra("mess");
		((TextView) findViewById(R.id.txtMess)).setText(text);
		
		text = getIntent().getStringExtra("cancel");
		// A button keeps its layout label when its extra is absent.
		if (text != null)
		{
			((Button) findViewById(R.id.btnCancel)).setText(text);
		}
		text = getIntent().getStringExtra("ok");
		if (text != null)
		{
			((Button) findViewById(R.id.btnOK)).setText(text);
		}
		setFinishOnTouchOutside(false);

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ignores a second tap once finishing has begun, so the result is not set twice.
				if (isFinishing()) return;

				finishWithCheckState(ActivityNeverAsk.this, 2);

				finish();
				overridePendingTransition(0, 0);
			}
		});
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finishWithCheckState(ActivityNeverAsk.this, 200);

				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	// Puts the "never ask" checkbox state into the result intent and sets the result code
	static void finishWithCheckState(ActivityNeverAsk activity, int statusCode)
	{
		// The result is the launching intent itself, so its original extras go back together with
		// "check".
		Intent intent = activity.getIntent();
		CheckBox chbNeverAsk = activity.findViewById(R.id.cbNeverAsk);
		intent.putExtra("check", chbNeverAsk.isChecked());
		activity.setResult(statusCode, intent);
	}
}
