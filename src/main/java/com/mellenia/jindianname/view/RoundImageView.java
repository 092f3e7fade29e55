/*
 * Image view that clips its drawing to a rectangle with rounded corners of one fixed radius.
 * onLayout records the size, and onDraw builds the clip path from that size before the image
 * itself is drawn.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.mellenia.jindianname.AppUtils;

public class RoundImageView extends AppCompatImageView {

    int cornerRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Below API 18, Canvas.clipPath is not supported on hardware-accelerated canvases, so the
        // view draws in software there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        cornerRadius = AppUtils.dpToPx(context,8);

    }

    float width, height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // A view no larger than the radius on either side skips clipping and draws square.
        // Example: with a 16 px radius, a 10 px tall view is drawn unclipped.
        if (width > cornerRadius && height > cornerRadius) {
            Path path = new Path();
            path.moveTo(cornerRadius, 0);
            path.lineTo(width - cornerRadius, 0);
            // Each corner is a quadratic curve whose control point is the corner itself, ending
            // one radius along the next side.
            path.quadTo(width, 0, width, cornerRadius);
            path.lineTo(width, height - cornerRadius);
            path.quadTo(width, height, width - cornerRadius, height);
            path.lineTo(cornerRadius, height);
            path.quadTo(0, height, 0, height - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);

            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
