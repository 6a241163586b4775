package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import pod.PodSelection;

public class PodStateSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
    // Default to true. Used to ignore the first selection event.
    public boolean skipInitialSelection = true;

    public PodStateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Skip the first selection
        if (skipInitialSelection) {
            // Drops the first callback, which a Spinner usually sends for its initial selection
            // without user action.
            skipInitialSelection = false;
            return;
        }
        // Find the hosting activity by unwrapping the context
        Context context = getContext();
        // Walk ContextWrapper base contexts until a FragmentActivity is found; hitting a non-wrapper
        // gives null, so the selection is ignored.
        FragmentActivity appContext;
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                appContext = null;
                break;
            }
            if (context instanceof FragmentActivity) {
                appContext = (FragmentActivity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (appContext instanceof WolframAlphaActivity) {
            WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity) appContext;
            // Only a PodSelection tag is forwarded, with position as the chosen state index.
            if (wolframAlphaActivity.getQueryFragment() != null && getTag() != null && getTag() instanceof PodSelection) {
                wolframAlphaActivity.getQueryFragment().queryFromPodState((PodSelection) getTag(), position);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
