// Stand-in for SmileRating: a row of five choices (Terrible..Great); picking one tells both listeners
// (smiley 0-4, level 1-5) and highlights it.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library widget draws animated smiley faces on its own view. This stub instead shows five
 * text labels and marks the choice only by a yellow background.
 */
public class SmileRating extends LinearLayout {
    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private final TextView[] choices = new TextView[NAMES.length];
    private int selectedSmile = -1;
    private OnSmileySelectionListener smileySelectionListener;
    private OnRatingSelectedListener ratingSelectedListener;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            final int smiley = i;
            TextView choice = new TextView(context);
            choice.setText(NAMES[i]);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(0, 24, 0, 24);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselected = selectedSmile == smiley;
                    setSelectedSmile(smiley);
                    if (smileySelectionListener != null) {
                        smileySelectionListener.onSmileySelected(smiley, reselected);
                    }
                    if (ratingSelectedListener != null) {
                        ratingSelectedListener.onRatingSelected(smiley + 1, reselected);
                    }
                }
            });
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            choices[i] = choice;
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        smileySelectionListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        ratingSelectedListener = listener;
    }

    /** Marks the choice without calling the listeners. */
    public void setSelectedSmile(int smile) {
        selectedSmile = smile;
        for (int i = 0; i < choices.length; i++) {
            choices[i].setSelected(i == smile);
            choices[i].setBackgroundColor(i == smile ? Color.parseColor("#fec900") : Color.TRANSPARENT);
        }
    }

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }
}
