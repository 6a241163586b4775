/*
 * A FlexibleViewHolder for one text view. The constructor only passes its arguments to the
 * superclass, so textView stays null until the code that creates this holder assigns it.
 */
package app.assumptions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View holder with a single text view.
 */
public final class CategoryTextViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

    @NonNull
    public AppCompatTextView textView;

    public CategoryTextViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.FlexibleAdapter adapter,
                                  final boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

}
