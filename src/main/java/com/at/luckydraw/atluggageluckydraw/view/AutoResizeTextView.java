/*
 * Fits text to the view by shrinking it in one-pixel steps. Each try starts from the size the view
 * was constructed with and stops at the first size whose wrapped layout fits inside the padded
 * bounds, or at an 8sp floor. The fit is rerun whenever the text or the view's size changes.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view whose text shrinks, down to a minimum size, until it fits the view's bounds.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * This is the size in pixels from XML or the theme at construction. Every fit starts from it,
     * so text can grow back after it has been shrunk.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout, width and height are 0, so resizeText returns early and
        // onSizeChanged does the fit later.
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // If there is no room, no start size or no text, the current size is left unchanged.
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0 || getText().length() == 0) {
            return;
        }
        // Converts the 8sp floor to pixels; on a display with a scaled density of 2, the floor is
        // 16px.
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Trial sizes go on a copy, so the view's own paint changes only once, at the final
        // setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            // The layout wraps lines at availableWidth, so the height check mostly decides whether
            // a size fits.
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= availableHeight && layout.getWidth() <= availableWidth) {
                break;
            }
            // For example, with a start size of 40px and text that first fits at 33px, the loop
            // tries 40, 39 and so on down to 33, then stops.
            size -= 1;
        }
        // max() lifts a last step that fell below the floor. With a floor of 16 and a start of
        // 40.5, the loop ends at 15.5, which becomes 16. The px unit passes the size through
        // unscaled.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }
}
