/*
 * A ListView that reports its own scrollbar metrics from adapter row heights. layoutChildren sums
 * every row into totalHeight, which serves as the scroll range; the extent is the view's height,
 * and the offset adds up the heights of the rows above the first visible one. It also keeps focus
 * on the query input across layout passes.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.fenvetra.android.alpha.R;

public class QueryResultView extends ListView {
    public int totalHeight = 0;

    public QueryResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int measureItemHeight(View itemView) {
        int height = itemView.getHeight();
        if (height == 0) {
            // Rows that were not laid out yet are measured without constraints
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            height = itemView.getMeasuredHeight();
        }

        return height;
    }

    @Override
    public final int computeVerticalScrollExtent() {
        return this.getHeight();
    }

    /**
     * Example: rows 0 and 1 with heights 100 and 150, first visible position 2 and that view's top
     * at -30 give 250 + 30 = 280. Unlike layoutChildren, this method takes heights from
     * getHeight() with no measuring fallback.
     */
    @Override
    public final int computeVerticalScrollOffset() {
        Adapter adapter = this.getAdapter();
        int position = 0;
        if (adapter != null && adapter.getCount() > 0) {
            int firstVisiblePosition = this.getFirstVisiblePosition();
            int offset = 0;
            for (; position < firstVisiblePosition; position++) {
                offset += adapter.getView(position, null, null).getHeight();
            }
            return offset - adapter.getView(firstVisiblePosition, null, null).getTop();
        }
        return 0;
    }

    @Override
    public final int computeVerticalScrollRange() {
        return this.totalHeight;
    }

    /**
     * Focus is checked before super.layoutChildren() and requested again after it, because the
     * layout pass can move focus away from the query input. totalHeight is rebuilt from zero by
     * measuring every adapter row on each pass, so the cost grows with the item count; edit-mode
     * previews skip this step.
     */
    @Override
    public final void layoutChildren() {
        View inputView = this.findViewById(R.id.query_input_view);
        boolean inputHadFocus = true;
        if (inputView == null || !inputView.hasFocus()) {
            inputHadFocus = false;
        }

        super.layoutChildren();
        if (!this.isInEditMode()) {
            this.totalHeight = 0;
            Adapter adapter = this.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();

                for (int position = 0; position < count; ++position) {
                    this.totalHeight += this.measureItemHeight(adapter.getView(position, null, null));
                }
            }

            if (inputHadFocus) {
                inputView.requestFocus();
            }
        }

    }
}
