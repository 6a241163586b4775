/*
 * Binds the views of one favorite row and routes its clicks. The constructor validates five
 * children in a fixed order and keeps three of them for FavoritesItem to fill. What a click does
 * depends on the size of the adapter's e collection. At zero, the click opens the help screen or
 * hands the record to the query fragment. Otherwise it takes the long-press path, which calls the
 * adapter's P with the row position, toggles activation, switches the activity to selection mode
 * and passes it e.size() as the count.
 */
package app.ui.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import holders.ItemViewHolder;
import views.ViewFinder;

public final class FavoritesViewHolder extends ItemViewHolder {
  @NonNull
  public final WolframAlphaActivity activity;
  @NonNull public final View itemView;
  @NonNull public final LinearLayout assumptionsPanel;
  @NonNull public final AppCompatTextView titleView;
  @NonNull public final ImageView imageView;

  public FavoritesViewHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter, false);

    activity = (WolframAlphaActivity) view.getContext();
    itemView = view;

    // Each required child view is checked; the id of the first missing one is reported.
    int missingId = R.id.favorites_divider;
    // The divider and star views are only checked for presence; neither is kept in a field.
    if (ViewFinder.findView(view, R.id.favorites_divider) != null) {
      missingId = R.id.favorites_query_assumptions_panel;
      LinearLayout panel = (LinearLayout) ViewFinder.findView(view, R.id.favorites_query_assumptions_panel);
      if (panel != null) {
        missingId = R.id.favorites_query_image;
        ImageView image = (ImageView) ViewFinder.findView(view, R.id.favorites_query_image);
        if (image != null) {
          missingId = R.id.favorites_query_text;
          AppCompatTextView title = (AppCompatTextView) ViewFinder.findView(view, R.id.favorites_query_text);
          if (title != null) {
            missingId = R.id.favorites_star;
            if ((ImageView) ViewFinder.findView(view, R.id.favorites_star) != null) {
              // The root view must be a ConstraintLayout.
              ConstraintLayout rootLayout = (ConstraintLayout) view;
              titleView = title;
              assumptionsPanel = panel;
              imageView = image;
              return;
            }
          }
        }
      }
    }
    // Example: if divider, panel and image exist but the text view doesn't, missingId is
    // favorites_query_text when this runs.
    String resourceName = view.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  @CallSuper public void onClick(final View view) {
    if (adapter.e.size() == 0) {
      super.onClick(view);

      // The tag is the FavoritesRecord that FavoritesItem.bindViewHolder stores.
      FavoritesRecord record = (FavoritesRecord) view.getTag();
      WolframAlphaActivity context = (WolframAlphaActivity) view.getContext();
      // A favorite whose input equals the help string opens help instead of running a query.
      boolean isHelpQuery = record.input.equals(context.getString(R.string.com_wolframalpha_help));
      if (isHelpQuery) {
        context.showHelpFragment(true, true);
        context.selectMenuItem(4);
      }
      if (!isHelpQuery) {
        // Without a connection only the unavailable message is shown and nothing is queued.
        if (context.connection.isAvailable()) {
          context.showQueryFragment(false, true);
          QueryFragment queryFragment = context.queryFragment;
          if (queryFragment != null) {
            // The query fragment runs the favorite once it is ready.
            queryFragment.pendingFavorite = record;
            queryFragment.runPendingFavorite = true;
            return;
          }
        } else {
          WolframAlphaActivity.showUnavailableMessage(context.contentView, true, context);
        }
      }
    } else {
      // While e is non-empty, every tap goes through the same steps as a long press.
      onLongClick(view);
    }
  }

  @Override
  @CallSuper public boolean onLongClick(final View view) {
    super.onLongClick(view);

    int position = getPosition();
    FlexibleAdapter flexibleAdapter = adapter;
    flexibleAdapter.P(position);
    toggleActivation();
    // The count is e.size() read after P and toggleActivation have run.
    activity.setSelectionMode(true);
    activity.setSelectionCount(flexibleAdapter.e.size());

    // Returning true tells Android the long press is consumed, so no ordinary click follows it.
    return true;
  }
}
