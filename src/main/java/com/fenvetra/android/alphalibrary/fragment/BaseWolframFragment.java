package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public class BaseWolframFragment extends Fragment {

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Menu items are hidden only when getActivity() is a WolframAlphaActivity whose shouldHideMenu()
        // returns true.
        if (this.getActivity() != null && (this.getActivity() instanceof WolframAlphaActivity) && ((WolframAlphaActivity) this.getActivity()).shouldHideMenu()) {
            WolframAlphaActivity.hideMenuItems(menu);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass that calls super.onCreate gets setHasOptionsMenu(true) run after the base onCreate().
        this.setHasOptionsMenu(true);
    }
}
