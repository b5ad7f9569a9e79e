/*
 * Lays out a row of ListeningItem tiles for the listening practice and moves tiles between two
 * such rows. setItems builds the tiles, and a tap reaches the PracticeListener through
 * enqueueItem. addItem and removeItem move a tile and keep the items list and the child views in
 * step. Every move fades the tile in over MOVE_TIME and signals the given handlers after the same
 * delay.
 */
package com.elvetra.libs.practice;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A row of tiles of the listening practice: the question row holds the shuffled tiles, the answer
 * row the tiles tapped so far, in order. Moves between rows are short fades; the handlers given
 * hear when one is done.
 */
public class DragableContainer extends LinearLayout {
    /**
     * One value sets the fade length and also delays the done messages, so callers hear of a move
     * when its fade ends.
     */
    static final int MOVE_TIME = 150;

    private final ArrayList<ListeningItem> items = new ArrayList<>();
    private PracticeListener practiceListener;
    /**
     * The layer above both rows; tiles move straight from row to row, so nothing is drawn in it.
     */
    private RelativeLayout itemContainer;

    public DragableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemContainer(RelativeLayout itemContainer) {
        this.itemContainer = itemContainer;
    }

    public void setPracticeListener(PracticeListener practiceListener) {
        this.practiceListener = practiceListener;
    }

    /**
     * Builds one tile per part, placed in the given order; tile numbers start at firstIndex.
     */
    public void setItems(int firstIndex, ArrayList<Integer> order, ArrayList<String> parts) {
        reset();
        for (int i = 0; i < order.size(); i++) {
            // Tile i shows parts[order[i]] and gets number firstIndex + i. For example, order
            // [2,0,1] over parts a, b, c with firstIndex 5 gives tiles c, a, b numbered 5, 6, 7.
            final ListeningItem item = new ListeningItem(getContext(), this, firstIndex + i, parts.get(order.get(i)));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tap(item);
                }
            });
            items.add(item);
            addView(item, tileParams());
        }
    }

    private LayoutParams tileParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, not dp; each tile gets its own params object.
        params.setMargins(4, 4, 4, 4);
        return params;
    }

    private void tap(ListeningItem item) {
        // A tile in state 2 gets notifyRemove before the listener hears of the tap.
        if (item.getState() == 2) item.notifyRemove();
        if (practiceListener != null) practiceListener.enqueueItem(item);
    }

    /**
     * Takes the tile from its row and appends it to this one.
     */
    public void addItem(ListeningItem item, Handler done) {
        // A view can have only one parent, and addView throws if the view already has one, so the
        // tile leaves its old row first.
        if (item.getParent() instanceof DragableContainer) {
            ((DragableContainer) item.getParent()).detach(item);
        }
        items.add(item);
        addView(item, tileParams());
        item.setAlpha(0f);
        item.animate().alpha(1f).setDuration(MOVE_TIME);
        done.sendEmptyMessageDelayed(0, MOVE_TIME);
    }

    /**
     * Takes the tile off this row and puts it back at the end of the row that built it.
     */
    public void removeItem(ListeningItem item, Handler done, Handler removed) {
        detach(item);
        item.home.items.add(item);
        // The tile is appended at the end of the row, so its old place stays empty until
        // arrangeItems sorts that row.
        item.home.addView(item, tileParams());
        item.setAlpha(0f);
        item.animate().alpha(1f).setDuration(MOVE_TIME);
        done.sendEmptyMessageDelayed(0, MOVE_TIME);
        removed.sendEmptyMessageDelayed(0, MOVE_TIME);
    }

    private void detach(ListeningItem item) {
        // Cancelling first stops a fade that is still running from an earlier move.
        item.animate().cancel();
        items.remove(item);
        removeView(item);
    }

    /**
     * Backspace: the last tile of this row is handed back as if it had been tapped.
     */
    public void removeLast() {
        // Going through tap gives backspace the same path as a touch, including the state check
        // and the listener.
        if (items.size() > 0) tap(items.get(items.size() - 1));
    }

    /**
     * Puts the tiles back in their shuffled order, closing the gaps left by moved tiles.
     */
    public void arrangeItems() {
        // Sorts a copy, then clears and re-adds every view, so the views and the items list are
        // rebuilt together in order.
        ArrayList<ListeningItem> sorted = new ArrayList<>(items);
        java.util.Collections.sort(sorted, new java.util.Comparator<ListeningItem>() {
            @Override
            public int compare(ListeningItem a, ListeningItem b) {
                return a.order - b.order;
            }
        });
        removeAllViews();
        items.clear();
        for (ListeningItem item : sorted) {
            items.add(item);
            addView(item, tileParams());
        }
    }

    public void reset() {
        for (ListeningItem item : items) item.animate().cancel();
        items.clear();
        removeAllViews();
    }

    /**
     * The text of the answer row: words joined by a space when the target is a phrase, letters
     * joined as they are otherwise.
     */
    public String getAnswer(String target) {
        // target must not be null. For "good morning", tiles good and morning give "good morning";
        // for "cat", tiles c, a and t give "cat".
        String separator = target.contains(" ") ? " " : "";
        StringBuilder answer = new StringBuilder();
        for (ListeningItem item : items) {
            if (answer.length() > 0) answer.append(separator);
            answer.append(item.getText());
        }
        return answer.toString();
    }
}
