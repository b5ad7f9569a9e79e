/*
 * Pinch and drag on the frame feed a ScaleGestureDetector and the touch handlers, and both paths
 * end in zoomTo. zoomTo clamps the zoom and offset, then applyTransform writes them to every child
 * as a scale about the top-left corner plus a negative translation. Interception decides when
 * touches stop reaching the children: a second finger, or a move past the touch slop, hands the
 * gesture to this view. lastX and lastY carry the previous pointer position between events.
 */
package com.elvetra.bibo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame whose children are scaled and panned together. Pinch to zoom (1x to 3x), drag to pan.
 * The pan offset is in pixels of the scaled content, kept so the content always covers the frame.
 */
public class ZoomView extends FrameLayout {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private float zoom = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float lastX;
    private float lastY;
    private boolean dragging = false;
    private final int touchSlop;
    private final ScaleGestureDetector scaleDetector;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so it is
                // multiplied into the current zoom before clamping.
                float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // Keep the point under the fingers in place.
                float factor = newZoom / zoom;
                // The focus point in content pixels is offset plus focus; after scaling it lies at
                // that times factor, and subtracting the focus keeps it under the fingers.
                // Example: zoom 1 to 2, offset 0, focus 100 gives a new offset of 100.
                float x = (offsetX + detector.getFocusX()) * factor - detector.getFocusX();
                float y = (offsetY + detector.getFocusY()) * factor - detector.getFocusY();
                // The int cast truncates the offset, so fractions are dropped on every scale step.
                zoomTo(newZoom, (int) x, (int) y);
                return true;
            }
        });
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Sets the zoom and shows the content from (x, y), in pixels of the zoomed content.
     */
    public void zoomTo(float zoom, int x, int y) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // Scaled content is width times zoom wide, so the largest offset that still fills the
        // frame is width times (zoom - 1); a 400 px frame at 2x allows 0 to 400.
        float maxX = getWidth() * (this.zoom - 1f);
        float maxY = getHeight() * (this.zoom - 1f);
        offsetX = Math.max(0f, Math.min(maxX, x));
        offsetY = Math.max(0f, Math.min(maxY, y));
        applyTransform();
    }

    private void applyTransform() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A top-left pivot makes the scale grow from the origin, so translating by the
            // negative offset maps straight to content pixels.
            child.setPivotX(0f);
            child.setPivotY(0f);
            child.setScaleX(zoom);
            child.setScaleY(zoom);
            child.setTranslationX(-offsetX);
            child.setTranslationY(-offsetY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-clamps the current offset against the new size, since the allowed range depends on
        // width and height.
        zoomTo(zoom, (int) offsetX, (int) offsetY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed here as well, so it sees the down event and the extra pointers
        // before this view takes over the gesture.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch; returning true takes the rest of the stream from
                // the child.
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the down point of the first pointer only.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)
                    dragging = true;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent; until then the
        // children get the events.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress; content moves with the
                // finger, so dragging right by 10 px lowers offsetX by 10.
                if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    zoomTo(zoom, (int) (offsetX - (ev.getX() - lastX)), (int) (offsetY - (ev.getY() - lastY)));
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to the other of the first two pointers, so
                // the next move does not jump.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(remaining);
                lastY = ev.getY(remaining);
                break;
        }
        // Always consumes the event so later moves arrive here, even when the down landed on empty
        // frame.
        return true;
    }
}
