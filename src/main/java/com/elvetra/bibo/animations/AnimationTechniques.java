/*
 * Supplies ready-made effects as enum constants; each call builds new animators, so
 * AnimationHelper can replay a constant on every pass.
 */
package com.elvetra.bibo.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Named effects for AnimationHelper.with.
 */
public enum AnimationTechniques implements AnimationHelper.Effect {

    /**
     * Shrinks a little, then grows and wobbles, and comes back to rest.
     */
    Tada {
        @Override
        public Animator[] createAnimators(View target) {
            // The seven keyframes of each property are spread evenly over the duration; scale
            // holds at 1.1 while rotation swings ±3 degrees, and all three end at their rest
            // values.
            return new Animator[]{
                    ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(target, "rotation", 0f, -3f, 3f, -3f, 3f, -3f, 0f)
            };
        }
    }
}
