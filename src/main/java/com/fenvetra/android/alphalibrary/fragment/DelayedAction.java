package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.o0_2;
import androidx.fragment.app.w_2;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.LicenseState;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import n0.q1_2;

/**
 * Runs one deferred action on a QueryFragment, chosen by the action code.
 */
public final class DelayedAction implements Runnable {
  public final int action;
  public final QueryFragment fragment;


  public DelayedAction(QueryFragment fragment, int i) {
    this.action = i;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    int action1 = this.action;
    QueryFragment fragment = this.fragment;
    switch (action1) {
      case 0:
        LicenseState context = fragment.app.licenseState;
        WolframAlphaActivity act = (WolframAlphaActivity) context.activity;
        // retry is cleared first, so the dialog below always takes the plain body and buy button
        // texts.
        context.retry = false;
        o0_2 fm = act.o();
        boolean doRetry = context.retry;

        WolframAlphaActivity.showAlertDialog(
          fm,
          act.getString(doRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body),
          act.getString(R.string.unlicensed_dialog_title),
          act.getString(context.retry ? R.string.retry_button_license : R.string.buy_button_license),
          act.getString(R.string.quit_button_license),
          5);
        break;
      case 1:
        fragment.runPendingQuery();
        break;
      case 2:
        fragment.activity.finish();
        break;
      // Any code other than 0, 1 or 2 resets the query screen.
      default:

        f.k_2 activity = fragment.activity;
        if (activity != null) {
          o0_2 fm1 = activity.o();
          w_2 topFragment = WolframAlphaApplication.getTopFragment(fm1);
          // Acts only when a QueryFragment is the top fragment.
          if (topFragment instanceof QueryFragment) {
            // Treated as hidden when the window or insets are unavailable.
            int imeIsVisible = 0;
            if (topFragment.g() != null && topFragment.g().getWindow() != null) {
              View decorView = topFragment.g().getWindow().getDecorView();
              q1_2 insets = n0.e0_2.a(decorView);
              // 8 is the IME insets type
              imeIsVisible = insets != null && insets.a.o(8) ? 1 : 0;
            }
            // Skipped while the keyboard is showing, so an open keyboard keeps the current query
            // and results.
            if (imeIsVisible != 1) {
              QueryFragment queryFragment = (QueryFragment) topFragment;
              if (queryFragment.activity != null) {
                queryFragment.hideSuggestions();
                queryFragment.clearQueryResults();
              }
              QueryInputView qiv = queryFragment.queryInputView;
              if (qiv != null) {
                qiv.setCompoundDrawablesForQueryInputView(true);
              }
              ViewGroup queryPanel = queryFragment.queryPanel;
              if (queryPanel != null) {
                queryPanel.removeAllViews();
              }
              queryFragment.setQueryText("", false);
            }
          }
        }
    }
  }
}
