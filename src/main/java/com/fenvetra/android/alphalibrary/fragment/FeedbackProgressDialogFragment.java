/*
 * Shows an indeterminate spinner while feedback is being sent. When the user cancels it, onCancel
 * posts an empty result under the request key FeedbackFragment listens on, and that listener
 * cancels the pending call.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import androidx.fragment.app.FragmentActivity;

public class FeedbackProgressDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogFragmentTheme);
        progressDialog.setMessage(WolframAlphaApplication.instance.getStringRes(activity, R.string.feedback_progress_dialog_fragment_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return progressDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The Bundle carries no data, because the listener reacts to the key alone. A back press
        // cancels the dialog, since a DialogFragment is cancelable unless told otherwise.
        getParentFragmentManager().setFragmentResult("FeedbackProgress Dialog Fragment Request Key", new Bundle());
    }

    @Override
    public final void onStart() {
        // super.onStart() runs even when getActivity() is null or is finishing.
        super.onStart();
    }
}
