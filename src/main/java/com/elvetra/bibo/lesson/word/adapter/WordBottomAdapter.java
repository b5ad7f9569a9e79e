/*
 * Lists words with their names and meanings and keeps at most one row selected. Each bind attaches
 * a WordSelectListener carrying the row's holder; on tap it refreshes the old row, stores the
 * holder's current position, refreshes the new row and calls scrollToWord. setSelectedIndex moves
 * the selection the same way from outside, without the scroll.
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

public class WordBottomAdapter extends RecyclerView.Adapter {
    private List<WordModel> words;
    Marker listener;
    /**
     * Package-private so WordSelectListener can read and write it directly; -1 means none is
     * selected.
     */
    int selectedPosition = -1;

    public WordBottomAdapter(List<WordModel> words, Marker listener) {
        this.words = words;
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_lesson_word_bottom_item, parent, false);
        return new WordBottomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WordBottomViewHolder holder = (WordBottomViewHolder) viewHolder;

        // Selection is set on every bind, so a recycled row loses a stale highlight.
        holder.itemView.setSelected(selectedPosition == position);

        final WordModel model = words.get(position);

        holder.displayView.setText(model.getName());
        holder.meanView.setText(model.getMean());
        // The meaning is hidden when showTranslation is off or the meaning is empty; the else
        // branch makes it visible again on a recycled row.
        if (!LessonRecordableActivity.showTranslation || model.getMean().equals("")) {
            holder.meanView.setVisibility(View.GONE);
        } else {
            holder.meanView.setVisibility(View.VISIBLE);
        }

        holder.boxView.setOnClickListener(new WordSelectListener(this, holder, model));
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    class WordBottomViewHolder extends RecyclerView.ViewHolder {
        TextView displayView;
        TextView meanView;
        LinearLayout boxView;

        WordBottomViewHolder(View itemView) {
            super(itemView);
            displayView = itemView.findViewById(R.id.txtDisplay);
            meanView = itemView.findViewById(R.id.txtMean);
            boxView = itemView.findViewById(R.id.boxWordItem);
        }
    }

    /**
     * The old index goes through notifyItemChanged before it is overwritten, and the new one after,
     * so both rows are covered.
     */
    public void setSelectedIndex(int selectedPosition) {
        notifyItemChanged(this.selectedPosition);// reset old selection
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }
}
