/*
 * Shows a lesson's words as a list where each word can be played back and practised by speech, and
 * every spoken attempt is scored. startRecognition stores the target in currentWord and starts the
 * recognizer; partial, no-match and error callbacks stop listening, and onRecognitionResult scores
 * the final hypothesis through scoreAnswer, which saves the word and refreshes the learned count
 * in the title. The callbacks and the playback and recording methods share currentWord, adapter,
 * recognizer and the static state field, and several of them lock on one string literal. Some
 * behaviour branches on the package name, so one class serves several app builds.
 */
package com.dordalia;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.AdHelper;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProWord;
import edu.cmu.pocketsphinx.Hypothesis;

public class ActivityPro extends BaseActivityPro implements OnClickListener {

	/**
	 * Used only by one package build for asset playback; it is created lazily, reused through
	 * reset(), and released in onDestroy.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * computeScore receives the try count from before this attempt; the count is then raised, the
	 * star stored and the word saved, and onRecognitionFinished updates the learned count shown in
	 * the title.
	 */
	private int scoreAnswer( String text ) {
		int star = SpeechRecognizer.computeScore(currentWord.getName(), text,
			currentWord.getTrying(), getPackageName(), countLearnedWords());
		currentWord.setTrying(currentWord.getTrying() + 1);
		currentWord.setStar(star);
		database.save(currentWord);
		if (getPackageName().equals("com.elvetra.phatamtienganh")) {
			notifyWordPracticed(currentWord);
		}
		onRecognitionFinished();
		return star;
	}

	public void notifyWordPracticed(EntryProWord word) {
		if (isFinishing()) {
			return;
		}
		if (word == null) {
			return;
		}
	}

	@Override
	public void onError(Exception e) {
		if (isFinishing()) {
			return;
		}
		// Java interns string literals, so every block locked on this literal shares one monitor
		// with the other callbacks and recording methods.
		synchronized ("BaseActivityPro") {
			if (currentWord == null || adapter == null || recognizer == null) {
				return;
			}
			currentWord.setRecording(false);
			adapter.notifyDataSetChanged();
			recognizer.stopListening();
		}

	}

