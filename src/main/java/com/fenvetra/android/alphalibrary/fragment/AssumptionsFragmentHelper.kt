package com.fenvetra.android.alphalibrary.fragment

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaKeyboardPairView

/**
 * The keyboard of the assumptions screen's formula fields: the query screen's keyboard
 * (QueryFragment2.setupKeyboard / removeKeyboard), added at the bottom of the screen's content view.
 */
object AssumptionsFragmentHelper {

    /** Shows the keyboard for the field and returns the pair view in the content view (null without the Alpha keyboard). */
    @JvmStatic
    fun updateKeyboardPair(
        contentView: RelativeLayout,
        keyboardPairView: WolframAlphaKeyboardPairView?,
        editText: EditText,
        activity: WolframAlphaActivity
    ): WolframAlphaKeyboardPairView? =
        QueryFragment2.setupKeyboard(contentView, keyboardPairView, editText, activity)

    /** Back while the Alpha keyboard shows hides it and is consumed (true); otherwise back goes on. */
    @JvmStatic
    fun handleKeyboardBack(contentView: RelativeLayout, editText: EditText, activity: WolframAlphaActivity): Boolean =
        contentView.findViewById<View>(R.id.keyboard_pair_view) != null &&
            QueryFragment2.removeKeyboard(contentView, editText, activity)

    /** After a configuration change a shown Alpha keyboard is built again for the new screen size. */
    @JvmStatic
    fun updateKeyboardLayout(contentView: RelativeLayout, editText: EditText, activity: WolframAlphaActivity) {
        if (contentView.findViewById<View>(R.id.keyboard_pair_view) != null &&
            QueryFragment2.removeKeyboard(contentView, editText, activity)
        ) {
            QueryFragment2.setupKeyboard(contentView, null, editText, activity)
        }
    }
}
