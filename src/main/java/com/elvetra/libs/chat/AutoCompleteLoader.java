/*
 * Loads autocomplete suggestions from a raw text resource, one per line, into the activity's items
 * list, then on the UI thread wraps them in a filtering adapter attached to the message input. The
 * adapter reports match counts through a Handler, whose callback resizes the dropdown and
 * refreshes or invalidates the adapter.
 */
package com.elvetra.libs.chat;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.elvetra.bibo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class AutoCompleteLoader implements Runnable {

	final RoomChatActivity activity;

	AutoCompleteLoader(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ArrayList<String> list = new ArrayList<>();
		String content = "";
		try (InputStream inputStream = activity.getResources().openRawResource(R.raw.autocomplete);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
			// The first line is trimmed, blank lines are skipped, and on any read error the list
			// keeps whatever lines were read before it.
			if ((content = bufferedReader.readLine()) != null) content = content.trim();
			while (content != null) {
				if (!content.equals("")) list.add(content);
				content = bufferedReader.readLine();
			}
		} catch (Exception e) {
		}
		activity.items = list;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The Handler is built inside the UI-thread block, so it binds to the main looper
				// and its callback may touch views.
				activity.autoCompleteAdapter = new FilterableStringAdapter(activity, R.layout.item_auto_complete, R.id.text1, activity.items, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg != null && msg.obj != null) {
							Integer count = (Integer) msg.obj;
							// With 5 or more matches the dropdown is held at a fixed height. With
							// 3 it wraps its content and the adapter refreshes. With 0 it wraps
							// and the adapter is invalidated.
							if (count >= 5) {
								activity.inputMessage.setDropDownHeight(activity.getResources().getDimensionPixelOffset(R.dimen.auto_complete_height)
										+ activity.getResources().getDimensionPixelOffset(R.dimen.padding_margin_large));
							} else {
								activity.inputMessage.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
							}
							if (count > 0) {
								activity.autoCompleteAdapter.notifyDataSetChanged();
							} else {
								activity.autoCompleteAdapter.notifyDataSetInvalidated();
							}
						}
						return false;
					}
				}));
				activity.inputMessage.setAdapter(activity.autoCompleteAdapter);

				activity.inputMessage.setThreshold(1); //will start working from first character
			}
		});
	}
}
