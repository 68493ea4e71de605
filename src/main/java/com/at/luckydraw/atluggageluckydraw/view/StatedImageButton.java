package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button that darkens its image while pressed.
 */
public class StatedImageButton extends ImageButton {
    /**
     * Instantiates a new Stated image button.
     *
     * @param context the context
     */
    public StatedImageButton(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Stated image button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public StatedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Stated image button.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public StatedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Multiplying by grey 180 scales each colour channel to about 71%.
            if (getDrawable() != null)
                getDrawable().setColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.MULTIPLY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getDrawable() != null) getDrawable().setColorFilter(null);
        }
        // Clicks and the return value still come from the superclass.
        return super.onTouchEvent(event);
    }
}
