/*
 * Shows a header row above one category of examples in the list. Method h checks that the inflated
 * view has a header text child and a divider child, then wraps them in a CategoryHeaderViewHolder.
 * Method e fills that holder: a title of RANDOM_EXAMPLE shows only the divider, and any other
 * title shows its text, tinted by the color found for colorKey. Because e casts its holder, it
 * needs a holder made by h. equals and hashCode use only id, so two headers with the same id match
 * even when their titles differ.
 */
package app.assumptions;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;

import i1.c1_2;

/**
 * Header item shown above a category of examples.
 */
public final class CategoryHeaderItem implements t5.c_2 {

    /**
     * Header id, used by equals and hashCode.
     */
    @NonNull
    public final String id;
    /**
     * Also works as a marker: the exact string RANDOM_EXAMPLE makes e hide the text and show only
     * the divider.
     */
    @NonNull
    public final String title;
    /**
     * Passed to ExamplesListFragment.getCategoryHeaderColor, which picks the color resource for
     * the title text.
     */
    @NonNull
    public final String colorKey;

    public CategoryHeaderItem(@NonNull final String identifier,
                              @NonNull final String titleText,
                              @NonNull final String colorId) {
        id = identifier;
        title = titleText;
        colorKey = colorId;
    }

    @Override
    public boolean isEnabled() {
        // Header rows always report themselves as not enabled.
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void f(final boolean selected) {

    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public int a() {
        // Layout inflated for this row; h expects it to contain the header text and divider ids.
        return R.layout.examples_category_header_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void e(@NonNull final c1_2 holder,
                  final int position) {
        // The cast only works for holders built by h below; any other holder type throws
        // ClassCastException.
        final CategoryHeaderViewHolder headerHolder = (CategoryHeaderViewHolder) holder;
        // The comparison is case sensitive, so "random_example" would be shown as an ordinary
        // title.
        if (title.equals("RANDOM_EXAMPLE")) {
            headerHolder.divider.setVisibility(View.VISIBLE);
            headerHolder.categoryText.setVisibility(View.GONE);
        } else {
            // We only want a divider displayed with the random example button. For all other sections we
            // want the title of the category to be displayed.
            headerHolder.divider.setVisibility(View.GONE);
            headerHolder.categoryText.setVisibility(View.VISIBLE);
            headerHolder.categoryText.setText(title);
            // The value from getCategoryHeaderColor is a color resource id, resolved through the
            // text view's context.
            headerHolder.categoryText.setTextColor(
                    headerHolder.categoryText.getContext().getColor
                            (ExamplesListFragment.getCategoryHeaderColor(colorKey))
            );
        }
    }

    @Override
    public void l(@NonNull final c1_2 holder) {
        // ignore
    }

    @Override
    public void m(@NonNull final c1_2 holder) {
        // ignore
    }

    @Override
    public void n(@NonNull final c1_2 holder) {
        // ignore
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof CategoryHeaderItem) {
            final CategoryHeaderItem inItem = (CategoryHeaderItem) obj;
            return id.equals(inItem.id);
        }
        return false;
    }

    @Override
    @NonNull
    public c1_2 h(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.a_2 adapter) {
        final CategoryHeaderViewHolder holder = new CategoryHeaderViewHolder(view, adapter, false);
        // id reported when a required child view is missing
        int missingId = R.id.examples_category_header;
        final AppCompatTextView headerText =
                (AppCompatTextView) com.bumptech.glide.g.i(view, R.id.examples_category_header);
        if (headerText != null) {
            missingId = R.id.examples_category_header_divider;
            final View headerDivider = com.bumptech.glide.g.i(view, R.id.examples_category_header_divider);
            if (headerDivider != null) {
                // The root must be a ConstraintLayout; otherwise this cast throws
                // ClassCastException.
                final ConstraintLayout rootLayout = (ConstraintLayout) view;
                holder.categoryText = headerText;
                holder.divider = headerDivider;
                return holder;
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        final String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal items always hash alike.
        return id.hashCode();
    }
}
