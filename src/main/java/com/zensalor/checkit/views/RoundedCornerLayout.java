/*
 * A RelativeLayout that clips all of its children's drawing to a rounded rectangle with a fixed
 * corner radius. The rectangle covers the whole canvas.
 */
package com.zensalor.checkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {

    /**
     * The radius in pixels, set to 20dp scaled by screen density. For example, density 2.0 gives
     * 40px.
     */
    private float cornerRadius;

    public RoundedCornerLayout(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        // Draws the view in a software layer, so clipPath below goes through the software
        // pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The canvas is saved before clipping and restored after the children draw, so the clip
        // ends with this view.
        final int saveCount = canvas.save();
        final Path path = new Path();

        final RectF roundBounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // all corners should have the same roundness
        path.addRoundRect(roundBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // clip the children to the rounded rectangle
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

}
