/*
 * Vertical index of 27 entries, A to Z plus "#". onDraw splits the padded height into equal slots
 * and highlights the slot held in chosen. onTouchEvent maps the finger's y to a slot and, each
 * time the finger enters a new slot, reports its letter to the listener and shows it in the
 * optional TextView. Lifting or cancelling clears the highlight and hides that TextView.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Description:字母索引条
 * <p>
 * Vertical A-Z,# index. Touching or dragging over a letter reports it to the listener and shows it
 * in the TextView given with setTextView (hidden again when the finger lifts).
 */
public class SlideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Slot under the finger, or -1 when none; written by touch handling and read by onDraw.
     */
    private int chosen = -1;

    public SlideBar(Context context) {
        super(context);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        float itemHeight = (float) height / LETTERS.length;
        // Letters take 80% of the smaller of slot height and view width, so they fit in both
        // directions.
        paint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF2D9CF0 : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Baseline is the slot's centre plus a third of the text size, which drops the glyph
            // to sit about centred in its slot.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2f + paint.getTextSize() / 3f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Maps y proportionally onto 27 slots: with 540 px of padded height each slot is 20 px, so
        // y 45 px below the top padding gives index 2, "C". The cast truncates toward zero, so a
        // touch up to one slot above the top still gives 0; points below the bar give 27 or more
        // and are ignored.
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing chosen also lets the same letter fire again on the next touch.
                chosen = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Fires only when the slot changes, so dragging within one letter reports it once.
                if (index >= 0 && index < LETTERS.length && index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Claims every event, ACTION_DOWN included, so the rest of the gesture keeps arriving
        // here.
        return true;
    }
}
