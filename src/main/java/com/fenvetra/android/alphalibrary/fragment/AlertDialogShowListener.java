/*
 * Colors the negative and positive buttons of the wrapped AlertDialogFragment's dialog with the
 * customAlertDialog_buttonTextColor resource each time the dialog is shown; when dialog.g()
 * returns null, nothing is changed.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.DialogInterface;

import com.fenvetra.android.alpha.R;

public final class AlertDialogShowListener implements DialogInterface.OnShowListener {
  public final AlertDialogFragment dialog;

  public AlertDialogShowListener(AlertDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    AlertDialogFragment dialog = this.dialog;
    if (dialog.g() != null) {
      dialog.alertDialog.d(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialog.g().getColor(R.color.customAlertDialog_buttonTextColor));
      dialog.alertDialog.d(DialogInterface.BUTTON_POSITIVE).setTextColor(dialog.g().getColor(R.color.customAlertDialog_buttonTextColor));
    }
  }
}
