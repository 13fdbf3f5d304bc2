/*
 * Draws 27 labels stacked evenly down the view and maps touches to them. touchIndex is the shared
 * state. onTouchEvent sets it from the finger's y and tells the listener, setTouchIndex sets it
 * without telling the listener, and onDraw shows it in blue bold.
 */
package com.mireno.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters "a" to "z" and "#" (the values the contact beans' getFirstLatter gives).
 * Touching or dragging over it reports the letter under the finger; setTouchIndex highlights one.
 */
public class TXLetterIndexView extends View {

    public interface onLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "#"};

    private onLetterChangedListener listener;
    private int touchIndex = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TXLetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangedListener(onLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the given letter (no highlight for a value not in the column).
     */
    public void setTouchIndex(String letter) {
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter)) {
                index = i;
            }
        }
        if (index != touchIndex) {
            touchIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / LETTERS.length;
        // Each letter gets at most 80% of its row height, capped at 14sp. A short view shrinks the
        // text, and a tall one keeps the cap.
        paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchIndex ? 0xff1e90ff : 0xff666666);
            paint.setFakeBoldText(i == touchIndex);
            // Centers the baseline in row i. Because ascent is negative, (itemHeight - descent -
            // ascent) / 2 puts the glyph's middle at the row's middle.
            float y = itemHeight * i + (itemHeight - paint.descent() - paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales y to a row. With a height of 540 each row is 20 px, so y = 45 gives index
                // 2 ("c"). A drag above or below the view is clamped to "a" or "#".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // A move within the same row is not reported again, but a new touch always is,
                // even on the highlighted letter. ACTION_UP leaves the highlight in place.
                if (index != touchIndex || event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
