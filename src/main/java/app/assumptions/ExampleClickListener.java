package app.assumptions;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvetra.android.alpha.R;

/**
 * On click listener for the panels, see more buttons and example queries of a subcategory item.
 */
public final class ExampleClickListener implements View.OnClickListener {

    /**
     * 0 is for a panel without examples, 1 is for the see more button, and any other value is for
     * an example query row.
     */
    public final int type;
    @NonNull
    public final SubcategorySectionItem item;

    public ExampleClickListener(@NonNull final SubcategorySectionItem item, final int listenerType) {
        type = listenerType;
        this.item = item;
    }

    @Override
    public void onClick(@NonNull final View view) {
        switch (type) {
            // case zero is for a subcategory panel without examples
            case 0: {
                final String subcategoryKey = (String) view.getTag();
                // item.activity is set when the item is bound, before this listener is attached,
                // so it is present by the time of a click.
                item.activity.openExamples(subcategoryKey, item.category, false, true);
                break;
            }
            case 1: {
                // see more opens the examples of the link tagged on the button
                final String categoryKey = (String) view.getTag();
                item.activity.openExamples(categoryKey, item.category, true, false);
                break;
            }
            default: {
                // clicking on any example directly submits its query
                final TextView queryText = view.findViewById(R.id.examples_query);
                final String queryString = queryText.getText().toString();
                item.activity.submitQuery(queryString);
            }
        }
    }
}
