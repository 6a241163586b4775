package com.fenvetra.android.alphalibrary.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.fragment.app.p_2;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import base.AppContext;

/**
 * Indeterminate progress dialog for sending feedback. Cancelling it sends a null result under the
 * request key that FeedbackFragment registers.
 */
public class FeedbackProgressDialogFragment extends p_2 {

    @Override
    public final Dialog a0() {
        AppContext activity = this.g();
        ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogFragmentTheme);
        progressDialog.setMessage(WolframAlphaApplication.instance.getLocalizedString(activity, R.string.feedback_progress_dialog_fragment_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(R.style.CustomProgressBarTheme);

        return progressDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        k().W(null, "FeedbackProgress Dialog Fragment Request Key");
    }

    @Override
    public final void J() {
        // Skips super.J() when g() is null or is finishing.
        if (this.g() == null || this.g().isFinishing()) {
            return;
        }
        super.J();
    }
}
