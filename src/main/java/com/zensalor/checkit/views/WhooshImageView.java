/*
 * An image view that zooms to 1.5x around its centre while a finger is down on it or dragged into
 * it, and back to 1.0x on release or when the finger is dragged out. Each zoom change is a
 * ZoomAnimation posted to run 100ms later. The zoomed flag records the last requested level, so a
 * move triggers an animation only when it crosses the view's edge. lastX and lastY skip moves that
 * stay on the same pixel.
 */
package com.zensalor.checkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WhooshImageView extends TouchImageView {
    /**
     * Last integer finger position from a move. -1 before any move, so the first move always gets
     * through.
     */
    int lastX;
    int lastY;
    /**
     * True after a zoom-in request, false after a zoom-out request.
     */
    boolean zoomed;

    public WhooshImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lastX = -1;
        lastY = -1;

        zoomed = false;
        setupTouchListener();
    }


    private void setupTouchListener() {
        this.setLockAllListeners(true);
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomed = true;
                    // The zoom centres on the view's middle. For example, a 400x300 view zooms
                    // around (200, 150).
                    postDelayed(new ZoomAnimation(1.5f,
                            getWidth() / 2, getHeight() / 2, false), 100);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    zoomed = false;
                    postDelayed(new ZoomAnimation(1.0f,
                            getWidth() / 2, getHeight() / 2, false), 100);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves are used up and ignored while getState() reports anything other than
                    // NONE.
                    if (getState() != ZoomState.NONE) {
                        return true;
                    }

                    float fingerX = event.getX();
                    float fingerY = event.getY();

                    // Moves within the same pixel are skipped. For example, x of 10.2 then 10.7
                    // both cast to 10.
                    if (((int) fingerX) == lastX && ((int) fingerY) == lastY) {
                        return true;
                    }
                    lastX = (int) fingerX;
                    lastY = (int) fingerY;
                    // The finger is in this view's own coordinates, so the view's own bounds
                    // are the hit area.
                    Rect r = new Rect(0, 0, getWidth(), getHeight());
                    // zoom in when the finger enters the view, zoom out when it leaves
                    boolean inside = r.contains((int) fingerX, (int) fingerY);
                    // Only crossing the edge starts an animation. Repeated moves on the same side
                    // leave zoomed unchanged and post nothing.
                    if (inside && !zoomed) {
                        zoomed = true;
                        postDelayed(new ZoomAnimation(1.5f,
                                getWidth() / 2, getHeight() / 2, false), 100);
                        return true;
                    } else if (!inside && zoomed) {
                        zoomed = false;
                        postDelayed(new ZoomAnimation(1.0f,
                                getWidth() / 2, getHeight() / 2, false), 100);
                        return true;
                    }
                }
                // Other actions, and moves that do not change the zoom, return false.
                return false;
            }
        });
    }



}
