/*
 * Draws a row of five star images, all off at first, and lights the first n when showStars is
 * called, with an optional one-second bounce. The star size comes from the first attribute in
 * ResourceIds.ids when set in XML, and falls back to a small dimension resource. Before a new
 * bounce starts, the previous one is stopped.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvetra.bibo.R;
import com.elvetra.bibo.ResourceIds;
import com.elvetra.bibo.animations.AnimationHelper;
import com.elvetra.bibo.animations.effects.BounceAnimation;
import com.elvetra.bibo.util.AppUtils;

public class WordObjectStarView extends LinearLayout {

    /**
     * The width and height in pixels of each star. It is set in the constructor before resetStars
     * first reads it.
     */
    private int starSize;
    private LinearLayout starsBox;
    private AnimationHelper.AnimationRunner animation;

    public WordObjectStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_object_stars, this);
        starsBox = view.findViewById(R.id.objectStarsBox);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.ids);
            try {
                // Index 0 is the first attribute listed in ResourceIds.ids, and a missing value
                // yields the small default. If reading throws, the exception is swallowed and
                // starSize stays 0.
                starSize = typedArray.getDimensionPixelSize(0, AppUtils.getDimenPixelSize(getContext(), R.dimen.object_star_size_small));
            } catch (Exception ex) {
            } finally {
                // Recycling in finally returns the TypedArray even when reading failed.
                typedArray.recycle();
            }
        } else {
            starSize = AppUtils.getDimenPixelSize(getContext(), R.dimen.object_star_size_small);
        }

        // Builds the starting row, so showStars finds five children to update.
        resetStars();
    }

    private void resetStars() {
        // Clearing first keeps the row at exactly five stars on every rebuild.
        starsBox.removeAllViews();
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(getContext());
            applyStarLayout(star);
            star.setImageResource(R.drawable.ic_lesson_star_off);
            starsBox.addView(star);
        }
    }

    private void applyStarLayout(ImageView star) {
        // Every star, including the first, gets the tiny margin on its left and is centered across
        // the row.
        int margin = AppUtils.getDimenPixelSize(getContext(),R.dimen.general_margin_tiny);
        LinearLayout.LayoutParams layout = new LayoutParams(starSize, starSize);
        layout.leftMargin = margin;
        layout.gravity = Gravity.CENTER;
        star.setLayoutParams(layout);
    }

    /**
     * n <= 0 rebuilds the row with every star off. Otherwise stars 0..n-1 turn on and the rest
     * turn off. With n above 5, all five light up.
     */
    public void showStars(int n, boolean animate)
    {
        if (n > 0) {
            for (int i = 0; i < starsBox.getChildCount(); i++) {
                View rawStar = starsBox.getChildAt(i);
                if (rawStar instanceof ImageView) {
                    ImageView star = (ImageView) rawStar;
                    applyStarLayout(star);
                    // For n = 3, children 0, 1 and 2 get the on image and children 3 and 4 get the
                    // off image.
                    star.setImageResource(i < n ? R.drawable.ic_lesson_star_on : R.drawable.ic_lesson_star_off);
                }
            }
            starsBox.invalidate();
            if (animate) {
                // Stops a bounce still running from an earlier call before starting the new one.
                if (animation != null) {
                    animation.stop(true);
                }
                AnimationHelper.AnimationBuilder starAni = AnimationHelper.create(new BounceAnimation());
                starAni.setDuration(1000L);
                // A repeat count of 0 plays the bounce once.
                starAni.setRepeatCount(0);
                starAni.setPivot(Float.MAX_VALUE, Float.MAX_VALUE);
                starAni.setInterpolator(new AccelerateDecelerateInterpolator());
                animation = starAni.playOn(starsBox);
            }
        } else {
            // This path rebuilds the five stars from scratch and leaves any running bounce alone.
            resetStars();
        }
    }
}
