/*
 * Feeds WordEntryPractice items to a list view as PracticeItemView rows, working on an internal
 * copy of the list that setPractices replaces in place. Recycled rows are rebound to the entry for
 * their new position.
 */
package com.elvetra.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvetra.libs.entry.WordEntryPractice;
import com.elvetra.libs.view.PracticeItemView;

import java.util.ArrayList;
import java.util.List;

public class WordPracticeAdapter extends BaseAdapter {
    List<WordEntryPractice> practices = new ArrayList<>();
    Context context;

    public WordPracticeAdapter(Context context, List<WordEntryPractice> practices) {
        this.context = context;
        // Copies the caller's items, so later edits to their list stay out until setPractices
        // runs.
        this.practices.addAll(practices);
    }

    public void setPractices(List<WordEntryPractice> practices) {
        this.practices.clear();
        // Nothing is notified here; the list view refreshes only after notifyDataSetChanged.
        this.practices.addAll(practices);
    }

    @Override
    public int getCount() {
        if (practices == null) {
            practices = new ArrayList<>();
        }
        return practices.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size-1 return null.
        if (position >= 0 && position <= practices.size() - 1) {
            return practices.get(position);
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
        PracticeItemView itemView;
        // Unlike getItem, this has no range check; the list view asks only for positions below
        // getCount.
        WordEntryPractice wordEntry = practices.get(position);
        if (view == null) {
            itemView = new PracticeItemView(context, wordEntry);
        } else {
            itemView = (PracticeItemView) view;
        }
        itemView.bind(wordEntry);
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getCount() == 0) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }
}
