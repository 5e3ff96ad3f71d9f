/*
 * Stand-in for the steppers library (me.drozdzynski.library.steppers), which no registry serves.
 * Written from the app's calls only: the round step badge, a text in a circle.
 */
package me.drozdzynski.library.steppers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RoundedView extends TextView {

    private static final int INACTIVE_COLOR = Color.LTGRAY;
    private static final int ACTIVE_COLOR = 0xFFFF9800;

    private final GradientDrawable circle = new GradientDrawable();

    public RoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(INACTIVE_COLOR);
        setBackground(circle);
    }

    /** Paints the circle in the active colour. */
    public void markActive() {
        circle.setColor(ACTIVE_COLOR);
        invalidate();
    }
}
