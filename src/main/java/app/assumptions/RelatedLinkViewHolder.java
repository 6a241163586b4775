/*
 * Holds the title, source and excerpt text views of a related-link card. The constructor checks
 * that the card and all three text children exist, and throws with the first missing id. A click
 * reads the WARelatedLink that RelatedLinkItem.e stored as the row tag and opens its URL and title
 * in a web view fragment. The fragment that comes back is kept and passed in again on the next
 * click.
 */
package app.assumptions;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WebViewFragment;

/**
 * View holder for a related link associated with the result.
 */
public final class RelatedLinkViewHolder extends v5.a_2 {


    @NonNull
    public final AppCompatTextView excerptView;
    @NonNull
    public final AppCompatTextView sourceView;
    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final View itemView;
    /**
     * Null until the first click; after that it holds the fragment from showWebViewFragment, and
     * each holder keeps its own.
     */
    @Nullable
    public WebViewFragment relatedLinkFragment;
    public final WolframAlphaActivity activity;

    public RelatedLinkViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.a_2 adapter) {
        super(view, adapter, false);
        // The view's context must be a WolframAlphaActivity, or construction throws
        // ClassCastException.
        activity = (WolframAlphaActivity) view.getContext();
        itemView = view;
        // id reported when a required child view is missing
        int missingId = R.id.common_card_view;
        // The card is only checked for presence; no field keeps it.
        if ((CardView) com.bumptech.glide.g.i(view, R.id.common_card_view) != null) {
            missingId = R.id.relatedlink_excerpt;
            final AppCompatTextView excerpt =
                    (AppCompatTextView) com.bumptech.glide.g.i(view, R.id.relatedlink_excerpt);
            if (excerpt != null) {
                missingId = R.id.relatedlink_source;
                final AppCompatTextView source =
                        (AppCompatTextView) com.bumptech.glide.g.i(view, R.id.relatedlink_source);
                if (source != null) {
                    missingId = R.id.relatedlink_title;
                    final AppCompatTextView title =
                            (AppCompatTextView) com.bumptech.glide.g.i(view, R.id.relatedlink_title);
                    if (title != null) {
                        // The root must be a LinearLayout, or this cast throws ClassCastException.
                        final LinearLayout rootLayout = (LinearLayout) view;
                        titleView = title;
                        sourceView = source;
                        excerptView = excerpt;
                        return;
                    }
                }
            }
        }
        final String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onClick(@NonNull final View view) {
        super.onClick(view);
        // If the row was never bound, the tag is null and the getUrl call below throws
        // NullPointerException.
        final WARelatedLink link = (WARelatedLink) view.getTag();
        final WARelatedLinkImpl linkImpl = (WARelatedLinkImpl) link;
        // The previous fragment is passed in and the result replaces it, so later clicks reuse
        // what this call returns.
        relatedLinkFragment = WolframAlphaActivity.showWebViewFragment(activity, relatedLinkFragment, activity.o(),
                linkImpl.getUrl(), linkImpl.getTitle(), 0);
    }
}
