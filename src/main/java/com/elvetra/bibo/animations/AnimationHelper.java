/*
 * Builds a configured run of an Effect on a view and keeps it going for the requested number of
 * repeats. with and create hand back an AnimationBuilder that collects duration, repeat count,
 * pivot, interpolator and listener. playOn applies any pivot to the view, then passes the other
 * settings to an AnimationRunner and starts it. The runner builds a fresh AnimatorSet from the
 * effect for each pass and starts the next pass from the end callback. A stopped flag shared with
 * stop is what ends that chain early.
 */
package com.elvetra.bibo.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Builds and plays a property animation effect on a view. A pivot of Float.MAX_VALUE keeps the
 * view's own pivot (its centre).
 */
public class AnimationHelper {

    /**
     * An effect: the animators it runs on a view, and the view properties it touches.
     */
    public interface Effect {
        /**
         * Called once per pass and its animators are played together, so each call should return
         * new animators bound to the given view.
         */
        Animator[] createAnimators(View target);
    }

    public static AnimationBuilder with(Effect effect) {
        return new AnimationBuilder(effect);
    }

    public static AnimationBuilder create(Effect effect) {
        // Same as with; both give a new builder.
        return with(effect);
    }

    public static class AnimationBuilder {
        private final Effect effect;
        /**
         * Milliseconds for one pass; each repeat takes this long again.
         */
        private long duration = 1000L;
        /**
         * 0 plays once; a negative value keeps repeating until stop is called (see the end
         * callback in AnimationRunner).
         */
        private int repeatCount = 0;
        /**
         * Float.MAX_VALUE is the marker for leaving the view's pivot alone, so that exact value
         * can't be set as a pivot.
         */
        private float pivotX = Float.MAX_VALUE;
        private float pivotY = Float.MAX_VALUE;
        private Interpolator interpolator;
        private Animator.AnimatorListener listener;

        AnimationBuilder(Effect effect) {
            this.effect = effect;
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder repeat(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimationBuilder pivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            return this;
        }

        public AnimationBuilder interpolate(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationBuilder withListener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The set-prefixed methods only forward to the short-named ones, so both spellings change
         * the same fields.
         */
        public AnimationBuilder setDuration(long duration) {
            return duration(duration);
        }

        public AnimationBuilder setRepeatCount(int repeatCount) {
            return repeat(repeatCount);
        }

        public AnimationBuilder setPivot(float pivotX, float pivotY) {
            return pivot(pivotX, pivotY);
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            return interpolate(interpolator);
        }

        /**
         * Starts the effect on the view and returns a runner that can stop it. A repeat count of
         * n plays the effect n more times after the first.
         */
        public AnimationRunner playOn(View target) {
            // The pivot is written to the view itself and stays after the effect ends; stop(true)
            // does not restore it.
            if (pivotX != Float.MAX_VALUE)
                target.setPivotX(pivotX);
            if (pivotY != Float.MAX_VALUE)
                target.setPivotY(pivotY);
            AnimationRunner runner = new AnimationRunner(target, effect, duration, repeatCount, interpolator, listener);
            runner.start();
            return runner;
        }
    }

    public static class AnimationRunner {
        private final View target;
        private final Effect effect;
        private final long duration;
        private final Interpolator interpolator;
        private final Animator.AnimatorListener listener;
        /**
         * Passes still to run after the current one; it counts down to 0, and a negative value
         * never reaches 0.
         */
        private int remaining;
        private AnimatorSet set;
        /**
         * Set by stop and read in the end callback, so a cancelled pass does not start another
         * one.
         */
        private boolean stopped = false;

        AnimationRunner(View target, Effect effect, long duration, int repeatCount, Interpolator interpolator,
                        Animator.AnimatorListener listener) {
            this.target = target;
            this.effect = effect;
            this.duration = duration;
            this.remaining = repeatCount;
            this.interpolator = interpolator;
            this.listener = listener;
        }

        void start() {
            // A new set each pass because the effect makes new animators; the field always holds
            // the current pass, so stop and isRunning act on it.
            set = new AnimatorSet();
            set.playTogether(effect.createAnimators(target));
            set.setDuration(duration);
            if (interpolator != null)
                set.setInterpolator(interpolator);
            // The caller's listener is added to every pass's set, so its start and end callbacks
            // fire once per pass, e.g. three times for repeat(2).
            if (listener != null)
                set.addListener(listener);
            set.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cancelling an AnimatorSet also calls onAnimationEnd, which is why stopped is
                    // checked here. With repeat(2), remaining goes 2 to 1 to 0 over three passes;
                    // with -1 it stays -1 and restarts forever.
                    if (!stopped && remaining != 0) {
                        if (remaining > 0)
                            remaining--;
                        start();
                    }
                }
            });
            set.start();
        }

        public boolean isRunning() {
            // False before the first start and after stop, whatever the last set reports.
            return !stopped && set != null && set.isRunning();
        }

        /**
         * Cancels the effect. With reset, the view's scale, rotation and translation go back to
         * their rest values.
         */
        public void stop(boolean reset) {
            // Set before cancel so the end callback that the cancel triggers sees it and does not
            // chain another pass.
            stopped = true;
            if (set != null)
                set.cancel();
            if (reset) {
                // Only these properties are reset; alpha and the pivot keep whatever the effect or
                // pivot() left.
                target.setScaleX(1f);
                target.setScaleY(1f);
                target.setRotation(0f);
                target.setTranslationX(0f);
                target.setTranslationY(0f);
            }
        }
    }
}
