/*
 * Shows a title-less rating screen and returns the rating as its result code. Each of the five
 * rating rows finishes the screen with a code from 5 (very good) down to 1 (very bad). Cancel,
 * back or a touch outside return RESULT_CANCELED.
 */
package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.elvetra.bibo.R;

public class ChatRatingActivity extends Activity implements OnClickListener {

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ln_rate_very_good) {
			setResult(5);
		}else if (v.getId() == R.id.ln_rate_good) {
			setResult(4);
		}else if (v.getId() == R.id.ln_rate_acceptable) {
			setResult(3);
		}else if (v.getId() == R.id.ln_rate_bad) {
			setResult(2);
		}else if (v.getId() == R.id.ln_rate_very_bad) {
			setResult(1);
		}else {
			// Clicks from any other view are ignored, so the screen stays open and no result is
			// set.
			return;
		}
		finish();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_rating_activity);
		// A touch outside finishes without calling setResult, so the default RESULT_CANCELED is
		// returned.
		setFinishOnTouchOutside(true);
		
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		findViewById(R.id.ln_rate_very_good).setOnClickListener(this);
		findViewById(R.id.ln_rate_good).setOnClickListener(this);
		findViewById(R.id.ln_rate_acceptable).setOnClickListener(this);
		findViewById(R.id.ln_rate_bad).setOnClickListener(this);
		findViewById(R.id.ln_rate_very_bad).setOnClickListener(this);
	}

}
