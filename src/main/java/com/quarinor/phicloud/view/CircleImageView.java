/*
 * Draws the view's bitmap cropped to a circle. onDraw builds a shader from the bitmap, scales it
 * so its shorter side fills the circle, centres it in the padded area and paints a filled circle
 * with it. A missing, non-bitmap or zero-sized image falls back to the stock ImageView drawing.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Description:圆形头像
 * <p>
 * ImageView that draws its bitmap centre-cropped into a circle. Drawables that are not bitmaps
 * are drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Any drawable that is not a BitmapDrawable, or a bitmap with no pixels, is drawn the
        // usual way.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        // Padding as large as the view leaves no room, so nothing is drawn at all.
        if (diameter <= 0) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Taking the larger ratio crops instead of fitting: a 200x100 bitmap in a 100 px circle
        // gets scale max(0.5, 1) = 1, so 50 px are cut from each side.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        matrix.reset();
        matrix.setScale(scale, scale);
        // Shifts the scaled bitmap so its centre lands on the circle's centre.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }
}
