/*
 * Shows lessons as square grid cells. Each cell binds the lesson name, a progress percentage
 * looked up by lesson id, an image read from the app's lesson assets and a badge for VIP lessons.
 * Taps go through LessonClickListener. setSpanCount must run before cells are bound, because it is
 * the only place itemSize is computed; until then itemSize is 0 and every cell is sized 0 by 0.
 */
package com.elvetra.bibo.home.lesson.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.home.lesson.listener.HomeLessonListener;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.home.models.LessonProgressModel;
import com.elvetra.libs.AppUtils;

import java.io.File;
import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LessonModel> lessons;
    HomeLessonListener listener;
    private int spanCount = 2;
    /**
     * Side length in pixels of every cell, set only by setSpanCount; package-private and 0 by
     * default.
     */
    int itemSize;

    public LessonAdapter(Context context, List<LessonModel> lessons, HomeLessonListener listener) {
        this.context = context;
        this.lessons = lessons;
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_home_lesson_item, parent, false);
        return new LessonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LessonViewHolder holder = (LessonViewHolder) viewHolder;
        final LessonModel lesson = lessons.get(position);
        holder.nameView.setText(lesson.getName());
        int percentProgress = LessonProgressModel.getLessonProgress(lesson.getId());
        holder.progressBar.setProgress(percentProgress);
        String lessonImage = lesson.getLessonImage();
        AppUtils.loadImage(context, "file:///android_asset/lessons" + File.separator + lessonImage, holder.imageView, null);

        View box = holder.boxView;
        // Width and height both take itemSize, so the cell is square; setLayoutParams re-applies
        // the changed params so the new size takes effect on a recycled view.
        box.getLayoutParams().height = itemSize;
        box.getLayoutParams().width = itemSize;
        box.setLayoutParams(box.getLayoutParams());

        // Only an exact value of 1 shows the badge; the else branch hides it again, which matters
        // because holders are reused for other lessons.
        if (lesson.getVip() == 1) {
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }

        // A new listener is made on each bind, holding this holder so the click reads the position
        // current at tap time.
        holder.boxView.setOnClickListener(new LessonClickListener(this, holder, lesson));
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    class LessonViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        FrameLayout boxView;
        ImageView vipView;
        ProgressBar progressBar;

        LessonViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtName);
            imageView = itemView.findViewById(R.id.imgLessonItem);
            vipView = itemView.findViewById(R.id.imgLessonVip);
            boxView = itemView.findViewById(R.id.boxLessonItem);
            // The border drawable is set only above API 19, so on 19 and below the layout's own
            // background stays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                boxView.setBackgroundResource(R.drawable.home_item_border);
            }
            progressBar = itemView.findViewById(R.id.progressLesson);
        }
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        // Each cell gets one column's width minus a sixth of it, in integer math: screen width
        // 1080 and spanCount 2 give 540 - 90 = 450. A spanCount of 0 throws ArithmeticException.
        itemSize = AppUtils.getScreenWidth(context) / this.spanCount - AppUtils.getScreenWidth(context) / this.spanCount / 6;
    }
}
