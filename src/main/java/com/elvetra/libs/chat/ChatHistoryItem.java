/*
 * Holds one saved chat conversation: an id plus the partner name, date and nation strings. All
 * four are set once in the constructor and only read through the getters.
 */
package com.elvetra.libs.chat;

public class ChatHistoryItem {

	private int id;
	private String partnerName;
	private String date;
	private String nation;
	
	public ChatHistoryItem(int id, String partnerName, String date, String nation) {
		super();
		this.id = id;
		this.partnerName = partnerName;
		this.date = date;
		this.nation = nation;
	}
	public String getDate() {
		return date;
	}
	/**
	 * HistoryAdapter uses this as the row id, and HistoryLoadedCallback sends it as the "id" extra
	 * when a conversation is opened.
	 */
	public int getId() {
		return id;
	}

	public String getNation() {
		return nation;
	}
	public String getPartnerName() {
		return partnerName;
	}
}
