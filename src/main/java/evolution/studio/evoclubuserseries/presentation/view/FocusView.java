/*
 * Draws an overlay in one colour over the whole view, with a round hole cut out at a position set
 * by XML attributes relative to the screen edges. The constructor reads the attributes, computes
 * the hole through updateFocusRect and builds the paint, and onDraw fills and then clears. Without
 * attributes the paint stays null and nothing is drawn.
 */
package evolution.studio.evoclubuserseries.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import evolution.studio.evoclubuserseries.application.utils.DimensionUtils;

import evolution.studio.evoclubuserseries.R;

public final class FocusView extends View {
    private RectF focusRect;
    private Paint paint;
    private PorterDuffXfermode clearMode;
    private int offsetX;
    private int offsetY;
    private int verticalAlign;
    private int horizontalAlign;
    private int radius;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer gives the view its own buffer, so the CLEAR pass leaves a transparent
        // hole instead of clearing into the window.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FocusViewStyleable);
            // Attributes are read by position in FocusViewStyleable: 0 colour, 1 radius, 2 and 3
            // offsets, 4 and 5 alignments.
            offsetX = attributes.getDimensionPixelSize(2, 0);
            offsetY = attributes.getDimensionPixelSize(3, 0);
            radius = attributes.getDimensionPixelSize(1, 0);
            horizontalAlign = attributes.getInt(4, 0);
            verticalAlign = attributes.getInt(5, 0);
            final int color = attributes.getColor(0, Color.BLACK);
            attributes.recycle();
            updateFocusRect(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Centres a square of side 2 * radius. Align 0 measures the offset from the left or top screen
     * edge, and any other value from the right or bottom. Example: width 1080, right alignment,
     * offsetX 100 and radius 40 give left 940 and right 1020.
     */
    public FocusView updateFocusRect(Context context) {
        final Point point = DimensionUtils.getScreenSize(context, false);
        final int left = (horizontalAlign == 0 ? offsetX : point.x - offsetX) - radius;
        final int top = getPaddingTop() + (verticalAlign == 0 ? offsetY : point.y - offsetY) - radius;
        final int right = (horizontalAlign == 0 ? offsetX : point.x - offsetX) + radius;
        final int bottom = getPaddingTop() + (verticalAlign == 0 ? offsetY : point.y - offsetY) + radius;
        focusRect = new RectF(left, top, right, bottom);
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) {
            // Fill with the overlay colour, then clear the focus area out of it
            paint.setXfermode(null);
            canvas.drawPaint(paint);
            paint.setXfermode(clearMode);
            // The corner radius is half the side, so the cleared area is a circle.
            canvas.drawRoundRect(focusRect, radius, radius, paint);
        }
    }
}
