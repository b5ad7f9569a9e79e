/*
 * Switches the recording guide to its failure look as the incorrect-answer animation starts. It
 * shows the guide frame with the incorrect background and the crying image, and leaves only the
 * incorrect text visible among the three guide texts.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.view.View;
import android.view.animation.Animation;

import com.elvetra.bibo.R;

class IncorrectAnimationListener implements Animation.AnimationListener {
    final LessonRecordableActivity activity;
    IncorrectAnimationListener(LessonRecordableActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAnimationStart(Animation animation) {
        // Does not touch the activity's views once it is finishing.
        if (activity.isFinishing()) {
            return;
        }
        activity.guideFrame.setVisibility(View.VISIBLE);
        activity.guideFrame.setBackgroundResource(R.drawable.round_incorrect_bg);
        activity.guideImage.setImageResource(R.drawable.cry);
        activity.findViewById(R.id.txtRecordGuide).setVisibility(View.GONE);
        activity.findViewById(R.id.txtCorrect).setVisibility(View.GONE);
        activity.findViewById(R.id.txtIncorrect).setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is reset at the end, so the failure look stays until another listener changes the
     * guide.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