	@Override
	public void onRecognitionResult(Hypothesis r) {
		if (isFinishing()) {
			return;
		}
		BaseActivityPro.state = 0;
		if (currentWord == null || adapter == null) {
			return;
		}
		currentWord.setRecording(false);
		// A null hypothesis skips scoring and yields -1, so it takes the failure path with its
		// sound and toast without adding a try or saving the word.
		final int star = r != null ? scoreAnswer(r.getHypstr()) : -1;
		if (star <= 0) {
			playFailSound();
			Toast.makeText(this, R.string.recognize_fail, Toast.LENGTH_LONG).show();
		} else {
			playRightSound();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void stopRecording() {
		synchronized ("BaseActivityPro") {
			generation++;
			BaseActivityPro.state = 0;
			if (player != null) {
				player.stop();
			}
			if (recognizer != null) {
				recognizer.stopListening();
			}

			// No list yet when the screen closes from onCreate.
			if (adapter == null) {
				return;
			}
			adapter.setSelectedPosition(-1);
			adapter.clearRecording();
		}
	}

	@Override
	public void onPartialResult(Hypothesis r) {
		synchronized ("BaseActivityPro") {
			if (r == null) {
				return;
			}
			String t = r.getHypstr();
			if (this.currentWord != null) {
				// An answer containing a space has several words, so partial results are ignored
				// and listening goes on; a single-word answer stops at its first non-empty
				// partial.
				if (this.currentWord.getName().contains(" ")) {
					return;
				}
			}
			if (t != null && t.length() > 0) {
				if (recognizer != null) {
					recognizer.stopListening();
				}
			}
		}
	}

	@Override
	public void playPronunciation(int position, Handler h) {
		stopRecording();
		if (words == null || position > words.size() - 1) {
			return;
		}
		// Plays the name through playAudio first, and only its completion callback starts the
		// word's own audio.
		BaseActivityPro.state = 3;
		final EntryProWord word = words.get(position);
		playAudio(word.getName(), new Callback() {

			@Override
			public void onDone() {
				playWordAudio(word);
			}
		});
	}

	@Override
	public void playAtPosition(int position) {
	}

	@Override
	public void onNoMatch() {
		if (isFinishing()) {
			return;
		}
		synchronized ("BaseActivityPro") {
			if (currentWord == null || adapter == null || recognizer == null) {
				return;
			}
			currentWord.setRecording(false);
			// The final result that stopListening posts scores the attempt once.
			adapter.notifyDataSetChanged();
			recognizer.stopListening();
		}
	}

	@Override
	public void playWordAudio(EntryProWord word) {
		stopRecording();
		if (word == null) {
			return;
		}
		// Only this build plays an asset through the local MediaPlayer; every other build hands
		// playback to the word itself. A missing or empty mp3 path plays nothing.
		if (getPackageName().equals("com.elvetra.tienganhlop13")) {
			String mp3 = word.getMp3();
			String name = word.getName();
			if (mp3 == null || mp3.equals("")) {
				return;
			}
			try {
				// A reused player needs reset() before a new data source; if reset throws, the
				// player is dropped and a fresh one is made below.
				if (mediaPlayer != null) {
					mediaPlayer.reset();
				}
			} catch (Exception e) {
				mediaPlayer = null;
			}
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			try {
				if (getPackageName().equals("com.elvetra.tienganhlop13")) {
					AssetFileDescriptor descriptor = getAssets().openFd(mp3);
					mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
					descriptor.close();
				} else {
					mediaPlayer.setDataSource(mp3);
				}
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new PlayOnPreparedListener(
					this));
			} catch (Exception e) {
				// Any failure opening, loading or preparing the asset falls back to speaking the
				// word's name.
				helper.speak(name);
			}
		} else {
			word.playAudio(this, helper);
		}
	}

	@Override
	public boolean startRecognition(EntryProWord word) {
		synchronized ("BaseActivityPro") {
			// An empty word or a missing recognizer returns false without changing state; the
			// missing recognizer also shows an error dialog.
			if (word == null || word.getName().equals("")) {
				return false;
			}
			if (recognizer == null) {
				StorageUtil.showTitledDialog(getString(R.string.error_title),
					getString(R.string.recognize_setup_fail), this);
				return false;
			}
			BaseActivityPro.state = 2;
			playStartSoundDelayed();
			// The result callbacks score and update whatever currentWord holds, so it must point
			// at this word before listening starts.
			currentWord = word;
			int timeout = computeTimeout(word.getName());
			String answer = word.getName();
			return recognizer.startListening(timeout, answer);

		}

	}

	@Override
	public void onIdle() {

	}

	@Override
	public void onClick(View view) {
		// Only this build reacts, sending the lesson and its words in a local broadcast, with id
		// 1, 2 or 3 chosen by which header button was pressed.
		if (getPackageName().equals("com.elvetra.phatamtienganh")) {
			Intent intent = new Intent("start_practice");
			intent.putExtra("entries", words);
			intent.putExtra("lesson", lesson);
			if (view.getId() == R.id.btn_pro_read) {
				intent.putExtra("id", 1);
			} else if (view.getId() == R.id.btn_pro_listen) {
				intent.putExtra("id", 2);
			} else if (view.getId() == R.id.btn_pro_write) {
				intent.putExtra("id", 3);
			}
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ActivityPro.this).sendBroadcast(intent);
		}
	}

	boolean allowDelete = false;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Two packages are matched exactly first, then substrings are checked, and any other
		// package gets the default dictionary name.
		if (getPackageName().equals("elvetra.co.hoctienganhv2")
			|| getPackageName().equals("elvetra.co.hoctienganh")) {
			dictName = getString(R.string.en_study_vocab_dic);
		} else {
			if (getPackageName().contains("phatam")) {
				dictName = getString(R.string.phatam_dic);
			} else if (getPackageName().contains("tienganhlop13")) {
				dictName = getString(R.string.lop13_dic);
			} else {
				dictName = getString(R.string.vocab_dic);
			}
		}
		setContentView(R.layout.activity_pro);
		// This method does not set lesson or words; if either is missing the activity finishes
		// before any listener or adapter is set up.
		if (lesson == null || words == null) {
			finish();
			return;
		}
		AppPrefs.incrementOpenCount(ActivityPro.this);

