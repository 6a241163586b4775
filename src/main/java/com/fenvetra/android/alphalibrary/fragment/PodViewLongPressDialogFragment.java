/*
 * Shows the strings of the static choices field as a list inside an AlertDialog. A tap goes to
 * PodViewItemClickListener, which reports the chosen string as a fragment result and dismisses the
 * dialog. choices is shared by all instances and is read when the dialog is created, so it has to
 * be set before the dialog is shown; if left null, the list gets no adapter.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvetra.android.alpha.R;

import java.util.ArrayList;

public class PodViewLongPressDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    /**
     * PodViewItemClickListener reads this list again at tap time, so positions map to the shown
     * strings only while the list stays unchanged.
     */
    public static ArrayList<String> choices = null;

    @Override
    public final void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, so it is hidden again when getActivity() is null or finishing.
        if ((getActivity() == null || getActivity().isFinishing()) && getDialog() != null) {
            getDialog().hide();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final var inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        final var rootView = inflater.inflate(R.layout.frag_podview_longpress_dialog,
                null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        final var listView = (ListView) rootView;
        if (choices != null) {
            final var itemsAdapter = new ArrayAdapter<>(activity,
                    R.layout.frag_podview_longpress_item_list_view_dialog, choices);
            listView.setAdapter(itemsAdapter);
        }
        final var builder = new AlertDialog.Builder(activity);
        builder.setView(listView);
        final AlertDialog dialog = builder.create();
        // The listener holds this fragment, to reach its parent manager, and the dialog, to
        // dismiss it.
        listView.setOnItemClickListener(new PodViewItemClickListener(this, dialog));
        return dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
