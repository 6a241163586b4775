/*
 * Runs one of several query-screen tasks on the host QueryFragment2, chosen by the action code.
 * Code 0 shows the license refusal dialog, code 1 resets the query view and code 2 finishes the
 * main activity. Any other code restores the query input's idle state, but only when the top
 * fragment is a QueryFragment2 and the soft keyboard is hidden. The dialog from code 0 is shown
 * with type 5, and its button presses arrive in ResultListener.onFragmentResult.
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

public final class ActionRunnable implements Runnable {

    public final int action;
    public final QueryFragment2 host;

    public ActionRunnable(QueryFragment2 host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override // Runnable
    public final void run() {
        switch (action)
        {
            case 0:
            {
                // The application's licensePresenter must be non-null, and its activity must be a
                // WolframAlphaActivity, or this throws.
                LicensePresenter presenter = host.getApp().licensePresenter;
                WolframAlphaActivity activity = (WolframAlphaActivity)presenter.activity;
                // The refusal ends the authenticating spinner that the query starting the check showed.
                View spinner = host.getAuthSpinner();
                if (spinner != null && spinner.getParent() != null) ((ViewGroup) spinner.getParent()).removeView(spinner);
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                // presenter.checking picks both texts. True gives the retry body and the retry
                // button; false gives the plain body and the buy button.
                boolean checking = presenter.checking;
                String licensedNotice = activity.getString(checking ? R.string.unlicensed_dialog_retry_body
                        : R.string.unlicensed_dialog_body);
                // Type 5 is the case ResultListener.onFragmentResult uses to either retry the
                // check or open the link resource, matching the button labels chosen here.
                WolframAlphaActivity.showCommonDialog(supportFragmentManager, licensedNotice, activity
                                .getString(R.string.unlicensed_dialog_title),
                        activity.getString(presenter.checking ? R.string.retry_button_license
                                : R.string.buy_button_license),
                        activity.getString(R.string.quit_button_license), 5);
                break;
            }
            case 1: {
                this.host.resetQueryView();
                break;
            }
            case 2:
            {
                // Unlike the default branch, this does not check getMainActivity for null.
                this.host.getMainActivity().finish();
                break;
            }
            default:
            {
                if (host.getMainActivity() != null)
                {
                    FragmentManager supportFragmentManager = host.getMainActivity().getSupportFragmentManager();
                    // Only the top fragment of the support manager counts. When another fragment
                    // type is on top, nothing happens.
                    Fragment fragment = WolframAlphaApplication.getTopFragment(
                          supportFragmentManager);
                    if ((fragment instanceof QueryFragment2))
                    {
                        boolean hasKeyboard = false;
                        if (fragment.getActivity() != null
                              && fragment.getActivity().getWindow() != null)
                        {
                            View view = fragment.getActivity().getWindow().getDecorView();
                            // Root insets are null when the decor view is not attached. That
                            // leaves hasKeyboard false, so the reset goes ahead.
                            WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(view);
                            hasKeyboard = false;
                            if (rootWindowInsets != null) {
                                hasKeyboard = rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
                            }
                        }
                        // Only resets the query view while the soft keyboard is hidden.
                        if (!hasKeyboard)
                        {
                            QueryFragment2 fragment2 = (QueryFragment2) fragment;
                            if (fragment2.getMainActivity() != null)
                            {
                              // Padding and bottom navigation are refreshed only while the
                              // fragment still has its main activity. The steps after this run
                              // either way.
                              fragment2.updateLayoutPadding();
                              fragment2.updateBottomNav();
                            }
                            // Each later step checks its own view for null, so a fragment whose
                            // views are gone still gets its preview reset.
                            QueryInputView queryInputView = fragment2.getQueryInputView();
                            if (queryInputView != null) {
                                queryInputView.setCompoundDrawablesForQueryInputView(true);
                            }
                            ViewGroup autocompleteLayout = fragment2.getAutocompleteLayout();
                            if (autocompleteLayout != null) {
                                autocompleteLayout.removeAllViews();
                            }
                            fragment2.setQueryPreview("", false);
                        }
                    }
                }
                break;
            }
        }
    }
}
