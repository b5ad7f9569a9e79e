/*
 * An animator listener on the question container's slide-out. Only its end callback acts: it swaps
 * in the next question and starts the slide-in.
 */
package com.elvetra.libs.practice;

import android.animation.Animator;

/**
 * Once the question has slid out to the left, fills in the next one and slides it in from the
 * right.
 */
class SlideOutListener implements Animator.AnimatorListener {
    final GamePracticeActivity activity;

    SlideOutListener(GamePracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The animator keeps its listener, so it is cleared before the slide in.
        activity.questionContainer.animate().setListener(null);
        // A finishing screen gets no new question; the listener has already been cleared above, so
        // nothing else runs.
        if (activity.isFinishing()) return;
        // The container is filled while it is still off screen, before it moves back.
        activity.showQuestion();
        // The new question starts one full container width to the right, off screen, so animating
        // translationX to 0 slides it in.
        activity.questionContainer.setTranslationX(activity.questionContainer.getWidth());
        activity.questionContainer.animate().translationX(0);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
