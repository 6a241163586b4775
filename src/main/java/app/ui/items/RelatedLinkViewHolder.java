/*
 * Holds a related-link card's views and opens the tagged link in a web fragment when the card is
 * clicked. The constructor takes the activity from the view's context. It validates the card,
 * excerpt, source and title children in that order and throws if any is absent. RelatedLinkItem
 * then fills the three text views. Each click passes the fragment returned by the previous click
 * back into showWebFragment and keeps the new result.
 */
package app.ui.items;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBindings;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class RelatedLinkViewHolder extends FlexibleViewHolder {
  @NonNull public final View itemView;
  @NonNull public final AppCompatTextView titleView;
  @NonNull public final AppCompatTextView excerptView;
  @NonNull public final AppCompatTextView sourceView;
  @NonNull public final WolframAlphaActivity activity;
  /**
   * Null until the first click; afterwards holds the fragment returned by the latest
   * showWebFragment call.
   */
  @Nullable public WebFragment relatedLinkFragment;

  public RelatedLinkViewHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter, false);

    activity = (WolframAlphaActivity) view.getContext();
    itemView = view;

    // Each required child view is checked; the id of the first missing one is reported.
    int missingId = R.id.common_card_view;
    // The card view is only checked for presence; it isn't stored.
    if ((CardView) ViewBindings.findChildViewById(view, R.id.common_card_view) != null) {
      missingId = R.id.relatedlink_excerpt;
      AppCompatTextView excerpt = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.relatedlink_excerpt);
      if (excerpt != null) {
        missingId = R.id.relatedlink_source;
        AppCompatTextView source = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.relatedlink_source);
        if (source != null) {
          missingId = R.id.relatedlink_title;
          AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.relatedlink_title);
          if (title != null) {
            // The root view must be a LinearLayout.
            LinearLayout rootLayout = (LinearLayout) view;
            titleView = title;
            sourceView = source;
            excerptView = excerpt;
            return;
          }
        }
      }
    }
    // Example: with card and excerpt present but no source view, missingId is relatedlink_source
    // here and the message names that id.
    String resourceName = view.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  @CallSuper
  public void onClick(View view) {
    super.onClick(view);

    // The tag was set to the link by RelatedLinkItem.bindViewHolder.
    WARelatedLink link = (WARelatedLink) view.getTag();

    // The fragment from the last click is passed to showWebFragment, and the returned one is kept for
    // the next click.
    WebFragment prevFragment = relatedLinkFragment;
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    // URL and title come from the implementation class, so the tag must be a WARelatedLinkImpl or
    // this cast throws.
    WARelatedLinkImpl linkImpl = (WARelatedLinkImpl) link;
    relatedLinkFragment = WolframAlphaActivity.showWebFragment(
        activity, prevFragment, fragmentManager, linkImpl.getUrl(), linkImpl.getTitle(), 0);
  }
}
