/*
 * String list adapter whose visible rows come only from a search filter, so nothing shows until a
 * non-empty query runs. ItemFilter places items that start with the query before items that only
 * contain it. Matching ignores case and is also tried with apostrophes removed. The result is then
 * published, and its size is reported to an optional Handler.
 */
package com.elvetra.libs.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterableStringAdapter extends ArrayAdapter implements Filterable {
	private ArrayList<String> allItems;
	/**
	 * Null until the first filter result is published, so getCount reports 0 and no rows show
	 * before then.
	 */
	private ArrayList<String> filteredItems;
	private FilterableStringAdapter.ItemFilter filter;
	Handler handler;

	public FilterableStringAdapter(Context context, int resource,
			int textViewResourceId, List<String> items, Handler handler) {
		super(context, resource, textViewResourceId, items);
		allItems = (ArrayList<String>) items;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return filteredItems == null ? 0 : filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end of the filtered list instead of throwing.
		return getCount() == 0 ? null : filteredItems.size() > position ? filteredItems
				.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new FilterableStringAdapter.ItemFilter();
		return filter;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			if (allItems == null) {
				synchronized (this) {
					allItems = new ArrayList<String>(filteredItems);
				}
			}

			// A null or empty query gives an empty result, not the full list.
			if (constraint == null || constraint.length() == 0) {
				synchronized (this) {
					results.values = new ArrayList<String>();
					results.count = 0;
				}

			} else {
				String prefixString = constraint.toString().toLowerCase(
						Locale.ENGLISH);
				// Works on a copy, so the second pass can drop first-pass matches without touching
				// allItems.
				final ArrayList<String> list = new ArrayList<String>(allItems);

				final ArrayList<String> matches = new ArrayList<String>();

				for (int i = 0; i < list.size(); i++) {

					String item = list.get(i);
					String itemLC = item.toLowerCase(Locale.ENGLISH);

					// Example: the query "dont" matches "Don't worry" here, because the lowercase
					// item with its apostrophe stripped becomes "dont worry".
					if (itemLC.startsWith(prefixString)
							|| itemLC.replace("'", "").startsWith(prefixString)) {
						matches.add(item);
					}
				}

				// Removing the prefix matches stops the contains pass from adding them twice and
				// keeps them first. With the query "ca", "Cat" comes before "Vacation".
				list.removeAll(matches);
				for (int i = 0; i < list.size(); i++) {
					String item = list.get(i);
					String itemLC = item.toLowerCase(Locale.ENGLISH);
					if (itemLC.contains(prefixString)
							|| itemLC.replace("'", "").contains(prefixString)) {
						matches.add(item);
					}
				}

				results.values = matches;
				results.count = matches.size();

			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			if (results.values != null) {
				filteredItems = (ArrayList<String>) results.values;
			} else {
				filteredItems = new ArrayList<String>();
			}

			// The new row count goes out as an Integer in msg.obj; with no handler the result is
			// only stored.
			if (handler != null) {
				Message msg = new Message();
				msg.obj = new Integer(filteredItems.size());
				FilterableStringAdapter.this.handler.sendMessage(msg);
			}
		}
	}
}
