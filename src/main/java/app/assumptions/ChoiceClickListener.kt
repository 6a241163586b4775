/*
 * Forwards a row click to the activity's performSearch with the clicked view, false, and the
 * formula flag.
 */
package app.assumptions

import android.view.View

internal class ChoiceClickListener(
        private val item: AssumptionItem,
        private val isFormula: Boolean
) : View.OnClickListener {

    override fun onClick(view: View?) {
        item.mWolframAlphaActivity.performSearch(view, false, isFormula)
    }
}
