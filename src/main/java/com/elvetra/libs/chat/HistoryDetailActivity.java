/*
 * Shows the messages of one saved conversation, whose id arrives as the int extra "id" (default
 * -1). DetailLoadRunnable reads the messages into the package-visible messages field on a worker
 * thread, then signals handler. The handler then sets a MessageAdapter and hides the progress bar
 * on the main thread. Tapping a message opens TranslateActivityV2 with its text.
 */
package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.translate.TranslateActivityV2;

import java.util.ArrayList;

public class HistoryDetailActivity extends Activity {

	ArrayList<ChatMessage> messages;
	int conversationId;
	private ListView messageList;
	private View progressBar;
	Handler handler;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		if (getActionBar() != null) getActionBar().hide();
		setContentView(R.layout.activity_history_detail);
		com.elvetra.libs.common.AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
		
		findViewById(R.id.img_back_header).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		conversationId = getIntent().getIntExtra("id", -1);
		messageList = findViewById(R.id.list_view_messages);
		messageList.setEmptyView(findViewById(R.id.tv_empty));
		messageList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows only appear after the handler sets an adapter built from messages, so
				// clicks come after loading.
				ChatMessage message = messages.get(position);
				if (message == null)return;
				Intent intent = new Intent(HistoryDetailActivity.this, TranslateActivityV2.class);
				// The tapped message's text is sent as the "sentence" extra, and copying is
				// allowed through "isAllowCopy".
				intent.putExtra("isAllowCopy", true);
				intent.putExtra("sentence", message.text);
				startActivity(intent);
			}
		});
		((TextView)findViewById(R.id.tv_title_header)).setText(R.string.conversation_history_title);
		progressBar = findViewById(R.id.pb);
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// A load that finishes after the user has left is ignored, so no adapter is
				// attached to a closing screen.
				if (isFinishing())return false;
				messageList.setAdapter(new MessageAdapter(HistoryDetailActivity.this, messages));
				progressBar.setVisibility(View.GONE);
				return false;
			}
		});
		// Started last, so handler and conversationId are already set when the runnable reads
		// them.
		new Thread(new DetailLoadRunnable(this)).start();
	}
	
}