		allowDelete = getIntent().getBooleanExtra("allow_delete", false);
		if (allowDelete) {
			findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
			findViewById(R.id.imgDelete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick( View v ) {
						if (adapter == null)
							return;
						showProgress(getString(R.string.processing));
						// Unfavoriting runs off the UI thread behind a progress dialog; the dialog
						// is dismissed and the list redrawn back on the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								adapter.unfavoriteAll();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissProgress();
										adapter.notifyDataSetChanged();
									}
								});
							}
						}).start();
					}
				});
		} else {
			findViewById(R.id.imgDelete).setVisibility(View.GONE);
		}
		int color = getIntent().getIntExtra("color",
			getResources().getColor(R.color.main));
		AppUtils.setStatusBarColor(this, color);
		findViewById(R.id.header).setBackgroundColor(color);

		findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick( View v ) {
				finish();
			}
		});
		findViewById(R.id.imgMenu).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(
			R.color.background_color));

		boolean isDisplayHeader = getIntent().getBooleanExtra("display_header",
			false);
		View headerView = null;
		// A plain spacer replaces the lesson header when there are no words or the caller did not
		// ask for one; the header's three buttons route to this activity's onClick.
		if (words.size() == 0 || !isDisplayHeader) {
			headerView = AppUtils.createSpacerView(this, 4);
		} else {
			ProLessonView hView = new ProLessonView(this, lesson);
			headerView = hView;
			headerView.findViewById(R.id.btn_pro_read).setOnClickListener(this);
			headerView.findViewById(R.id.btn_pro_listen).setOnClickListener(
				this);
			headerView.findViewById(R.id.btn_pro_write).setOnClickListener(
				this);
			// A lesson id of -1 keeps the header buttons but hides the header content.
			if (lesson.getId() == -1) {
				hView.hideContent();
			}
		}
		listView.addHeaderView(headerView);
		View footerView = AppUtils.createSpacerView(this, 4);
		listView.addFooterView(footerView);
		adapter = new WordListAdapter(this, words);
		listView.setAdapter(adapter);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {

			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		textView = (TextView) findViewById(R.id.txtTitle);
		// Sets the initial title and learned count before any attempt is made.
		onRecognitionFinished();

		// JSGF grammar listing every word of the lesson as an alternative
		if (words != null && words.size() != 0) {
			// Builds one rule with every lesson word as an alternative; for words A and B it reads
			// "public <item> = A | B ;", each name passed through SpeechRecognizer.normalize.
			StringBuilder sb = new StringBuilder("#JSGF V1.0;\n");
			sb.append("grammar menu;\n" + "public <item> = "
				+ SpeechRecognizer.normalize(words.get(0).getName()));
			for (int i = 1; i < words.size(); i++) {
				sb.append(" | "
					+ SpeechRecognizer.normalize(words.get(i).getName()));
			}
			sb.append(" ; \n");
			grammar = sb.toString();
		}
		// An empty lesson shows only the empty message; otherwise the banner loads, and the
		// recognizer is started only when recording permission is already held.
		if (words.size() == 0) {
			findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			AdHelper.loadBanner(this, (ViewGroup)findViewById(R.id.lnAdmob));
			if (hasRecordPermission()) {
				initRecognizerAsync();
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing and clearing the player keeps a later call from touching a released instance.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		// Returns true for every item, though only the home item closes the screen.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void refreshAdapter() {
		super.refreshAdapter();
	}

	@Override
	protected void onRecognitionFinished() {

		if (words == null) {
			return;
		}
		int count = countLearnedWords();
		String title = lesson.getName();
		// Lessons with id 1401 or a negative id show only the total, such as "Name (5)"; any other
		// lesson shows learned over total, such as "Name (2/5)".
		if (lesson.getId() != 1401
			&& lesson.getId() >= 0) {
			textView.setText(title + " (" + count + "/" + words.size() + ")");
		} else {
			textView.setText(title + " (" + words.size() + ")");
		}
		if (getActionBar() != null) {
			setTitle(textView.getText());
		}
	}

	protected int countLearnedWords() {
		if (words == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < words.size(); i++) {
			EntryProWord word = words.get(i);
			// Only stars above 2 count as learned; stars 3, 1 and 5 give a count of 2.
			if (word.getStar() > 2) {
				count++;
			}
		}
		return count;
	}

}
