/*
 * Routes a click on a query-screen view to QueryFragment2, using the action code fixed at
 * construction. Codes 0 to 6 each do one thing: turn the clicked view's text or String tag into a
 * query, open the tips page, open an example page, or rerun the last result's query. Any other
 * code falls through to the host's pod action handler. Every branch works through host, and the
 * clicked view must match the branch's cast or the click throws.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final QueryFragment2 host;

    public ActionClickListener(QueryFragment2 host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view)
    {
        String queryString;
        switch (this.action)
        {
            case 0:
            {
                // Only a Button view works here. The text is submitted first and then copied into
                // the query input.
                queryString = ((Button) view).getText().toString();
                host.submitInput(queryString);
                host.fillQueryInput(queryString);
                break;
            }
            case 1:
            {
                if (host.getQueryTask() != null) {
                    // The current task's hashSalt goes to prepareKey before the new query runs.
                    // When there is no task, this step is skipped.
                    host.prepareKey(host.getQueryTask().hashSalt);
                }
                queryString = ((TextView) view).getText().toString();
                host.runQuery(queryString, true);
                break;
            }
            case 2:
            {
                // The fragment returned by showWebViewFragment is stored back as the host's tips
                // fragment. The tips label is its title and splat_tips is the raw page it shows.
                host.setTipsFragment(WolframAlphaActivity.showWebViewFragment(host.getMainActivity(), host.getTipsFragment(),
                      host.getMainActivity().getSupportFragmentManager(), null,
                      host.getApp().getStringRes(host.getActivity(), R.string.tips_for_good_results_label),
                      R.raw.splat_tips));
                break;
            }
            case 3:
            {
                queryString = (String)view.getTag();
                host.runQuery(queryString, true);
                break;
            }
            case 4:
            {
                queryString = (String)view.getTag();
                host.runQuery(queryString, true);
                break;
            }
            case 5:
            {
                queryString = (String)view.getTag();
                // The tag is the example's category: its examples page opens as for a result's example page.
                host.getMainActivity().showExamplePage(queryString, host.getApp().getLastQuery().getInput(), true);
                break;
            }
            case 6:
            {
                // Does nothing when there is no current result or it has no query.
                if (host.getApp().getLastQueryResult() != null
                      && ((WAQueryResultImpl) host.getApp().getLastQueryResult()).getQuery() != null)
                {
                    // The timeout of 12.0 is set on whatever copy() returns, not on the query
                    // object held by the stored result.
                    WAQueryImpl query = ((WAQueryImpl) ((WAQueryResultImpl) host.getApp().getLastQueryResult()).getQuery()).copy();
                    query.setScanTimeout(12.0d);
                    host.startQuery(query, null, true, false, false);
                }
                break;
            }
            default:
            {
                host.onPodAction(view);
                break;
            }
        }
    }
}
