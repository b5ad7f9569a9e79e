/*
 * Plain data holder for one chat line, with public fields that Gson reads and fills when a history
 * is stored and loaded.
 */
package com.elvetra.libs.chat;

/**
 * One line of a chat. type 1 is text; type 2 is a voice clip and text holds its file path. mine
 * marks this user's own lines. Lists of these are stored as JSON in the chat history.
 */
public class ChatMessage {
	public String sender;
	public String text;
	public boolean mine;
	public long timestamp;
	public int type = 1;

	public ChatMessage(String sender, String text, boolean mine, long timestamp) {
		// The four-argument form always makes a text line (type 1).
		this(sender, text, mine, timestamp, 1);
	}

	public ChatMessage(String sender, String text, boolean mine, long timestamp, int type) {
		this.sender = sender;
		this.text = text;
		this.mine = mine;
		this.timestamp = timestamp;
		this.type = type;
	}
}
