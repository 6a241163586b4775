package com.fenvetra.android.alpha.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fenvetra.android.alpha.R;

/**
 * Implementation of the ProgressDialog as a DialogFragment
 */
public class FeedbackProgressDialogFragment extends DialogFragment {

    /**
     * Indeterminate progress dialog. The host activity must be an AppCompatActivity for the cast.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ProgressDialog progressDialog = new ProgressDialog(activity,
                R.style.ProgressDialogFragmentTheme);
        progressDialog.setMessage(activity.getString(R.string.feedback_progress_dialog_fragment_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the calling Activity is finishing - don't bother showing the
        // ProgressDialog even if it is called
        if ((getActivity() == null || getActivity().isFinishing()) && getDialog() != null) {
            // super.onStart shows the dialog, so it is hidden again while the activity is
            // finishing.
            getDialog().hide();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel from back or an outside touch is forwarded so the in-flight request is
        // cancelled. The target must be a FeedbackFragment.
        if (getTargetFragment() != null) {
            ((FeedbackFragment)getTargetFragment()).onCancelFeedbackProgressDialogFragment();
        }
        super.onCancel(dialog);
    }
}
