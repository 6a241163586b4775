/*
 * Deferred task bound to one QueryFragment2 and an action code, run later through Runnable. run
 * dispatches on the code: 0 shows the unlicensed dialog through the application's
 * LicensePresenter, 1 resets the query view and 2 finishes the main activity. Any other value
 * tidies the query screen, but only when a QueryFragment2 is the top fragment and the keyboard is
 * not showing.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import app.signin.LicensePresenter;

/**
 * Runs one deferred action on a QueryFragment2, chosen by the action code.
 */
public final class DelayedAction implements Runnable {
  /**
   * Codes 0, 1 and 2 pick fixed branches; every other value, negative ones included, falls to the
   * default branch.
   */
  public final int action;
  public final QueryFragment2 fragment;


  public DelayedAction(QueryFragment2 fragment, int i) {
    this.action = i;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    int action1 = this.action;
    QueryFragment2 fragment = this.fragment;
    switch (action1) {
      case 0:
        LicensePresenter context = fragment.getApp().licensePresenter;
        // The dialog is built from the presenter's activity, cast to WolframAlphaActivity, not
        // from the fragment's own activity.
        WolframAlphaActivity act = (WolframAlphaActivity) context.activity;
        // checking is cleared first, so the dialog below always takes the plain body and buy button
        // texts.
        context.checking = false;
        FragmentManager fm = act.getSupportFragmentManager();
        boolean doRetry = context.checking;

        WolframAlphaActivity.showCommonDialog(
          fm,
          act.getString(doRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body),
          act.getString(R.string.unlicensed_dialog_title),
          act.getString(context.checking ? R.string.retry_button_license : R.string.buy_button_license),
          act.getString(R.string.quit_button_license),
          5);
        break;
      case 1:
        fragment.resetQueryView();
        break;
      case 2:
        fragment.getMainActivity().finish();
        break;
      default:

        WolframAlphaActivity activity = fragment.getMainActivity();
        if (activity != null) {
          FragmentManager fm1 = activity.getSupportFragmentManager();
          Fragment topFragment = WolframAlphaApplication.getTopFragment(fm1);
          // Acts only when a QueryFragment2 is the top fragment.
          if (topFragment instanceof QueryFragment2) {
            // Stays 0 when the activity, window or root insets are missing, so in those cases the
            // cleanup below still runs.
            int imeIsVisible = 0;
            if (topFragment.getActivity() != null && topFragment.getActivity().getWindow() != null) {
              View decorView = topFragment.getActivity().getWindow().getDecorView();
              WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
              imeIsVisible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime()) ? 1 : 0;
            }
            // With the keyboard hidden, padding and bottom navigation are refreshed only if the
            // fragment still has its main activity. Then the input drawables are reset, the
            // autocomplete views are removed and the preview is emptied.
            if (imeIsVisible != 1) {
              QueryFragment2 queryFragment = (QueryFragment2) topFragment;
              if (queryFragment.getMainActivity() != null) {
                queryFragment.updateLayoutPadding();
                queryFragment.updateBottomNav();
              }
              QueryInputView qiv = queryFragment.getQueryInputView();
              if (qiv != null) {
                qiv.setCompoundDrawablesForQueryInputView(true);
              }
              ViewGroup queryPanel = queryFragment.getAutocompleteLayout();
              if (queryPanel != null) {
                queryPanel.removeAllViews();
              }
              queryFragment.setQueryPreview("", false);
            }
          }
        }
    }
  }
}
