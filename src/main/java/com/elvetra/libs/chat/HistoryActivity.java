/*
 * Shows the list of saved chat conversations. onCreate sets up the header, the empty view and a
 * remove-mode toggle, then starts HistoryLoadRunnable on a new thread. HistoryLoadedCallback, run
 * by handler on the main thread, builds the HistoryAdapter and hides the progress bar. The fields
 * are package-visible because those two classes read and write them.
 */
package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;

import java.util.ArrayList;

public class HistoryActivity extends Activity {

	ListView historyList;
	View progressBar;
	Handler handler;
	ArrayList<ChatHistoryItem> histories;
	ImageView removeButton; 
	HistoryAdapter historyAdapter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		if (getActionBar() != null) getActionBar().hide();
		setContentView(R.layout.activity_history);
		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
		
		findViewById(R.id.img_back_header).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		((TextView)findViewById(R.id.tv_title_header)).setText(R.string.chat_history_title);
		
		historyList = findViewById(R.id.list_history);
		historyList.setEmptyView(findViewById(R.id.tv_empty));
		removeButton = findViewById(R.id.im_remove);
		progressBar = findViewById(R.id.pb);
		
		removeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// historyAdapter is null until loading finishes, so taps before then do nothing;
				// after that each tap turns the rows' remove icons on or off.
				if (historyAdapter != null) {
					if (historyAdapter.isRemoveMode()) {
						historyAdapter.hideRemoveButtons();
					}else {
						historyAdapter.showRemoveButtons();
					}
				}
			}
		});
		
		// The handler must exist before the thread starts, because the runnable calls
		// handler.sendEmptyMessage when it finishes.
		handler = new Handler(new HistoryLoadedCallback(this));
		new Thread(new HistoryLoadRunnable(this)).start();
	}
	
	
}
