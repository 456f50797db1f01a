/*
 * Draws each element as a circle with one shared radius and paint, placed relative to offset; the
 * paint's alpha is set once before the loop, so every circle gets the same transparency.
 */
package com.quarinor.phicloud.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quarinor.phicloud.bean.Element;

import java.util.ArrayList;

public class BubbleRenderer {
    private static final int COLORS[] = {0x00FFFF43, 0x0000E500, 0x0044CEF6, 0x00FF0040, 0xFF00FFB7, 0x00008CFF, 0x00FF5286, 0x00562CFF, 0x002C9DFF, 0x0000FFFF, 0x0000FF77, 0x0011FF00, 0x00FFB536, 0x00FF4618, 0x00FF334B, 0x009CFA18};

    private Offset offset;
    private ArrayList<Element> elements;
    private float alpha;
    private float radius;
    private Paint paint;

    public void draw(Canvas canvas) {
        // alpha is a 0 to 1 fraction scaled to a paint alpha: 1.0 gives 255, 0.5 gives 127.
        paint.setAlpha((int) (255.0f * alpha));
        for (Element element : elements) {
            // Element positions are relative to offset: offset (10, 20) and element (5, 5) draw at
            // (15, 25).
            canvas.drawCircle(offset.x + element.x, offset.y + element.y, radius, paint);
        }
    }

    static class Offset {
        public float x, y;
    }
}
