package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvetra.android.alpha.R;

/**
 * The upper keyboard of the pair. It shows one page of keys at a time; its keys act as the lower
 * keyboard's do.
 */
public class WolframAlphaUpperKeyboardView extends WolframAlphaLowerKeyboardView {

    /** The key layout of each page. */
    private static final int[] PAGES = {R.xml.keyboard_upper};

    public WolframAlphaUpperKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xmlResId = PAGES[0];
    }

    /**
     * Shows the keys of a page.
     */
    public void showPage(int page) {
        xmlResId = PAGES[page];
        resetKeys();
    }
}
