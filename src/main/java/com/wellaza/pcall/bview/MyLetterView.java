/*
 * Draws a vertical strip of "#" and A–Z for jumping through the contact list. Each touch is mapped
 * to a letter by its height in the strip. When the letter changes, the listener is told and the
 * optional bubble TextView shows it; lifting or cancelling the touch hides the bubble and clears
 * the highlight. The view redraws after every touch event so the touched letter stays highlighted
 * in blue.
 */
package com.wellaza.pcall.bview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧字母条：按住某个字母时在提示框显示它并通知监听，松开后隐藏提示
 */
public class MyLetterView extends View {
    /**
     * 27 entries with "#" first; touch mapping and drawing both split the height into this many
     * equal slots.
     */
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is touched.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 is scaled by scaledDensity, so the letter size follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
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
        // Each letter sits at its slot's bottom minus the font descent. For example, with a height
        // of 540 each slot is 20, so "A" (index 1) gets its baseline at 40 minus the descent.
        float slot = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The vertical fraction is scaled to the 27 slots. For example, y of 100 in a 540 high
        // view gives 5, which is "E"; indexes outside 0 to 26 from dragging past the view are
        // ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture, through the final up, coming to
        // this view.
        return true;
    }
}
