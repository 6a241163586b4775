package licensing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.ActionRunnable;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

import app.signin.LicensePresenter;

/**
 * Hears the answer of the licence check that LicensePresenter starts. An answer can come on
 * another thread, or at once inside checkAccess, before the presenter is stored in the
 * application, so each one is posted to the main thread.
 */
public final class LicenseCheckCallback implements LicenseCheckerCallback {

    public final LicensePresenter presenter;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseCheckCallback(LicensePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Licensed: queries may run from now on, and the query that waited for the check (handleIntent
     * and startQuery keep it in currentQuery) runs now.
     */
    @Override
    public void allow(int reason) {
        handler.post(() -> {
            WolframAlphaApplication app = (WolframAlphaApplication) presenter.app;
            app.licenseChecked = true;
            QueryFragment2 view = (QueryFragment2) presenter.view;
            view.showDelayedFocus();
            if (view.getCurrentQuery() != null && view.getQueryTask() == null && view.getView() != null) {
                view.startQuery(view.getCurrentQuery(), view.getSelectedMathFragPod(), view.isDirectQuery(), false, false);
            }
        });
    }

    /**
     * Not licensed: the query screen shows the unlicensed dialog (ActionRunnable case 0), whose
     * buy / retry / quit answers ResultListener handles; a RETRY reason offers retry instead of buy.
     */
    @Override
    public void dontAllow(int reason) {
        Log.i("LicenseCheckCallback", "not licensed, reason " + reason);
        presenter.checking = reason == Policy.RETRY;
        handler.post(new ActionRunnable((QueryFragment2) presenter.view, 0));
    }

    /**
     * An error leaves the licence unchecked, so it is answered like a refusal.
     */
    @Override
    public void applicationError(int errorCode) {
        Log.e("LicenseCheckCallback", "licence check error " + errorCode);
        handler.post(new ActionRunnable((QueryFragment2) presenter.view, 0));
    }
}
