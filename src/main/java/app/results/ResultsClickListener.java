package app.results;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

/**
 * Clicks on the result rows of a ResultsAdapter. kind 0 is the formula assumptions row, which opens
 * the assumptions screen; 1 is the powered-by text, which opens its page; 2 is add to favorites;
 * any other kind shares the result.
 */
public final class ResultsClickListener implements View.OnClickListener {
    public final ResultsAdapter adapter;
    public final int kind;

    public ResultsClickListener(ResultsAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        QueryFragment2 fragment = this.adapter.fragment;
        WolframAlphaActivity activity = (WolframAlphaActivity) fragment.getActivity();
        WolframAlphaApplication app = this.adapter.app;
        switch (this.kind) {
            case 0:
                // The formula row opens the screen on the formula: its variables and their choices.
                WolframAlphaActivity.showQueryScreen(activity, activity.getSupportFragmentManager(), true);
                break;
            case 1:
                WolframAlphaActivity.showWebViewFragment(activity, null, activity.getSupportFragmentManager(),
                        app.getString(R.string.powered_by_link), "", 0);
                break;
            case 2: {
                // The query of the last result is stored; the footer then shows it as added.
                Favorites favorites = app.favoritesManager;
                WAQueryResultImpl result = (WAQueryResultImpl) app.getLastQueryResult();
                WAQuery query = result != null ? result.getQuery() : null;
                if (favorites != null && query != null) {
                    favorites.add(query);
                    favorites.write();
                    TextView addToFavorites = (TextView) view;
                    addToFavorites.setText(app.getStringRes(view.getContext(), R.string.added_to_favorites));
                    addToFavorites.setCompoundDrawablesWithIntrinsicBounds(
                            app.getDrawable(R.drawable.footer_favorited_icon_background_selector), null, null, null);
                }
                break;
            }
            default:
                fragment.shareResults();
                break;
        }
    }
}
