/*
 * Renders an array of SearchResultItem as two-line rows. The first line is the title. The second
 * is a parenthesised count with the activity's singular or plural label, or it is hidden when the
 * count is zero. Item ids are the positions and are declared stable. Each row view carries its
 * item's tag, so the tag travels with the row.
 */
package app.search;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.SearchResultsActivity;

import helpers.TwoLineItemBinding;

public class SearchResultsAdapter extends BaseAdapter {

    public final SearchResultsActivity activity;
    public final SearchResultItem[] items;

    public SearchResultsAdapter(SearchResultsActivity activity, SearchResultItem[] items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int index) {
        return items[index];
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View rootView, ViewGroup viewGroup) {
        RelativeLayout root;
        TextView title, count;
        TwoLineItemBinding binding;
        SearchResultItem item = (SearchResultItem) getItem(index);
        int itemCount = item.count;
        // Recycled rows are rebound rather than inflated again. Only a freshly inflated row needs
        // long-click turned off; a recycled row came from this method and is already set.
        if (rootView != null) {
            root = (RelativeLayout) rootView;
            binding = TwoLineItemBinding.bind(root);
        } else {
            rootView = activity.layoutInflater.inflate(R.layout.two_line_list_item, null, false);
            binding = TwoLineItemBinding.bind(rootView);
            root = (RelativeLayout) binding.root;
            root.setLongClickable(false);
        }
        title = (AppCompatTextView) binding.firstLine;
        count = (AppCompatTextView) binding.secondLine;
        title.setText(item.title);
        // A zero count hides the second line and gives the root gravity 16, so the title is placed
        // on its own. Any other count restores no gravity and shows the line.
        if (itemCount == 0) {
            root.setGravity(16);
            count.setVisibility(View.GONE);
        } else {
            root.setGravity(Gravity.NO_GRAVITY);
            count.setVisibility(View.VISIBLE);
            // Example: count 1 gives "(1 " + singularLabel + ")", and count 3 gives "(3 " +
            // pluralLabel + ")". Zero never gets here, but a negative count takes the singular
            // label.
            count.setText("(" + itemCount + ' ' + (itemCount > 1 ? activity.pluralLabel : activity.singularLabel) + ')');
        }
        root.setTag(item.tag);
        return root;
    }
}
