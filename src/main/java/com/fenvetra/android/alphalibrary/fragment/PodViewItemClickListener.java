/*
 * Turns a tap on the long-press dialog's list into a fragment result carrying the tapped choice's
 * text, sends it to the dialog fragment's parent manager under the request key, and closes the
 * dialog.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class PodViewItemClickListener implements AdapterView.OnItemClickListener {
    public final PodViewLongPressDialogFragment fragment;
    public final AlertDialog dialog;

    public PodViewItemClickListener(final PodViewLongPressDialogFragment fragment, final AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end of the static choices list sends nothing, and the dialog closes
        // in either case.
        if (position < PodViewLongPressDialogFragment.choices.size()) {
            final var result = new Bundle();
            result.putString("PodViewLongPress Dialog Fragment Choice Name", PodViewLongPressDialogFragment.choices.get(position));
            fragment.getParentFragmentManager().setFragmentResult("PodViewLongPress Dialog Fragment Request Key", result);
        }
        dialog.dismiss();
    }
}
