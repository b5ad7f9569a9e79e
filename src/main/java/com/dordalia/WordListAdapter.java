/*
 * Feeds EntryProWord rows to a list view, reusing SpeakItemView rows in getView and binding each
 * word with its position and the details flag. Selection and the details flag are plain fields
 * read on the next getView, so setSelectedPosition and setShowDetails need a notifyDataSetChanged
 * afterwards. clearRecording notifies on its own.
 */
package com.dordalia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.EntryProWord;

import java.util.ArrayList;

/**
 * List of words shown as SpeakItemView rows. The selected row is tinted with red_dark and all
 * other rows keep the default text colour.
 */
public class WordListAdapter extends BaseAdapter {
    private int highlightColor;
    private Context context;

    private boolean showDetails = true;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    private ArrayList<EntryProWord> words;

    public WordListAdapter(Activity context, ArrayList<EntryProWord> words) {
        this.context = context;
        this.words = words;
        highlightColor = context.getResources().getColor(R.color.red_dark);
    }

    public void buildDisplayNames(int character) {
        for (EntryProWord w : words) {
            w.buildDisplayName(character);
        }
    }

    public void unfavoriteAll() {
        if (words == null) return;
        for (EntryProWord w : words) {
            if (w.isFavorite()) {
                w.setFavorite(false);
                // Only words that were favourites are changed and written back through
                // updateItSelfToFavDB.
                w.updateItSelfToFavDB(context);
            }
        }
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void clearRecording() {
        if (words == null) return;
        for (EntryProWord w : words) {
            w.setRecording(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so from then on words is never null.
        if (words == null) words = new ArrayList<EntryProWord>();
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // An empty list disables every position.
        if (getCount() == 0) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryProWord w = words.get(position);

        SpeakItemView itemView = null;

        if (convertView == null) {
            itemView = new SpeakItemView(context);
        } else {
            // Reused rows are cast to SpeakItemView, the only row type this adapter creates.
            itemView = (SpeakItemView) convertView;

        }

        itemView.bind(w, position, showDetails);

        // Every bound row has its colour set again here, so a reused row that was highlighted
        // loses the highlight.
        if (selectedPosition == position) {
            itemView.setSentenceColor(highlightColor);
        } else {
            itemView.setSentenceColor(itemView.defaultTextColor);
        }

        return itemView;
    }
}
