/*
 * An input field that passes back-key and touch handling to a bound AssumptionsFragment and its
 * helper, so an in-app keyboard can take the place of the system one. setAssumptionsFragment must
 * run before any key or touch event arrives, because both overrides read the lateinit fragment. On
 * each touch release or cancel, the fragment's keyboard pair view is refreshed and pointed at this
 * field.
 */
package com.fenvetra.android.alphalibrary.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent

import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragmentHelper

import androidx.appcompat.widget.AppCompatEditText

@SuppressLint("ClickableViewAccessibility")
class AssumptionsEditTextView(context: Context?, attrs: AttributeSet?) :
    AppCompatEditText(context!!, attrs, 0) {

    /**
     * Set only by setAssumptionsFragment; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAssumptionsFragment: AssumptionsFragment

    /**
     * When the custom keyboard is on, the helper's result decides whether the back press is
     * consumed; otherwise false lets the normal IME back handling run.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        return if(event.keyCode == KeyEvent.KEYCODE_BACK && application.shouldUseCustomKeyboard()) {
            val fragment = mAssumptionsFragment
            AssumptionsFragmentHelper.handleKeyboardBack(
                fragment.mAssumptionsFragmentContentView,
                this,
                fragment.mWolframAlphaActivity
            )
        } else {
            false
        }
    }

    private val application = WolframAlphaApplication.instance

    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            val fragment = mAssumptionsFragment
            // The helper gets the current pair view and returns the one to keep. That view is
            // stored back on the fragment so the next touch starts from it; a null result skips
            // retargeting.
            val keyboardPairView = AssumptionsFragmentHelper.updateKeyboardPair(
                fragment.mAssumptionsFragmentContentView,
                fragment.keyboardPairView,
                this,
                fragment.mWolframAlphaActivity
            )
            fragment.keyboardPairView = keyboardPairView
            keyboardPairView?.setTargetEditText(this)
        }

        // The superclass still sees every event, so cursor placement and selection keep working;
        // its return value is ignored.
        super.onTouchEvent(event)

        if (application.shouldUseCustomKeyboard()) {
            // Now hide the keyboard if there is one already
            WolframAlphaApplication.hideKeyboard(mAssumptionsFragment.activity, this)

            // We want to consume the touch event so that Android
            // does not display a keyboard
            return true
        }

        return true
    }

    fun setAssumptionsFragment(assumptionsFragment: AssumptionsFragment) {
        this.mAssumptionsFragment = assumptionsFragment
        // Stops the system keyboard from opening when the field gains focus.
        showSoftInputOnFocus = false
        setOnKeyListener(this.mAssumptionsFragment)
    }

}
