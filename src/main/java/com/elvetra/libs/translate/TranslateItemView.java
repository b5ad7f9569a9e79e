/*
 * Row of up to two tappable words used by TranslateActivity, where tapping a word looks it up.
 * setWords fills or hides each TextView. onClick takes the stored language, or the device language
 * when none is stored: "vi" opens the Vietnamese dictionary and any other language goes to
 * openDictionary. openDictionary is static so it works with any Context; it checks the network and
 * starts PopupDictionaryActivity with EXTRA_WORD and EXTRA_TO.
 */
package com.elvetra.libs.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.ads2.AppPrefs;

public class TranslateItemView extends LinearLayout implements View.OnClickListener {
	Activity activity;
	TextView word1View;
	TextView word2View;

	public TranslateItemView(Activity activity) {
		super(activity);
		this.activity = activity;
		// View.inflate with this as root attaches the layout to this row and returns the row, so
		// the lookups search this row's children.
		View view = View.inflate(activity, R.layout.translate_item, this);
		word1View = view.findViewById(R.id.txtWord1);
		word2View = view.findViewById(R.id.txtWord2);
		word1View.setOnClickListener(this);
		word2View.setOnClickListener(this);
	}

    public static void openDictionary(Context context, String selectedWord) {
        // A null context or word does nothing. An empty word is still sent, and the popup then
        // opens its search box for it.
        if (context == null || selectedWord == null) {
            return;
        }

        if(!AppUtils.isNetworkAvailable(context)){
            // no network connection
            StorageUtil.showMessageDialog(R.string.error_no_network, context);
            return;
        }

        Intent intent = new Intent(context, PopupDictionaryActivity.class);
        intent.putExtra("EXTRA_WORD", selectedWord);
        String targetLang = AppPrefs.getLanguageCode(context);
        if (targetLang.equals("")) {
            targetLang = AppUtils.getDeviceLanguage();
        }
        intent.putExtra("EXTRA_TO", targetLang);
        context.startActivity(intent);
    }

	public void setWords(String word1, String word2) {
		// A null or blank word hides its view, so a row given "" as word2 shows just one word.
		if (word1 != null && !word1.trim().equals("")) {
			word1View.setVisibility(View.VISIBLE);
			word1View.setText(word1);
		} else {
			word1View.setVisibility(View.GONE);
		}

		if (word2 != null && !word2.trim().equals("")) {
			word2View.setVisibility(View.VISIBLE);
			word2View.setText(word2);
		} else {
			word2View.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The cast holds because this listener is set only on word1View and word2View.
		TextView tv = (TextView) v;
        String targetLang = AppPrefs.getLanguageCode(activity);
        if (targetLang.equals("")) {
            targetLang = AppUtils.getDeviceLanguage();
        }

        if (targetLang.equals("vi")) {
            AppUtils.openVietnameseDictionary(tv.getText()
                    .toString().trim(), activity);
        } else {
            openDictionary(activity, tv.getText().toString().trim());
        }
	}

}
