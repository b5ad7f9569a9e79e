/*
 * A text view that shows one practice tile with a fixed look. Its order and home row are set once
 * at construction, and its row state changes only through setState. A removal handler, once set,
 * is fired at most once by notifyRemove.
 */
package com.elvetra.libs.practice;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.elvetra.bibo.R;

/**
 * One tile of the listening practice: a letter, or a word of a phrase. State 1 means it sits in
 * the question row, 2 in the answer row. Equality is identity, so two tiles with the same letter
 * stay apart.
 */
public class ListeningItem extends TextView {
    /**
     * Starts at 1, so a new tile counts as being in the question row.
     */
    private int state = 1;
    private Handler removeHandler;
    /**
     * Place of the tile in the shuffled question row, which arrangeItems restores.
     */
    final int order;
    /**
     * The row that built the tile; a tile taken off the answer row goes back there.
     */
    final DragableContainer home;

    ListeningItem(Context context, DragableContainer home, int order, String text) {
        super(context);
        this.home = home;
        this.order = order;
        setText(text);
        setGravity(Gravity.CENTER);
        // The minimum width is 40 dp turned into pixels with the screen density, for example 40 ×
        // 2.0 = 80 px on a density-2 screen. The padding below is given in raw pixels.
        setMinWidth((int) (40 * context.getResources().getDisplayMetrics().density));
        setPadding(12, 12, 12, 12);
        setTextColor(context.getResources().getColor(R.color.black_text_color_bold));
        setBackgroundResource(R.drawable.round_grey_bottom_bg);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRemoveHandler(Handler removeHandler) {
        this.removeHandler = removeHandler;
    }

    /**
     * Tells the activity, at once, that the tile is leaving the answer row.
     */
    void notifyRemove() {
        if (removeHandler != null) {
            // dispatchMessage runs the handler's callback right away on the calling thread instead
            // of queuing the message.
            removeHandler.dispatchMessage(removeHandler.obtainMessage());
            // Clearing the handler makes the notice one-shot: a second call does nothing until
            // setRemoveHandler is called again.
            removeHandler = null;
        }
    }
}
