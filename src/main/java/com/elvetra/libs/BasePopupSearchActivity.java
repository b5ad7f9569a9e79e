/*
 * Abstract search popup. Each change to the search text calls the subclass's filterEntries and
 * shows the returned list through a single WordListAdapter, created on the first change and
 * refilled after that. A result is passed to onEntryChosen in two cases: the user taps a row, or
 * the keyboard's enter, search, go or done action fires, which picks the first row. The popup then
 * finishes. If the list is empty when the keyboard action fires, onQueryWithoutResult receives the
 * trimmed query instead.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.adapter.WordListAdapter;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.entry.EntryProWord;

import java.util.ArrayList;

public abstract class BasePopupSearchActivity extends Activity {
    protected EditText searchEdit;
    protected ListView listView;
    protected ImageView clearButton;
    /**
     * Null until the search text first changes. The editor-action handler checks for this, and row
     * taps can only happen once a list is showing.
     */
    protected WordListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_search);

        clearButton = findViewById(R.id.btn_clear);
        searchEdit = findViewById(R.id.edit_text_search);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppUtils.hideKeyboard(BasePopupSearchActivity.this, searchEdit);
                // The position indexes the adapter's current filtered list, so the entry matches
                // the tapped row.
                final EntryProWord entry = (EntryProWord) adapter.getItem(position);
                onEntryChosen(entry);
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting "" fires onTextChanged, which filters again with an empty query.
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Before any typing there is no adapter to pick from, so the action is consumed
                // and ignored.
                if (searchEdit == null || adapter == null) return true;
                // A hardware enter key sends a down event and an up event. Only ACTION_UP gets
                // through, so one press acts once; the down event is still consumed by returning
                // true.
                if ((event != null) && (event.getAction() != KeyEvent.ACTION_UP)) {
                    return true;
                }
                switch (actionId) {
                    // IME_NULL is the action id a hardware enter key reports, so it is handled
                    // like the keyboard's search button.
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                        AppUtils.hideKeyboard(BasePopupSearchActivity.this, searchEdit);
                        // if has no search result
                        if (adapter.getCount() == 0) {
                            final String query = searchEdit.getText().toString().trim();
                            onQueryWithoutResult(query);
                        } else {
                            // With results present, the first row is taken as the match for the
                            // typed query.
                            onEntryChosen((EntryProWord) adapter.getItem(0));
                        }
                        finish();
                        break;
                    default:
                        // Other actions are consumed without choosing anything or closing.
                        return true;
                }
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence filterText, int start, int before, int count) {
                // Receives the full current text on every keystroke, including "" after the text
                // is cleared.
                ArrayList<EntryProWord> entries = filterEntries(filterText.toString());
                if (adapter == null) {
                    adapter = new WordListAdapter(BasePopupSearchActivity.this, entries);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setWords(entries);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.requestFocus();
    }

    /**
     * Called with the trimmed query when a keyboard action fires while the list is empty; the
     * popup finishes right after it returns.
     */
    protected abstract void onQueryWithoutResult(String query);
    /**
     * Must return the entries to show for the given text. Its result goes straight to the adapter,
     * either when the adapter is created or through setWords.
     */
    protected abstract ArrayList<EntryProWord> filterEntries(String query);
    /**
     * Called with the tapped row's entry or the first row's entry, just before the popup finishes.
     */
    protected abstract void onEntryChosen(EntryProWord entryProWord);
}
