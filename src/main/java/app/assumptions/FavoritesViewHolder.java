package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

/**
 * A view holder for holding a favorite query record.
 */
public final class FavoritesViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

    @NonNull
    public final AppCompatTextView queryTextView;
    @NonNull
    public final ImageView queryImageView;
    @NonNull
    public final View itemView;
    @NonNull
    public final LinearLayout assumptionsPanel;
    public final WolframAlphaActivity activity;

    /**
     * The divider and the star are only checked for presence and are not kept. missingId follows
     * each check, so the exception names the first view not found.
     */
    public FavoritesViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        super(view, adapter, false);
        activity = (WolframAlphaActivity) view.getContext();
        itemView = view;
        // id reported when a required child view is missing
        int missingId = R.id.favorites_divider;
        if (ViewBindings.findChildViewById(view, R.id.favorites_divider) != null) {
            missingId = R.id.favorites_query_assumptions_panel;
            final LinearLayout panel =
                    (LinearLayout) ViewBindings.findChildViewById(view, R.id.favorites_query_assumptions_panel);
            if (panel != null) {
                missingId = R.id.favorites_query_image;
                final ImageView image = (ImageView) ViewBindings.findChildViewById(view, R.id.favorites_query_image);
                if (image != null) {
                    missingId = R.id.favorites_query_text;
                    final AppCompatTextView text = (AppCompatTextView) ViewBindings.findChildViewById(view,
                            R.id.favorites_query_text);
                    if (text != null) {
                        missingId = R.id.favorites_star;
                        if ((ImageView) ViewBindings.findChildViewById(view, R.id.favorites_star) != null) {
                            // The cast only checks that the root is a ConstraintLayout; any other
                            // root type throws ClassCastException.
                            final ConstraintLayout rootLayout = (ConstraintLayout) view;
                            queryTextView = text;
                            assumptionsPanel = panel;
                            queryImageView = image;
                            // A tap runs the favorite and a long press selects it (onClick, onLongClick).
                            view.setOnClickListener(this);
                            view.setOnLongClickListener(this);
                            return;
                        }
                    }
                }
            }
        }
        final String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onClick(@NonNull final View view) {
        // When no row is selected, a click opens the record. Otherwise the click is handled exactly like
        // a long click.
        if (mAdapter.getSelectedItemCount() == 0) {
            super.onClick(view);
            // The tag is the record that FavoritesItem set when it was bound.
            final FavoritesRecord favoritesRecord = (FavoritesRecord) view.getTag();

            WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
            // A favorite whose input equals the help string opens navigation item 4 instead of
            // running a query.
            final boolean isHelpQuery = favoritesRecord.input.equals(activity.getString(R.string.com_wolframalpha_help));
            if (isHelpQuery) {
                activity.selectTab(4);
            }
            if (!isHelpQuery) {
                // hand the record to the query fragment so it runs the favorite
                activity.showQueryFragment(false, true);
                // If no query fragment exists after showQueryFragment, nothing is handed over.
                final QueryFragment2 queryFragment = activity.queryFragment;
                if (queryFragment != null) {
                    queryFragment.favoritesRecord = favoritesRecord;
                    queryFragment.pendingFavoriteFlag = true;
                }
            }

        } else {
            onLongClick(view);
        }

    }

    @Override
    public boolean onLongClick(@NonNull final View view) {
        // This method always returns true, so the long press is consumed. The count is read after
        // the selection has changed.
        super.onLongClick(view);
        mAdapter.toggleSelection(getFlexibleAdapterPosition());
        toggleActivation();
        activity.setSelectionMode(true);
        activity.setSelectionCount(mAdapter.getSelectedItemCount());
        return true;
    }

}
