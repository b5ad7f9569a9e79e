/*
 * Shows one flat list that mixes String section headers with WordModel rows. getItemViewType
 * returns 0 for a String and 1 for anything else, and onCreateViewHolder and onBindViewHolder pick
 * the layout and cast by that type. At most one word row is selected, tracked in selectedPosition.
 * A tap or setSelectedIndex moves that selection by refreshing the old and the new row. A tap also
 * calls scrollToWord on the listener, which must be a LessonRecordableActivity.
 */
package com.elvetra.bibo.lesson.word.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.contract.Marker;
import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;

import java.util.List;

public class MixedWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A raw list: every element that is not a String is cast to WordModel when bound.
     */
    private List items;
    private Marker listener;
    /**
     * -1 means no row is selected yet.
     */
    private int selectedPosition = -1;

    public MixedWordAdapter(List items, Marker listener) {
        this.items = items;
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Type 1 gets a word row; any other type gets a header.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lesson_word_left_item, parent, false);
            return new MixedWordViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lesson_word_header, parent, false);
            return new HeaderViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 1) {
            MixedWordViewHolder holder = (MixedWordViewHolder) viewHolder;
            // Selection is set on every bind, so a recycled view loses a stale highlight.
            viewHolder.itemView.setSelected(selectedPosition == position);
            final WordModel model = (WordModel) items.get(position);
            holder.displayView.setText(model.getName());
            holder.meanView.setText(model.getMean());
            // The meaning is shown only when the activity-wide showTranslation flag is on and the
            // meaning is not empty.
            if (!LessonRecordableActivity.showTranslation || model.getMean().equals("")) {
                holder.meanView.setVisibility(View.GONE);
            } else {
                holder.meanView.setVisibility(View.VISIBLE);
            }

            holder.boxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: row 3 is selected and row 5 is tapped; row 3 is refreshed and
                    // rebinds unselected, selectedPosition becomes 5, then row 5 rebinds selected.
                    notifyItemChanged(selectedPosition);// reset old selection
                    // The position is read from the holder at click time, not the bound position,
                    // so it stays right if rows moved since binding.
                    selectedPosition = viewHolder.getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                    ((LessonRecordableActivity) listener).scrollToWord(model);
                }
            });
        } else {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.headerView.setText((String) items.get(position));
            // Headers are always marked selected, whatever selectedPosition holds.
            holder.headerView.setSelected(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return 0;
        }

        return 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.wordListHeader);
        }
    }

    class MixedWordViewHolder extends RecyclerView.ViewHolder {
        TextView displayView;
        TextView meanView;
        LinearLayout boxView;

        MixedWordViewHolder(View itemView) {
            super(itemView);
            displayView = itemView.findViewById(R.id.txtDisplay);
            meanView = itemView.findViewById(R.id.txtMean);
            boxView = itemView.findViewById(R.id.boxWordItem);
        }
    }

    /**
     * Same order as in the click listener: the old index goes through notifyItemChanged first,
     * then the new one.
     */
    public void setSelectedIndex(int selectedPosition) {
        notifyItemChanged(this.selectedPosition);// reset old selection
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }
}
