package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The maths keyboard: an upper and a lower keyboard view (layout wolfram_alpha_keyboard_pair_view)
 * that type into one EditText.
 */
public class WolframAlphaKeyboardPairView extends LinearLayout {

    public WolframAlphaUpperKeyboardView upperKeyboardView;
    public WolframAlphaLowerKeyboardView lowerKeyboardView;
    /** The page the upper keyboard shows. */
    public int currentPage;
    private EditText targetEditText;

    public WolframAlphaKeyboardPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both keyboards type into this EditText. Set upperKeyboardView and lowerKeyboardView first.
     */
    public void setTargetEditText(EditText editText) {
        targetEditText = editText;
        upperKeyboardView.setTargetView(editText);
        lowerKeyboardView.setTargetView(editText);
    }

    public EditText getTargetEditText() {
        return targetEditText;
    }
}
