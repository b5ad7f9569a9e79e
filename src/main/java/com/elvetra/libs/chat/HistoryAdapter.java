/*
 * Adapter over the loaded history list that shows each conversation's nation, partner name and
 * date through formatted string resources. Remove mode is switched by showRemoveButtons and
 * hideRemoveButtons, and it shows a delete icon on each row. Tapping the icon removes the item
 * from the shared list at once, then deletes it from storage on a background thread.
 */
package com.elvetra.libs.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.database.ChatHistorySaver;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	private final ArrayList<ChatHistoryItem> items;
	private final LayoutInflater inflater;
	private final Context context;

	public HistoryAdapter(Context context, ArrayList<ChatHistoryItem> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	private boolean removeMode = false;
	public ChatHistoryItem getItem(int position) {
		// A null list or a position past the end gives null instead of an exception.
		if (items == null || position >= items.size()) {
			return null;
		}

		return items.get(position);
	}

	public void hideRemoveButtons() {
		removeMode = false;
		notifyDataSetChanged();
	}

	public boolean isRemoveMode() {
		return removeMode;
	}

	public void showRemoveButtons() {
		removeMode = true;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		ChatHistoryItem item = getItem(position);
		// The stored conversation id is used as the row id, or 0 when the position has no item.
		return item != null ? item.getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatHistoryItem item = getItem(position);
		
		if (convertView == null) {
			// Recycled rows keep their old state, so both branches below must set the remove
			// icon's visibility.
			convertView = inflater.inflate(R.layout.item_history, null);
		}
		
		if (removeMode) {
			convertView.findViewById(R.id.iv_remove).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.iv_remove).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This list is the same instance as the activity's histories, so the
					// activity's list changes too before the storage delete runs.
					items.remove(item);
					notifyDataSetChanged();
					new Thread(new Runnable() {
						public void run() {
							new ChatHistorySaver(context).deleteHistory(item);
						}
					}).start();
				}
			});
		}else {
			convertView.findViewById(R.id.iv_remove).setVisibility(View.INVISIBLE);
		}
		
		((TextView)convertView.findViewById(R.id.nation)).setText(context.getString(R.string.chat_nation, item.getNation()));
		((TextView)convertView.findViewById(R.id.partner_name)).setText(context.getString(R.string.chat_name, item.getPartnerName()));
		((TextView)convertView.findViewById(R.id.date)).setText(context.getString(R.string.chat_date, item.getDate()));
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// When the list is empty, no position can be clicked.
		if (getCount() == 0)return false;
		return super.isEnabled(position);
	}
}
