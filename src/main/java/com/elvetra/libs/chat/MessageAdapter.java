package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Backs the chat list with the caller's list as given, not a copy, so later edits to that list
 * show after a notify.
 */
public class MessageAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChatMessage> items;
	private MediaPlayer player;

	public MessageAdapter(Context context, List<ChatMessage> items) {
		this.context = context;
		this.items = items;
	}
	/**
	 * Returns null for an index outside the list.
	 */
	public String getMessageText(int position) {
		if (position < 0 || position >= items.size()) return null;
		ChatMessage item = items.get(position);
		return item.text;
	}
	/**
	 * Returns -1 for an index outside the list.
	 */
	public int getMessageType(int position) {
		if (position < 0 || position >= items.size()) return -1;
		ChatMessage item = items.get(position);
		return item.type;
	}
	/**
	 * Returns quietly on a null, empty or missing path, and swallows every failure. Each call
	 * creates a new player and replaces the field. Playback starts once preparation finishes, and
	 * the player releases itself on completion; if setting the source or preparing fails, the
	 * stream is closed and the new player released here, since it will never complete.
	 */
	public void playAudio(final String audioFile) {
		if (audioFile == null || audioFile.equals("")) return;
		FileInputStream fis = null;
		try {
			File audio = new File(audioFile);
			if (!audio.exists()) return;
			fis = new FileInputStream(audio);
			player = new MediaPlayer();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						mp.start();
					} catch (Exception e) {}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.release();
					} catch (Exception e) {}
				}
			});
			player.setDataSource(fis.getFD());
			// The stream can be closed here because setDataSource has taken the descriptor by the
			// time it returns.
			fis.close();
			// prepare() blocks the calling thread until the file is ready.
			player.prepare();
		} catch (Exception e) {
			// With the stream open, the new player exists. Closing the stream again is harmless.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ce) {}
				player.release();
			}
		}
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		if (items != null) return items.size();
		else return 0;
	}
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= items.size()) return null;
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates a fresh row chosen by type and by
		// whether the message is mine.
		final ChatMessage chatMessage = items.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;
		// type 1: text message, type 2: audio message
		if (chatMessage.type == 1) {
			if (items.get(position).mine) row = inflater.inflate(
					R.layout.list_item_message_right, null);
			else row = inflater.inflate(R.layout.list_item_message_left, null);
			TextView lblMsgFrom = row.findViewById(R.id.lblMsgFrom);
			TextView txtMsg = row.findViewById(R.id.txtMsg);
			TextView tvDate = row.findViewById(R.id.tv_date);
			txtMsg.setText(chatMessage.text);
			lblMsgFrom.setText(chatMessage.sender);
			// timestamp is epoch millis, shown on the 24-hour clock.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			tvDate.setText(df.format(new Date(chatMessage.timestamp)));
			row.setTag(chatMessage);
		}
		else if (chatMessage.type == 2) {
			if (items.get(position).mine) row = inflater.inflate(
					R.layout.item_chat_mp3_right, null);
			else row = inflater.inflate(R.layout.item_chat_mp3_left, null);
			TextView lblMsgFrom = row.findViewById(R.id.lblMsgFrom);
			ImageView ivMP3 = row.findViewById(R.id.iv_mp3);
			TextView tvDate = row.findViewById(R.id.tv_date);
			ivMP3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For audio rows, text holds the file path.
					playAudio(chatMessage.text);
				}
			});
			lblMsgFrom.setText(chatMessage.sender);
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			tvDate.setText(df.format(new Date(chatMessage.timestamp)));
			row.setTag(chatMessage);
		}

		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		// An empty list makes every position disabled.
		if (getCount() == 0) return false;
		return super.isEnabled(position);
	}
}
