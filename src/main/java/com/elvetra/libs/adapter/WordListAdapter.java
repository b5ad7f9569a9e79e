/*
 * Shows EntryProWord items as word-and-meaning rows from its own copy of the list, so later
 * changes to the caller's list do not appear until setWords copies them in. Rows are WordItemView
 * views, rebound on every call whether new or recycled.
 */
package com.elvetra.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.EntryProWord;

import java.util.ArrayList;

public class WordListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EntryProWord> words = new ArrayList<>();


    public WordListAdapter(Context context, ArrayList<EntryProWord> words) {
        this.context = context;
        // Copies the items in; a null argument makes addAll throw.
        this.words.addAll(words);
    }

    /**
     * Replaces the contents in place without notifying the list, so the view refreshes only after
     * notifyDataSetChanged.
     */
    public synchronized void setWords(ArrayList<EntryProWord> words) {
        this.words.clear();
        this.words.addAll(words);
    }

    @Override
    public int getCount() {
        if (words == null) {
            words = new ArrayList<>();
        }
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing: with three words, both -1 and 3
        // return null.
        if (position >= 0 && position <= words.size() - 1) {
            return words.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WordItemView itemView;
        // A position past the end yields no view.
        if (position >= words.size()) return null;
        EntryProWord wordEntry = words.get(position);
        if (view == null) {
            itemView = new WordItemView(context, wordEntry);
        } else {
            itemView = (WordItemView) view;
        }
        // New views were already bound in their constructor; binding again keeps the new and
        // recycled paths the same.
        itemView.bind(wordEntry);
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getCount()==0){
            return false;
        }else{
            return super.isEnabled(position);
        }
    }

    public class WordItemView extends LinearLayout {


        TextView wordText;
        TextView meanText;


        public WordItemView(Context context, EntryProWord entry) {
            super(context);
            View self = View.inflate(context, R.layout.popup_search_word_layout, this);

            wordText = self.findViewById(R.id.txtWord);
            meanText = self.findViewById(R.id.txtMean);
            bind(entry);
        }

        public void bind(EntryProWord entry) {
            wordText.setText(entry.getName());
            // The meaning row collapses when the meaning is empty; getMean must not return null.
            if (entry.getMean().equals("")) {
                meanText.setVisibility(GONE);
            } else {
                meanText.setVisibility(VISIBLE);
                meanText.setText(entry.getMean());
            }

        }
    }
}
