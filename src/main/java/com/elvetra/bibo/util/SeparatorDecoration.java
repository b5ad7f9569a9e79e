/*
 * Draws a drawable line beneath each attached child of a RecyclerView except the last attached
 * one, spanning the list's width inside its padding.
 */
package com.elvetra.bibo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom extension for the {@link RecyclerView.ItemDecoration} that draws
 * a divider below every child except the last one
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public SeparatorDecoration(Context context, int drawableResId) {
        divider = ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Runs before the children are drawn, so the divider sits behind them wherever they overlap.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            // The cast expects RecyclerView layout params, which carry the bottom margin used
            // below.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A child ending at y 200 with a bottom margin of 8 and a 2-pixel-high drawable gets a
            // divider from y 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
