/*
 * Gets the activity from the adapter's fragment. Each recognized tag adds a new fragment through
 * WolframAlphaActivity.addFragment, under a tag string equal to that fragment's class name. A tag
 * of any other value, or no tag at all, does nothing.
 */
package app.results;

import android.view.View;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment;
import com.fenvetra.android.alphalibrary.fragment.RelatedLinksFragment;
import com.fenvetra.android.alphalibrary.fragment.SourceInfoFragment;

/**
 * Clicks on the results footer, told apart by the view's R.integer.results_footer_type_key tag: 1
 * opens the source information, 2 the feedback form, 3 the related links.
 */
public final class TagClickListener implements View.OnClickListener {
    public final int kind;
    public final ResultsAdapter adapter;

    public TagClickListener(int kind, ResultsAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        WolframAlphaActivity activity = (WolframAlphaActivity) this.adapter.fragment.getActivity();
        Object type = view.getTag(R.integer.results_footer_type_key);
        // The comparison starts from the Integer side, so a missing tag (null) just fails to
        // match. A tag stored as another type, such as a Long 1, also falls through every branch.
        if (Integer.valueOf(1).equals(type)) {
            WolframAlphaActivity.addFragment(activity.getSupportFragmentManager(), new SourceInfoFragment(), "SourceInfoFragment");
        } else if (Integer.valueOf(2).equals(type)) {
            WolframAlphaActivity.addFragment(activity.getSupportFragmentManager(), new FeedbackFragment(), "FeedbackFragment");
        } else if (Integer.valueOf(3).equals(type)) {
            WolframAlphaActivity.addFragment(activity.getSupportFragmentManager(), new RelatedLinksFragment(), "RelatedLinksFragment");
        }
    }
}
