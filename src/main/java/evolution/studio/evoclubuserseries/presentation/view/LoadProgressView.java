/*
 * Draws a circular progress indicator: a background disc, a white arc whose sweep covers the
 * percentage, a centre disc inside the arc, and the percentage text centred on top. setProgress
 * updates the text and the angle and requests a redraw. The constructor calls it with 0, so the
 * text is never null at draw time.
 */
package evolution.studio.evoclubuserseries.presentation.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import evolution.studio.evoclubuserseries.R;
import evolution.studio.evoclubuserseries.application.utils.AndroidUtilsKt;

public final class LoadProgressView extends View {

    private final Paint backgroundPaint;
    private final Paint arcPaint;
    private final Paint textPaint;
    private final Paint centerPaint;
    private final int strokeWidth;
    private final int halfStrokeWidth;
    private float sweepAngle = 0F;
    private String percentText;

    public LoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources resources = context.getResources();
        strokeWidth = resources.getDimensionPixelSize(R.dimen.dimen_progress_with);
        halfStrokeWidth = strokeWidth / 2;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(AndroidUtilsKt.getColorCompat(context, R.color.progressDefaultBackground));
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(AndroidUtilsKt.getColorCompat(context, R.color.circleCenterBackground));
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.progress_text_size));
        textPaint.setColor(AndroidUtilsKt.getColorCompat(context, R.color.progressTextColor));
        setProgress(0);
    }

    public void setProgress(int progress) {
        percentText = progress + "%";
        // 3.6 degrees per percent, so 25 gives 90 and 100 gives a full circle. Values are not
        // clamped.
        sweepAngle = progress * 3.6F;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final float width = getWidth();
        final float height = getHeight();

        final RectF oval = new RectF();
        // The oval is inset by half the stroke so that the stroke stays inside the view bounds.
        oval.set(halfStrokeWidth, halfStrokeWidth, width - halfStrokeWidth, height - halfStrokeWidth);

        final Rect textBounds = new Rect();
        textPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);

        // Both disc radii come from the width alone.
        canvas.drawCircle(width / 2, height / 2, width / 2, backgroundPaint);
        // Android measures 90 degrees at the bottom of the oval, and the arc grows clockwise from
        // there.
        canvas.drawArc(oval, 90, sweepAngle, false, arcPaint);
        // The radius ends at the arc's inner edge, so the centre colour fills the inside and the
        // background shows only as a ring where the arc hasn't reached yet.
        canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth, centerPaint);
        // x starts half the text width left of centre, and the baseline sits half the text height
        // below centre, so the glyphs are centred.
        canvas.drawText(percentText, width / 2 - textBounds.width() / 2, height / 2 + textBounds.height() / 2, textPaint);
    }
}
