/*
 * Draws a grey ring, a coloured arc on it for progress out of max, and the whole percentage in the
 * centre. setProgress clamps the value and schedules a redraw; onDraw sizes stroke, radius and
 * text from the smaller side of the view.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description:圆形进度条
 * <p>
 * Ring that fills clockwise from the top with the progress (0..max, max 100 by default) and shows
 * the percentage in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int ringColor = 0xFFDDDDDD;
    private int progressColor = 0xFF2D9CF0;
    private int textColor = 0xFF2D9CF0;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clamps to 0..max, so 130 becomes 100 and -5 becomes 0; postInvalidate lets this be called
     * off the UI thread, and synchronized keeps concurrent setters from interleaving.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The radius is pulled in by a whole stroke so the ring stays inside the view: a 120 px
        // view gives stroke 10 and radius 50, reaching 55 px from centre.
        float strokeWidth = size / 12f;
        float radius = size / 2f - strokeWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(progressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top, and sweeps clockwise: progress 25 of 100 gives a
        // 90-degree quarter.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(size / 5f);
        // The percentage is truncated to an int; the baseline sits a third of the text size below
        // centre so the digits look vertically centred.
        String text = (int) (progress * 100f / max) + "%";
        float textWidth = paint.measureText(text);
        canvas.drawText(text, cx - textWidth / 2, cy + paint.getTextSize() / 3, paint);
    }
}
