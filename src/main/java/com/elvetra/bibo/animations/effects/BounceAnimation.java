/*
 * Effect that moves the view up and down along translationY in a single keyframed animator.
 */
package com.elvetra.bibo.animations.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.elvetra.bibo.animations.AnimationHelper;

/**
 * Lifts the view and lets it drop back twice, the second hop lower.
 */
public class BounceAnimation implements AnimationHelper.Effect {

    @Override
    public Animator[] createAnimators(View target) {
        // The hop is a third of the view height, e.g. 60 px for a 180 px view, with a second hop
        // of 30; before layout the height is 0 and 20 px is used.
        float hop = target.getHeight() > 0 ? target.getHeight() / 3f : 20f;
        return new Animator[]{
                ObjectAnimator.ofFloat(target, "translationY", 0f, -hop, 0f, -hop / 2f, 0f)
        };
    }
}
