package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.o0_2;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import java.util.WeakHashMap;

import n0.q1_2;
import app.signin.LicensePresenter;

/**
 * Deferred QueryFragment2 work. action selects the case and is fixed at construction.
 */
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
                QueryFragment2 host = this.host;
                LicensePresenter presenter = host.application.licensePresenter;
                WolframAlphaActivity activity = (WolframAlphaActivity)presenter.activity;
                // checking is cleared before it is read, so this always shows the unlicensed body
                // with the buy button.
                presenter.checking = false;
                o0_2 supportFragmentManager = activity.o();
                boolean checking = presenter.checking;
                String licensedNotice = activity.getString(checking ? R.string.unlicensed_dialog_retry_body
                        : R.string.unlicensed_dialog_body);
                // Dialog type 5 is answered in ResultListener.c. Positive opens the store link
                // while checking is false; negative sets RESULT_OK.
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
                this.host.activity.finish();
                break;
            }
            default:
            {
                QueryFragment2 host = this.host;
                // Skipped when the host has no activity or the visible fragment is not a
                // QueryFragment2.
                if (host.activity != null)
                {
                    o0_2 supportFragmentManager = host.activity.o();
                    androidx.fragment.app.w_2 fragment = WolframAlphaApplication.getVisibleFragment(
                          supportFragmentManager);
                    if ((fragment instanceof QueryFragment2))
                    {
                        // No window or no insets counts as keyboard hidden.
                        boolean hasKeyboard = false;
                        if (fragment.g() != null
                              && fragment.g().getWindow() != null)
                        {
                            View view = fragment.g().getWindow().getDecorView();
                            WeakHashMap viewMap = n0.l0_2.a;
                            q1_2 rootWindowInsets = n0.e0_2.a(view);
                            hasKeyboard = false;
                            if (rootWindowInsets != null) {
                                // 8 is the IME (soft keyboard) inset type.
                                hasKeyboard = rootWindowInsets.a.o(8);
                            }
                        }
                        // Only resets the query view while the soft keyboard is hidden.
                        if (!hasKeyboard)
                        {
                            // Padding and bottom nav are updated only while an activity is
                            // attached. Autocomplete and preview are cleared either way.
                            QueryFragment2 fragment2 = (QueryFragment2) fragment;
                            if (fragment2.activity != null)
                            {
                              fragment2.updateLayoutPadding();
                              fragment2.updateBottomNav();
                            }
                            QueryInputView queryInputView = fragment2.queryInputView;
                            if (queryInputView != null) {
                                queryInputView.setCompoundDrawablesForQueryInputView(true);
                            }
                            ViewGroup autocompleteLayout = fragment2.autocompleteLayout;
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
