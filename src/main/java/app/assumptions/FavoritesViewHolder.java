package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

/**
 * A view holder for holding a favorite query record.
 */
public final class FavoritesViewHolder extends v5.a_2 {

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
    public FavoritesViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.a_2 adapter) {
        super(view, adapter, false);
        activity = (WolframAlphaActivity) view.getContext();
        itemView = view;
        // id reported when a required child view is missing
        int missingId = R.id.favorites_divider;
        if (com.bumptech.glide.g.i(view, R.id.favorites_divider) != null) {
            missingId = R.id.favorites_query_assumptions_panel;
            final LinearLayout panel =
                    (LinearLayout) com.bumptech.glide.g.i(view, R.id.favorites_query_assumptions_panel);
            if (panel != null) {
                missingId = R.id.favorites_query_image;
                final ImageView image = (ImageView) com.bumptech.glide.g.i(view, R.id.favorites_query_image);
                if (image != null) {
                    missingId = R.id.favorites_query_text;
                    final AppCompatTextView text = (AppCompatTextView) com.bumptech.glide.g.i(view,
                            R.id.favorites_query_text);
                    if (text != null) {
                        missingId = R.id.favorites_star;
                        if ((ImageView) com.bumptech.glide.g.i(view, R.id.favorites_star) != null) {
                            // The cast only checks that the root is a ConstraintLayout; any other
                            // root type throws ClassCastException.
                            final ConstraintLayout rootLayout = (ConstraintLayout) view;
                            queryTextView = text;
                            assumptionsPanel = panel;
                            queryImageView = image;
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
        // When C.e is empty, a click opens the record. Otherwise the click is handled exactly like
        // a long click.
        if (C.e.size() == 0) {
            super.onClick(view);
            // The tag is the record that FavoritesItem set when it was bound.
            final FavoritesRecord favoritesRecord = (FavoritesRecord) view.getTag();

            WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
            // A favorite whose input equals the help string opens the home views and navigation
            // item 4 instead of running a query.
            final boolean isHelpQuery = favoritesRecord.input.equals(activity.getString(R.string.com_wolframalpha_help));
            if (isHelpQuery) {
                activity.showHomeViews(true, true);
                activity.selectNavigationItem(4);
            }
            if (!isHelpQuery) {
                // When the query view is shown, the record and the pending flag go to the existing
                // query fragment. If that fragment is null, nothing is handed over.
                if (activity.navigator.isQueryShown()) {
                    // hand the record to the query fragment so it runs the favorite
                    activity.showQueryViews(false, true);
                    final QueryFragment2 queryFragment = activity.queryFragment;
                    if (queryFragment != null) {
                        queryFragment.favoritesRecord = favoritesRecord;
                        queryFragment.favoritesRecordPending = true;
                    }
                } else {
                    WolframAlphaActivity.openQueryFragment(activity.fragmentContainer, true, activity);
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
        C.P(c());
        u();
        activity.setSelectionMode(true);
        activity.setSelectionCount(C.e.size());
        return true;
    }

}
