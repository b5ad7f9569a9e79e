/*
 * Runs a one-to-one chat over a WebSocket: connectSocket opens the client, the first onConnect
 * sends a kind-110 match request built from the user's data and the launching intent's filters,
 * and later connects send kind 115 with the stored session id. Every text frame goes through the
 * static handleMessage, which maps the numeric "type" to a payload object and then updates the
 * session id, partner profile, daily counter or file-receive state kept in fields and in
 * ChatPrefs, posting UI work with runOnUiThread. Binary frames are appended to receiveStream only
 * between kinds 116 and 117, and sendAudioFile uses the same framing outward. Typed messages are
 * never added to the list locally; they appear only when a kind-150 frame arrives carrying the
 * user's own session id. Leaving after a match goes through a rating screen, and finish saves the
 * transcript in the background.
 */
package com.elvetra.libs.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;
import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.ads2.JsonFetchTask;
import com.elvetra.libs.chat.entry.Condition;
import com.elvetra.libs.chat.entry.Profile;
import com.elvetra.libs.chat.match.Envelope;
import com.elvetra.libs.chat.packets.IncomingText;
import com.elvetra.libs.chat.match.LoginInfo;
import com.elvetra.libs.chat.match.MatchRequest;
import com.elvetra.libs.chat.match.Notice;
import com.elvetra.libs.chat.match.Placeholder;
import com.elvetra.libs.chat.match.ProfileHolder;
import com.elvetra.libs.chat.match.Text;
import com.elvetra.libs.chat.match.TimedText;
import com.elvetra.libs.chat.match.Token;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry_account.UserData;
import com.elvetra.libs.database.ChatHistorySaver;
import com.elvetra.libs.translate.TranslateActivityV2;
import com.elvetra.libs.translate.TranslateItemView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.text.util.builder.TextBuilder;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RoomChatActivity extends Activity {

	public static final int UNSET_CODE = 0;

	AutoCompleteTextView inputMessage;
	Button sendButton;
	Button exitButton;
	/**
	 * Created by connectSocket and set to null in onDestroy; handleMessage, the send button and
	 * sendAudioFile all send through it.
	 */
	WebSocketClient socketClient;
	
	/**
	 * Visible until a match arrives; onBackPressed uses its visibility to choose between the exit
	 * dialog and the rating screen.
	 */
	LinearLayout waitingLayout;

	/**
	 * Holds the session id, partner profile and chat start time that handleMessage writes and that
	 * the rating and history code read back.
	 */
	private ChatPrefs sessionManager;
	
	private ListView messageList;
	/**
	 * Backing list of the adapter; finish serializes it with Gson into the saved history.
	 */
	List<ChatMessage> messages;
	MessageAdapter messageAdapter;
	
	private TextView countdownText;
	private TextView secondsText;
	
	
	private UserData userData;

	List<String> items;
	
	/**
	 * Open only between a received kind 116 and 117; the binary callback writes to it only while
	 * it is non-null.
	 */
	private FileOutputStream receiveStream;
	private String receivedFilePath;
	/**
	 * Shared by received files and recorded clips, so each cache file name within a session gets a
	 * new number.
	 */
	private int receiveCount = 0;

	
	/**
	 * Set once the first match request is sent; it switches onConnect to the resume frame and
	 * gates the send button.
	 */
	boolean joinedRoom = false;
	
	/**
	 * Language code from AppPrefs, or the device language when that is empty; it decides whether
	 * the translate icon shows.
	 */
	String language = "";
	
	TextView footerText;
	
	/**
	 * Seconds shown on the waiting screen; the tick handler counts it down from 10 and wraps to 9
	 * after passing 0.
	 */
	int countdownSeconds = 10;
	/**
	 * Holds the waiting countdown at first, but a press on the record button replaces it with that
	 * clip's elapsed-time timer.
	 */
	CountDownTimer countdownTimer;
	
	VoiceRecorder recorder;
	
	FilterableStringAdapter autoCompleteAdapter;
	
	/**
	 * Set from the kind-140 payload; kinds 150 and 117 use its name as sender, and the rating uses
	 * its user id.
	 */
	Profile partnerProfile;
	
	/**
	 * Level from the launching intent, default 1, sent in the user's own profile.
	 */
	int userLevel;
	
	Button recordButton;
	
	/**
	 * Runs on the socket's callback thread: it first turns the JSON frame into an Envelope, then
	 * acts on envelope.kind, so every UI change is posted with runOnUiThread. The frame needs an
	 * int "type" and a "message" object; a missing one throws into the outer catch and the frame
	 * is dropped.
	 */
	static void handleMessage(RoomChatActivity activity, String received){
		
		if (activity.isFinishing())
			return;			

		Log.d("chatlog",received);
		Envelope envelope = null;
		try {
			JSONObject frame = new JSONObject(received);

			int type = frame.getInt("type");

			Object messageContent = null;

			JSONObject content = frame.getJSONObject("message");

			// Each case catches its own field errors, leaving messageContent null so that frame is
			// dropped like an unknown kind.
			switch (type) {
			case 110:

				try {
					messageContent = new MatchRequest(
							new Condition(content.getString("condition")), new Profile(content.getString("profile")), content.getString("app_id"));
				} catch (Exception e) {
				}
				break;
			case 125:
				try {
					messageContent = new Placeholder();
				} catch (Exception e) {
				}
				break;
			case 116:
			case 117:
			case 160:
				try {
					messageContent = new Placeholder();
				} catch (Exception e) {
				}
				break;
			case 150:
				try {

					messageContent = new IncomingText(
							content.getString("message_content"), content.getString("session_id"),
							content.getLong("date"));
				} catch (Exception e) {
				}
				break;
			case 140:
				try {
					messageContent = new ProfileHolder(
							content.getString("op_session"),
							new Profile(content.getString("op_profile")));
				} catch (Exception e) {
				}
				break;
			case 120:
				if (content != null) {
					try {
						messageContent = new LoginInfo(
								content.getString("session_id"), content.getString("message_content"));
					} catch (Exception e) {
					}
				}
				break;
			case 145:
				try {
					messageContent = new Text(
							content.getString("new_session"));
				} catch (Exception e) {
				}
				break;
			case 148:
			case 149:
			case 170:
				try {
					messageContent = new Placeholder();
				} catch (Exception e) {
				}
				break;
			case 147:
				try {
					messageContent = new Notice(
							content.getString("new_partner_session"));
				} catch (Exception e) {
				}
				break;
			case 115:
				try {
					messageContent = new Token(
							content.getString("old_session"));
				} catch (Exception e) {
				}
				break;
			case 130:
				try {

					messageContent = new TimedText(
							content.getString("session_id"),
							content.getLong("date"));
				} catch (Exception e) {
				}
				break;
			}

			if (messageContent != null) {
				envelope = new Envelope(type, messageContent);
			}

		} catch (Exception e) {
		}

		// Unknown types and malformed messages are ignored
		if(envelope== null)return;

		// Kind 130 only stores the session id it carries.
		if (envelope.kind == 130) {
			TimedText message = (TimedText) envelope
					.getPayload();
			activity.sessionManager.setSessionId(message.sessionId);
		}

		// Kind 140 marks the match: the profile goes to ChatPrefs for the saved history and to
		// partnerProfile for incoming messages and the rating, and the start time stored below
		// later gives total_time.
		if (envelope.kind == 140) {
						
			ProfileHolder message = (ProfileHolder) envelope.getPayload();

			activity.sessionManager.setProfile(message.profile);

			activity.partnerProfile = message.profile;
						activity.runOnUiThread(new HideTimerRunnable(activity));

						// Count this chat towards the daily limit
						String key = AppUtils.getTodayKey();
						if (!key.equals("")) {
							// Adds one to today's count; a negative result, as after an int
							// overflow, is stored as 0. With 3 chats already counted, 4 is written
							// under today's key.
							int currentCount = AppPrefs.getDailyCount(activity) + 1;
					        if (currentCount < 0) {
					        	currentCount = 0;
					        }
					        SharedPreferences sharedPreferences = activity.getSharedPreferences("MY_REF_LONG", Context.MODE_PRIVATE);

					        SharedPreferences.Editor edit = sharedPreferences.edit();
					        edit.putInt(key, currentCount);
					        // apply writes in the background, so this does not block the socket
					        // thread.
					        edit.apply();
						}
			
						// onActivityResult subtracts this from the current time to report
						// total_time.
						activity.sessionManager.setStartTime(System.currentTimeMillis());

		}

		if (envelope.kind == 170) {
			activity.runOnUiThread(new PartnerDisconnectRunnable(activity));

		}

		if (envelope.kind == 147) {
			activity.runOnUiThread(new EnableSendOnReconnect(activity));

		}

		// Kind 145 replaces the stored session id before EnableSendOnResume runs, so later
		// messages carry the new id.
		if (envelope.kind == 145) {
			Text message = (Text) envelope.getPayload();
			activity.sessionManager.setSessionId(message.sessionId);

			activity.runOnUiThread(new EnableSendOnResume(activity));

		}

		if (envelope.kind == 160) {
			
			Log.d("chatlog","MESSAGE_TYPE_SERVER_END");
			
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new ExitChatRunnable(activity));
			}
		}
		
		if (envelope.kind == 150) {
			
			IncomingText message = (IncomingText) envelope.getPayload();
			
			
			ChatMessage chatMsg;
			
			// Defaults to the partner as sender; partnerProfile must already have been set by a
			// kind-140 frame.
			chatMsg = new ChatMessage(activity.partnerProfile.profile_name, message.content, false, message.date);


			// A frame carrying the user's own session id is shown as the user's message; this is
			// how sent texts reach the list, since the send button never adds them.
			if(message.sessionId.equals(activity.sessionManager.getSessionId())){

				chatMsg.mine = true;
				chatMsg.sender = "You";

			}
				
					
			activity.runOnUiThread(new MessageArrivedRunnable(activity, chatMsg));

			
			
		}
		
		// Starts an incoming file. Binary frames are written only while receiveStream is open,
		// between this kind and 117; binary data arriving outside that window is discarded. A file
		// still open from a 116 without its 117 is closed first.
		if  (envelope.kind == 116){
			// Incrementing first gives each received file a new name, such as receive_ followed by
			// the session id and 3, in the chat cache folder.
			activity.receiveCount++;
			File receiveFile = StorageUtil.createCacheFile(activity, "chat", TextBuilder.start("receive_").append(activity.sessionManager.getSessionId()).append("_").append(activity.receiveCount).toString());
			
			// If no cache file could be made, receiveStream keeps its previous value and
			// receivedFilePath is unchanged.
			if(receiveFile != null){
				activity.receivedFilePath = receiveFile.getAbsolutePath();
				try {
					if (activity.receiveStream != null) activity.receiveStream.close();
					activity.receiveStream = new FileOutputStream(receiveFile);
				} catch (Exception e) {
				}
			}
		}
		
		// Closing flushes the file before its path is shown as a type-2 message; with no open
		// stream the close throws and nothing is shown.
		if  (envelope.kind == 117){
			try {
				activity.receiveStream.close();
				ChatMessage chatMsg = new ChatMessage(activity.partnerProfile.profile_name, activity.receivedFilePath, false, System.currentTimeMillis(), 2);
				activity.runOnUiThread(new MessageArrivedRunnable(activity, chatMsg));
				// Cleared so that binary frames after kind 117 are dropped.
				activity.receiveStream = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reuses the existing client when there is one; either way onConnect picks the match or resume
	 * frame from joinedRoom.
	 */
	static void reconnect(RoomChatActivity activity) {

		if (activity.socketClient != null)
			activity.socketClient.connect();
		else
			activity.connectSocket();
	}

	private void connectSocket() {
		String serverURL = new ChatPrefs(this).getServerUrl();

		WebSocketClient.Listener callback = new WebSocketClient.Listener() {
			@Override
			public void onMessage(final String text) {
				
				if (isFinishing())
					return;

				handleMessage(RoomChatActivity.this, text);
			}

			@Override
			public void onMessage(byte[] data) {
				if (isFinishing())
					return;

				if(receiveStream != null){
					try {
						receiveStream.write(data);
						Log.d("chatlog","file size : " + receiveStream.getChannel().size());
					} catch (IOException e) {
					}
				}
			}

			@Override
			public void onDisconnect(int code, final String reason) {
				
				if (isFinishing())
					return;

				// Locale.US keeps the code's digits in ASCII whatever the device locale.
				final String text = String.format(Locale.US, "Disconnected! Code: %d Reason: %s", code, reason);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(RoomChatActivity.this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.btnOK, new FinishDialogListener(RoomChatActivity.this));
						builder.setCancelable(false);
						builder.show();
						
					}
				});

				sessionManager.setSessionId(null);
			}

			@Override
			public void onConnect() {
				
				if (isFinishing())
					return;

				if (joinedRoom) {
					// Resume the earlier session
					Token message = new Token(sessionManager.getSessionId());
					Envelope sending = new Envelope(115,
							message);
					socketClient.send(sending.toJsonString());
				} else {

					// Age from the birth year, kept between 15 and 99
					int age = 15;
					String birthday = userData.birthday;
					if (birthday != null && !birthday.equals("")) {
						SimpleDateFormat format = new SimpleDateFormat(AppUtils.getDatePattern(Locale.getDefault()), Locale.US);
						Calendar birthDate = Calendar.getInstance();
						try {
							birthDate.setTime(format.parse(birthday));
							// Only the years are compared, so month and day are ignored: a gap of
							// 34 gives 34, a gap of 10 keeps 15, and 120 is capped to 99. A
							// birthday that does not parse keeps 15.
							int years = Calendar.getInstance().get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
							if (years > 15) {
								age = years;
							}
							if (age > 99) {
								age = 99;
							}
						} catch (Exception e) {
						}
					}
					// The user's own profile for matching; userData.userId must be numeric for
					// parseInt.
					Profile profile = new Profile(userData.star, userLevel, userData.gender, age, 0, "", userData.fullname, Integer.parseInt(userData.userId), AppPrefs.getLanguageCode(RoomChatActivity.this) );
					
					// Search filters come from the launching intent with these defaults: level 0,
					// gender 2, ages 1 to 100, member 0 and country 0.
					Condition condition = new Condition();
					Intent intent = getIntent();
					if(intent != null){

						condition.setCondition_level(intent.getIntExtra("level", 0));
						condition.setCondition_gender(intent.getIntExtra("gender", 2));
						condition.setCondition_age_min(intent.getIntExtra("age_min", 1));
						condition.setCondition_age_max(intent.getIntExtra("age_max", 100));
						condition.setCondition_member(intent.getIntExtra("member", 0));
						condition.setCondition_country(intent.getIntExtra("country", 0));
					}
					MatchRequest message = new MatchRequest(condition,profile,getPackageName());
					Envelope sending = new Envelope(110, message);

					socketClient.send(sending.toJsonString());
					
					// Set after the send, so any later connect of this client resumes instead of
					// matching again.
					joinedRoom = true;
				}


			}

			@Override
			public void onError(final Exception e) {
				
				if (isFinishing())
					return;

				e.printStackTrace();

				Log.d("chatlog", e.toString());
				
				// The dialog is not cancelable, so the user must pick one of its two buttons.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(RoomChatActivity.this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(R.string.chat_disconnect);
						builder.setPositiveButton(R.string.again, new ConfirmActionListener(RoomChatActivity.this));
						builder.setNegativeButton(android.R.string.cancel, new DisconnectDialogListener(RoomChatActivity.this));
						builder.setCancelable(false);
						builder.show();
					}
				});

			}
		};

		socketClient = new WebSocketClient(URI.create(serverURL), callback, null);

		socketClient.connect();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

		// Request code 1 is the rating screen started by onBackPressed. Only positive results
		// count, since RESULT_CANCELED is 0 and RESULT_OK is -1; the result code itself is sent as
		// the rating.
		if (requestCode == 1 && resultCode > 0) {

			if(socketClient != null){
				// Sends a kind-125 frame, when a socket exists, before the rating is posted.
				Envelope sending = new Envelope(125,
						new Placeholder());
				socketClient.send(sending.toJsonString());
			}


			Handler handler = new Handler(new NoOpHandlerCallback(this));

			// Milliseconds since the kind-140 frame stored the start time; for a chat matched 90
			// seconds ago this is about 90000.
			long totalTime = System.currentTimeMillis() - sessionManager.getStartTime();
			
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			boolean paramsReady = false;
			// Any failure here, such as a null partnerProfile when no match arrived, skips the
			// post; the activity still finishes.
			try {
				params.add(new BasicNameValuePair("user_id", Integer.toString(partnerProfile.profile_userId)));

				params.add(new BasicNameValuePair("rating", Integer.toString(resultCode)));
				params.add(new BasicNameValuePair("from_user_id", userData.userId));
				params.add(new BasicNameValuePair("from_session_id", sessionManager.getSessionId()));
				params.add(new BasicNameValuePair("total_time", Long.toString(totalTime)));
				params.add(new BasicNameValuePair("language", "en"));
				paramsReady = true;
			} catch (Exception e) {
			}

			if (paramsReady) {
				JsonFetchTask task = new JsonFetchTask();
				task.setHandler(handler);
				task.setParams(params);
				task.setMode(JsonFetchTask.MODE_POST_ADD_WITH_JSON);
				task.setUrl("http://chat.app.example/v2/chat/rating");
				// Runs on the thread pool, so the post does not queue behind other AsyncTasks and
				// finish can follow at once.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			finish();

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {

		// Once the chat has started, leaving goes through the rating screen
		if (waitingLayout.getVisibility() != View.VISIBLE) {
			startActivityForResult(new Intent(this, ChatRatingActivity.class), 1);
		} else {
			// While waiting, leaving is allowed only after the countdown has enabled the exit
			// button.
			if (exitButton.isEnabled()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.chat_ask_exit);
				builder.setPositiveButton(android.R.string.ok, new SendExitDialogListener(this));
				builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
				builder.setCancelable(false);
				builder.show();
				
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppPrefs.incrementOpenCount(this);
		
		// The action bar feature has to be requested before setContentView; it is then hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		if (getActionBar() != null)
			getActionBar().hide();


		setContentView(R.layout.activity_room_chat);
		
		 TextView titleHeader = findViewById(R.id.tv_title_header);
			titleHeader.setText(R.string.chat);
			
			View backHeaderView = findViewById(R.id.img_back_header);
			backHeaderView.setVisibility(View.GONE);
			
			ImageView imTranslatePopup = findViewById(R.id.im_translate_popup);
			language = AppPrefs.getLanguageCode(this);
			
			if (language.equals(""))
				language = AppUtils.getDeviceLanguage();
			
			// The translate icon shows only for languages other than en and other; vi opens a
			// separate dictionary.
			if (language.equals("other") || language.equals("en"))
				imTranslatePopup.setVisibility(View.GONE);
			else{
				imTranslatePopup.setVisibility(View.VISIBLE);
			}
			
			imTranslatePopup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (language.equals("vi"))
						AppUtils.openVietnameseDictionary("", RoomChatActivity.this);
					else
						TranslateItemView.openDictionary(RoomChatActivity.this, "");
				}
			});
		
			
			exitButton = findViewById(R.id.btnExit);

			exitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			}); 
			
			// Initial recorder; each press of the record button replaces it with one named after
			// the session.
			recorder = new VoiceRecorder(this, "");
			
			sendButton = findViewById(R.id.btnSend);
			
			secondsText = findViewById(R.id.tv_second);
			
			
			recordButton = findViewById(R.id.btnRecord);
			
			// The record button starts hidden here, though its touch handler is still attached.
			recordButton.setVisibility(View.GONE);

			recordButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						findViewById(R.id.ln_recording).setVisibility(View.VISIBLE);
						// Shares receiveCount with received files, so a clip's name never reuses a
						// number taken by this session's received files.
						receiveCount++;
						recorder = new VoiceRecorder(RoomChatActivity.this, sessionManager.getSessionId() + "_" + receiveCount);
						recorder.startRecording();
						
						// Counts up, not down: each second it shows the seconds since the press.
						// It replaces the waiting countdown in the same field.
						countdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
							long startTime = System.currentTimeMillis();
							@Override
							public void onTick(long millisUntilFinished) {
								secondsText.setText("" + (System.currentTimeMillis() - startTime) / 1000);
							}

							@Override
							public void onFinish() {
							}
						};
						countdownTimer.start();
					}
						break;
						
					case MotionEvent.ACTION_UP:{
						if (recorder != null) {
							findViewById(R.id.ln_recording).setVisibility(View.GONE);
							// Cancels the elapsed-time timer made on ACTION_DOWN, since the field
							// now points to it.
							countdownTimer.cancel();
							String filePath = recorder.stopRecording();
							// A clip that could not be sent is not shown as sent.
							if (sendAudioFile(filePath)) {
								ChatMessage chatMsg = new ChatMessage("You", filePath, true, System.currentTimeMillis(), 2);
								runOnUiThread(new MessageArrivedRunnable(RoomChatActivity.this, chatMsg));
							}
						}
						}
						break;
					}
					
					// Returning true for ACTION_DOWN is what makes the view receive the matching
					// ACTION_UP.
					return true;
				}
			});
			
			inputMessage = findViewById(R.id.inputMsg);
			
			
			inputMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key sends a down and an up; only the up goes on, and the down
				// is consumed.
				if (event != null && event.getAction() != KeyEvent.ACTION_UP)
					return true;

				// Take the first suggestion when the drop-down is open
				if (inputMessage.isPopupShowing() && inputMessage.getAdapter() != null){
					if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH){
						String text = (String) inputMessage.getAdapter().getItem(0);
						
						if (text == null || text.equals(""))
							return false;
						
						inputMessage.dismissDropDown();
						inputMessage.setText(text);
						inputMessage.setSelection(inputMessage.length());
					}
					// Every action is consumed and none sends, so messages go out only through the
					// send button.
					return true;
				}
		        return true;
		    }
			});

			inputMessage.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Send stays disabled until the text is non-blank and the match request has
					// gone out.
					sendButton.setEnabled(!s.toString().trim().equals("") && joinedRoom);
				}
			});

			messageList = findViewById(R.id.list_view_messages);

			TextView headTextView = new TextView(RoomChatActivity.this);

			headTextView.setPadding(20, 10, 20, 10);
			headTextView.setWidth(LayoutParams.MATCH_PARENT);
			headTextView.setGravity(Gravity.CENTER);
			headTextView.setText(R.string.chat_connected);
			headTextView.setTextColor(getResources().getColor(R.color.text_grey_800_color));
			messageList.addHeaderView(headTextView);
			
			
			footerText = new TextView(RoomChatActivity.this);

			footerText.setPadding(20, 10, 20, 10);
			footerText.setWidth(LayoutParams.MATCH_PARENT);
			footerText.setGravity(Gravity.CENTER);
			footerText.setTextColor(getResources().getColor(R.color.red));
			footerText.setVisibility(View.GONE);
			messageList.addFooterView(footerText);

			messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													
					// position 0 is the header view
					String text = messageAdapter.getMessageText(position - 1);
					// Type-2 items are files whose text is a path, so they are not opened in the
					// translator.
					if (text != null && !text.equals("") && messageAdapter.getMessageType(position - 1) != 2) {
						Intent intent = new Intent(RoomChatActivity.this, TranslateActivityV2.class);
						intent.putExtra("isAllowCopy", true);
						intent.putExtra("sentence", text);
						startActivity(intent);
					}
					
				}
			});

			waitingLayout = findViewById(R.id.ln_waitting);
			countdownText = findViewById(R.id.coundonwn_timmer);
			
			// Set before connectSocket runs, since every socket callback reads it.
			sessionManager = new ChatPrefs(getApplicationContext());

			userData = UserData.getUserData(this);
			// This extra defaults to 1 for the profile, while the match condition reads the same
			// extra with a default of 0.
			userLevel = getIntent().getIntExtra("level", 1);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The text goes out in a kind-120 frame with the current session id; the input
					// is cleared even when there is no socket, and nothing is listed until a
					// kind-150 frame returns it.
					LoginInfo message = new LoginInfo(sessionManager.getSessionId(), inputMessage.getText()
							.toString());
					
					inputMessage.getEditableText().clear();
					
					if (socketClient != null) {
						Envelope sending = new Envelope(120, message);
						socketClient.send(sending.toJsonString());
					}
				}
			});


			
			// Integer.MAX_VALUE milliseconds, about 24.8 days, keeps this running until cancelled;
			// each tick moves the display 10, 9, ..., 0, then 9 again.
			countdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					
					if(isFinishing()){
						cancel();
						return;
					}
					
					countdownSeconds--;

					if (countdownSeconds < 0) {
						countdownSeconds = 10 - 1;
					}
					countdownText.setText("" + countdownSeconds);

					// The fifth tick brings the display to 5, and from then on the exit button is
					// enabled.
					if (countdownSeconds <= 5) {
						exitButton.setEnabled(true);
					}
				}

				@Override
				public void onFinish() {
					if (!isFinishing())
						finish();
				}
			};
			countdownTimer.start();

			messages = new ArrayList<ChatMessage>();
			messageAdapter = new MessageAdapter(RoomChatActivity.this, messages);

			messageList.setAdapter(messageAdapter);
			

			new Thread(new AutoCompleteLoader(RoomChatActivity.this)).start();

			
			// More than 20 chats counted today blocks the chat: with 21 the dialog shows and the
			// socket is never opened; with 20 the connection starts.
			int currentCount = AppPrefs.getDailyCount(RoomChatActivity.this);
			
			if(currentCount > 20){
				AlertDialog.Builder builder = new AlertDialog.Builder(RoomChatActivity.this);
				String msg = getString(R.string.limited_chat_a_day, 20);
	            builder.setTitle(R.string.app_name)
	                    .setMessage(msg)
	                    .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
	                        @Override
							public void onClick(
	                                DialogInterface dialog, int id) {
	                        	dialog.dismiss();	                        	
		                        	finish();
	                        }
	                    })
	                  
	                    .setCancelable(false)
	                    .show();

			}else
				connectSocket();

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects only a connected client, then drops the reference.
		if(socketClient != null && socketClient.isConnected())
			socketClient.disconnect();
		socketClient = null;
		// A file still being received is closed.
		try {
			if (receiveStream != null) receiveStream.close();
		} catch (IOException e) {
		}
		
	}
	
	@Override
	public void finish() {

		// Saving runs on a new thread so finish returns at once; it reads messages and the stored
		// profile after the activity has started closing.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only chats with more than two messages are saved.
				if (messages != null && messages.size() > 2){
					
					Gson gson = new Gson();
					String json = gson.toJson(messages);
					
					// Day first, then month, year and 24-hour time, formatted in the default
					// locale.
					final String dateFormat = "dd/MM/yyyy HH:mm:ss";
					SimpleDateFormat sf = new SimpleDateFormat(dateFormat);

					String date = sf.format(new Date(System.currentTimeMillis()));
					ChatHistorySaver chatHistorySaver = new ChatHistorySaver(RoomChatActivity.this);
					// The partner's name and language come from the profile stored at kind 140.
					chatHistorySaver.saveHistory(sessionManager.getProfile().profile_name, sessionManager.getProfile().profile_language, date, json);
				}
			}
		}).start();

		
		
		super.finish();
	}
	

	/**
	 * Returns false if the clip could not be read or the socket is closed. The file is read before
	 * 116 goes out, so a clip that cannot be read sends nothing.
	 */
	public boolean sendAudioFile(String filePath) {

		try {
			
			Envelope sendFileStart = new Envelope(116,
    				new Placeholder());				
			
			File sourceFile = new File(filePath);
			
			// The whole clip is read into one array by a single read call, sized by the file
			// length cast to int.
			int size = (int) sourceFile.length();
	        byte[] bytes = new byte[size];
	        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(
	        		sourceFile));
	        buf.read(bytes, 0, size);
	        buf.close();
			
			// The client reports a send on a closed socket through onError, not to this caller.
			if (!socketClient.isConnected()) return false;
			// The frames go out in the order 116, the bytes as one binary frame, then 117,
			// matching how handleMessage and the binary callback receive files.
			socketClient.send(sendFileStart.toJsonString());
			
			socketClient.send(bytes);
			
			Envelope sendFileEnd = new Envelope(117,
    				new Placeholder());				
			
			socketClient.send(sendFileEnd.toJsonString());
			
		} catch (Exception e) {
			// A null socketClient or an unreadable file also ends here with false.
			return false;
		}
		return true;

	}
}
