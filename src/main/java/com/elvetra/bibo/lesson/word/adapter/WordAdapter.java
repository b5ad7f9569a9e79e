/*
 * Shows words as image cells in a grid. Each cell's size comes from itemSize divided by spanCount,
 * so both setters must run before binding. A cell shows the word's star count from WordStarModel,
 * shows a sound button only when that count is above zero, and gets a highlighted background when
 * its position equals selectedPosition. Image taps go to WordClickListener and selectWord; sound
 * taps call speakWord on the listener as a LessonRecordableActivity. setSelectedIndex only stores
 * the index, so the caller must refresh the cells.
 */
package com.elvetra.bibo.lesson.word.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.contract.Marker;
import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.models.WordStarModel;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;
import com.elvetra.bibo.modules.lesson.views.WordObjectStarView;
import com.elvetra.bibo.util.AppUtils;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter {
    private List<WordModel> words;
    Marker listener;
    private int spanCount = 3;
    /**
     * The total pixel width shared by all columns; 0 until setItemSize is called.
     */
    private int itemSize;
    private Activity activity;
    /**
     * Package-private; -1 means no cell is selected.
     */
    int selectedPosition;

    public WordAdapter(Activity activity, List<WordModel> words, Marker listener) {
        this.words = words;
        this.listener = listener;
        this.activity = activity;
        selectedPosition = -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_lesson_object_grid_item, parent, false);
        return new WordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WordViewHolder holder = (WordViewHolder) viewHolder;
        final WordModel model = words.get(position);
        int wordStar = WordStarModel.getWordStar(model.getName());
        // With no stars, the stars are reset to 0 and the sound button is hidden, so a recycled
        // cell does not keep the previous word's stars or button.
        if (wordStar > 0) {
            holder.starView.showStars(wordStar, false);
            holder.soundView.setVisibility(View.VISIBLE);
            holder.soundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LessonRecordableActivity) listener).speakWord(model);
                }
            });
        } else {
            holder.starView.showStars(0, false);
            holder.soundView.setVisibility(View.GONE);
        }
        holder.imageView.setOnClickListener(new WordClickListener(this, model));
        // Example: itemSize 900, spanCount 3 and a margin of 30 px give a width of 300 - 30 = 270
        // and a cell height of 283.5, truncated to 283.
        int itemWidth = itemSize / spanCount - AppUtils.getDimenPixelSize(activity, R.dimen.general_margin_large_extra);
        float itemHeight = itemWidth * 1.05f;

        holder.itemView.getLayoutParams().height = (int) itemHeight;
        holder.itemView.getLayoutParams().width = itemWidth;
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
        holder.itemView.invalidate();

        AppUtils.loadModelImage(activity, holder.imageView, model, AppUtils.getHeightScale(activity));
        // The image is a square at 85% of the cell width: 270 * 0.85 = 229.5, truncated to 229.
        itemHeight = itemWidth * 0.85f;

        holder.imageView.getLayoutParams().height = (int) itemHeight;
        holder.imageView.getLayoutParams().width = (int) itemHeight;
        holder.imageView.setLayoutParams(holder.imageView.getLayoutParams());
        holder.imageView.invalidate();

        // Selection is shown only through the background drawable, and both branches set it, so
        // recycled cells are reset.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.word_item_seleted);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.word_item_bg);
        }
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public WordObjectStarView starView;
        public ImageView soundView;

        WordViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgObjectGridItem);
            soundView = itemView.findViewById(R.id.objectGridPlaySound);
            starView = itemView.findViewById(R.id.boxObjectGridStar);
        }

        /**
         * Shows the sound button and sends taps to speakWord for the given model; unlike the bind
         * path, it never hides the button or changes the stars.
         */
        public void bindSound(final WordModel model) {
            soundView.setVisibility(View.VISIBLE);
            soundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LessonRecordableActivity) listener).speakWord(model);
                }
            });
        }
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * Only stores the index; unlike the other word adapters it calls no notifyItemChanged, so
     * visible cells keep their old background until they are rebound.
     */
    public void setSelectedIndex(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
