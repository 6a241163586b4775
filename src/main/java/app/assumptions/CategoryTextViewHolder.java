package app.assumptions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View holder with a single text view.
 */
public final class CategoryTextViewHolder extends v5.a_2 {

    /**
     * The constructor does not set this field, so whoever creates the holder must assign it before
     * binding.
     */
    @NonNull
    public AppCompatTextView textView;

    public CategoryTextViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.a_2 adapter,
                                  final boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

}
