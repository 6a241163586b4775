/*
 * Holds the header text and divider views of a category header row. Both fields stay unset after
 * construction until CategoryHeaderItem.h assigns them.
 */
package app.assumptions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View holder for an examples category header.
 */
public final class CategoryHeaderViewHolder extends v5.a_2 {

    @NonNull
    public AppCompatTextView categoryText;
    @NonNull
    public View divider;

    public CategoryHeaderViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.a_2 adapter,
                                    final boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
