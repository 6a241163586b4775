/*
 * Adapter for a search with no results. It reports exactly one row, a single text view showing
 * messageFormat formatted with message as its only argument. The parent gets a null item array,
 * which is why getCount and getItem are overridden so they never touch it.
 */
package app.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.SearchResultsActivity;

public final class EmptySearchResultsAdapter extends SearchResultsAdapter {

    public final SearchResultsActivity activity2;
    public final String messageFormat;
    public final String message;

    public EmptySearchResultsAdapter(SearchResultsActivity activity, String messageFormat, String message) {
        super(activity, null);
        activity2 = activity;
        this.messageFormat = messageFormat;
        this.message = message;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is returned unchanged, on the assumption that it is this same message
        // view, since there is only one row.
        if (view != null)
            return view;
        TextView rootView = (TextView) activity2.layoutInflater.inflate(R.layout.empty_search_results_view, null, false);
        if (rootView == null)
            throw new NullPointerException("rootView");
        view = rootView;
        Object[] messageParams = new Object[1];
        messageParams[0] = message;
        ((TextView) view).setText(String.format(messageFormat, messageParams));
        return view;
    }
}
