/*
 * A summary row that inflates the search-word popup layout into itself and shows a practice
 * entry's display word and meaning note. bind can be called again to reuse the row.
 */
package com.elvetra.libs.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.WordEntryPractice;

/**
 * A row of the practice summary: the word and its meaning.
 */
public class PracticeItemView extends LinearLayout {
    TextView wordText;
    TextView meanText;

    public PracticeItemView(Context context, WordEntryPractice entry) {
        super(context);
        // View.inflate with this view as root attaches the layout and returns the root, so self is
        // this view.
        View self = View.inflate(context, R.layout.popup_search_word_layout, this);
        wordText = self.findViewById(R.id.txtWord);
        meanText = self.findViewById(R.id.txtMean);
        bind(entry);
    }

    public void bind(WordEntryPractice entry) {
        // The views are looked up once in the constructor, so bind only sets text.
        wordText.setText(entry.getDisplayWord());
        meanText.setText(entry.getMeanNote());
    }
}
