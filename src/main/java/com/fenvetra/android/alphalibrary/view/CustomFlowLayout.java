/*
 * Measures and places visible children in rows: onMeasure caps each child at the content width,
 * wraps when the running x passes that width, and stores the tallest child height in rowHeight.
 * onLayout repeats the wrap with the measured sizes and steps down by that stored rowHeight, so it
 * depends on onMeasure having run first. SizedLayoutParams supply per-child gaps: requestedWidth
 * after a child, requestedHeight below it.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import ui.listeners.SizedLayoutParams;

// Lays out children left to right, wrapping to a new row when the width is used up.
public class CustomFlowLayout extends ViewGroup {
    /**
     * Read once at class load from a dimension resource through the application instance; default
     * params use it for both gaps.
     */
    public static final int defaultWidth = (int) WolframAlphaApplication.instance.getResources().getDimension(R.dimen.podstate_button_marginRight);
    public static final int defaultHeight = defaultWidth;
    /**
     * Set by onMeasure to the tallest child height seen (gap included), and used by onLayout as
     * the step between every row.
     */
    public int rowHeight;

    public CustomFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SizedLayoutParams;
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new SizedLayoutParams(defaultWidth, defaultHeight);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemCount = getChildCount();
        // The wrap test here uses the full span r - l, padding included.
        int itemsWidth = r - l;
        int x = getPaddingStart();
        int y = getPaddingTop();
        for (int i = 0; i < itemCount; i++) {
            View child = getChildAt(i);
            int visibility = child.getVisibility();
            if (visibility != GONE) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                SizedLayoutParams params = (SizedLayoutParams) child.getLayoutParams();
                if (x + width > itemsWidth) {
                    x = getPaddingStart();
                    y += rowHeight;
                }
                child.layout(x, y, x + width, y + height);
                // Advance past the child plus its horizontal gap, e.g. x 0, width 40,
                // requestedWidth 8 gives next x 48.
                x += width + params.requestedWidth;
            }
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int maxWidth = widthSize - getPaddingStart() - getPaddingEnd();
        int maxHeight = heightSize - getPaddingTop() - getPaddingBottom();

        int children = getChildCount();
        int x = getPaddingStart();
        int y = getPaddingTop();
        int currentRowHeight = 0;
        for (int i = 0; i < children; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof SizedLayoutParams)) {
                lp = generateDefaultLayoutParams();
            }
            SizedLayoutParams params = (SizedLayoutParams) lp;

            // AT_MOST keeps a child no wider than the content width; the parent's height spec is
            // passed through unchanged.
            int widthMeasure = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            int heightMeasure = heightSpec;
            child.measure(widthMeasure, heightMeasure);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight() + params.requestedHeight;
            // Never reset at a wrap, so this is the maximum over all visible children so far.
            currentRowHeight = Math.max(currentRowHeight, height);
            // E.g. maxWidth 100, x 60, width 50: 110 exceeds 100, so the child starts a new row.
            if (x + width > maxWidth) {
                x = getPaddingStart();
                y += currentRowHeight;
            }
            x += width + params.requestedWidth;
        }

        // Remember the row height in case onLayout needs this.
        this.rowHeight = currentRowHeight;

        int measuredWidth = maxWidth;
        int measuredHeight = maxHeight;
        int heightMode = MeasureSpec.getMode(heightSpec);
        // Only an UNSPECIFIED height is computed from content, the last row's y plus the tallest
        // height; otherwise the spec size minus vertical padding is reported.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            measuredHeight = currentRowHeight + y;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
