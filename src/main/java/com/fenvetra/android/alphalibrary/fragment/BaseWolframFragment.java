package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.w_2;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public class BaseWolframFragment extends w_2 {

    @Override
    public final void x(Menu menu) {
        // Menu items are hidden only when g() is a WolframAlphaActivity whose shouldHideMenu()
        // returns true.
        if (this.g() != null && (this.g() instanceof WolframAlphaActivity) && ((WolframAlphaActivity) this.g()).shouldHideMenu()) {
            WolframAlphaActivity.hideMenuItems(menu);
        }
    }

    @Override
    public void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // Every subclass that calls super.w gets W() run after the base w().
        this.W();
    }
}
