/*
 * Puts the guide frame into its listening state as the wave animation starts: it shows the wave
 * image and the record guide text and hides the correct and incorrect texts.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.view.View;
import android.view.animation.Animation;

import com.elvetra.bibo.R;

class WaveAnimationListener implements Animation.AnimationListener {
    final LessonRecordableActivity activity;
    WaveAnimationListener(LessonRecordableActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAnimationStart(Animation animation) {
        if (activity.isFinishing()) {
            return;
        }
        // The frame's background is not set here, so whatever background an earlier listener
        // applied stays in place.
        activity.guideFrame.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.txtRecordGuide).setVisibility(View.VISIBLE);
        activity.guideImage.setImageResource(R.drawable.wave);
        activity.findViewById(R.id.txtCorrect).setVisibility(View.GONE);
        activity.findViewById(R.id.txtIncorrect).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
