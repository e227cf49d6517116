/*
 * Zooms and pans an image view by setting the view's own pivot, scale and translation, driven by a
 * ScaleGestureDetector and a drag tracker in onTouchEvent. The state field links them: a pinch
 * holds ZOOM until it ends, a touch down on a zoomed view holds DRAG until up or cancel, and
 * ZoomAnimation holds ANIMATE_ZOOM until its animation ends. Zoom is always clamped between 1 and
 * 4, and reaching 1 clears the pan. resetZoom cancels a running animation and restores every
 * value.
 */
package com.zensalor.checkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a pinch and pans with a drag while zoomed. The zoom scales the view
 * itself around a focus point, so the scale type that is set still lays the image out. A touch
 * listener set on it sees every touch first; the view's own handling follows, so a tap still
 * clicks. Locked, it does no zoom of its own.
 */
public class TouchImageView extends AppCompatImageView {

    public enum ZoomState {
        NONE, DRAG, ZOOM, ANIMATE_ZOOM
    }

    /**
     * Upper bound for zoomTo and ZoomAnimation; the lower bound is 1, so the view never shrinks
     * below its laid-out size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * While NONE, onTouchEvent hands the touch to the standard handling, so taps can click.
     */
    private ZoomState state = ZoomState.NONE;
    /**
     * When true, onTouchEvent skips pinch and drag and only passes the touch on.
     */
    private boolean lockAllListeners = false;
    /**
     * Raw screen coordinates of the last drag event, used because view-relative coordinates would
     * shift as the view itself moves and scales under the finger.
     */
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private OnTouchListener touchListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                state = ZoomState.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this step's factor, so steps compound: scale 2
                // with factor 1.1 gives 2.2, and a result above 4 is clamped to 4.
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                state = ZoomState.NONE;
            }
        });
    }

    public ZoomState getState() {
        return state;
    }

    public void setLockAllListeners(boolean lock) {
        lockAllListeners = lock;
    }

    public void resetZoom() {
        // Cancelled first so a running ZoomAnimation stops changing scale and translation after
        // the reset.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        state = ZoomState.NONE;
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        // For example, 5 becomes 4 and 0.5 becomes 1.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        // The pivot moves to the gesture focus so the scaling happens around that point.
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(zoom);
        setScaleY(zoom);
        // At scale 1 the pan is dropped, so the image returns to where it was laid out.
        if (zoom == 1f) {
            setTranslationX(0f);
            setTranslationY(0f);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Kept rather than registered with the view, so onTouchEvent calls it before its own
        // handling; its return value is ignored, so it can never consume a touch.
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(this, event);
        // When locked, the touch goes straight to the standard handling, so clicks still work but
        // nothing zooms or pans.
        if (lockAllListeners) {
            return super.onTouchEvent(event);
        }
        // The detector sees each event first, so its callbacks can set ZOOM before the switch
        // reads state.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                // A drag only starts on a zoomed view; at scale 1 the state stays NONE and the
                // touch can still be a click.
                if (getScaleX() > 1f) state = ZoomState.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == ZoomState.DRAG) {
                    // Adds the raw finger movement since the last event; a move from x 100 to x
                    // 130 shifts the view 30 px right.
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag ends here; onScaleEnd ends ZOOM and the animation's end action ends
                // ANIMATE_ZOOM.
                if (state == ZoomState.DRAG) state = ZoomState.NONE;
                break;
        }
        // A tap on an unzoomed image still counts as a click.
        return state != ZoomState.NONE || scaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    /**
     * Animates the zoom to a target around a focus point. With recentre set the image also moves
     * back to where it was laid out.
     */
    public class ZoomAnimation implements Runnable {
        private final float zoom;
        private final float focusX;
        private final float focusY;
        private final boolean recentre;

        public ZoomAnimation(float zoom, float focusX, float focusY, boolean recentre) {
            // Clamped the same way as zoomTo, so the animation never targets a scale outside 1 to
            // 4.
            this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
            this.focusX = focusX;
            this.focusY = focusY;
            this.recentre = recentre;
        }

        @Override
        public void run() {
            // While ANIMATE_ZOOM holds, onTouchEvent consumes touches instead of letting them
            // click.
            state = ZoomState.ANIMATE_ZOOM;
            setPivotX(focusX);
            setPivotY(focusY);
            // Keeps the current pan unless recentre is set or the target is 1, in which case
            // translation animates to 0; the whole change takes 200 ms.
            animate().scaleX(zoom).scaleY(zoom)
                    .translationX(recentre || zoom == 1f ? 0f : getTranslationX())
                    .translationY(recentre || zoom == 1f ? 0f : getTranslationY())
                    .setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            state = ZoomState.NONE;
                        }
                    }).start();
        }
    }
}
