/*
 * Looks up the three child views of the query box inside an inflated root and keeps them, with the
 * root, in final fields, so callers bind once and then read fields instead of searching again. The
 * constructor is private, which leaves bind as the only way to get an instance.
 */
package holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alpha.R;

/**
 * View binding of R.layout.query_input_layout, the query box: the input field
 * (queryInputEditText, a QueryInputView), the result preview line under it and the row of
 * autocomplete suggestions.
 */
public final class LayoutHolder {
    public final LinearLayout root;
    public final View queryInputEditText;
    public final AppCompatTextView resultPreview;
    public final LinearLayout autocompleteHorizontalLayout;

    private LayoutHolder(LinearLayout root, View queryInputEditText, AppCompatTextView resultPreview,
            LinearLayout autocompleteHorizontalLayout) {
        this.root = root;
        this.queryInputEditText = queryInputEditText;
        this.resultPreview = resultPreview;
        this.autocompleteHorizontalLayout = autocompleteHorizontalLayout;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * @throws NullPointerException when a view of the layout is missing
     */
    public static LayoutHolder bind(View rootView) {
        // id is reassigned before each lookup, so when one returns null, id still names the view
        // that was missing, and the exception below reports that view's resource name.
        int id = R.id.query_input_edit_text;
        View queryInputEditText = rootView.findViewById(id);
        if (queryInputEditText != null) {
            id = R.id.result_preview;
            AppCompatTextView resultPreview = rootView.findViewById(id);
            if (resultPreview != null) {
                id = R.id.autocomplete_horizontal_layout;
                LinearLayout autocompleteHorizontalLayout = rootView.findViewById(id);
                if (autocompleteHorizontalLayout != null) {
                    // The root is cast without a check, so a root that is not a LinearLayout
                    // throws ClassCastException here, but only after all three children were
                    // found.
                    return new LayoutHolder((LinearLayout) rootView, queryInputEditText, resultPreview,
                            autocompleteHorizontalLayout);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
