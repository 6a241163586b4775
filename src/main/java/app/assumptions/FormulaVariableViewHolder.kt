/*
 * Looks up the name label and value input of one formula variable row once, when the holder is
 * created. Both are null when the view is null or lacks the id, and watcher carries per-row state
 * from one bind to the next.
 */
package app.assumptions

import android.view.View
import android.widget.TextView
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.view.AssumptionsEditTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class FormulaVariableViewHolder(
        view: View?,
        adapter: FlexibleAdapter<*>?
) : FlexibleViewHolder(view, adapter, false) {

    val valueInput: AssumptionsEditTextView? = view?.findViewById(R.id.formula_variable_value)
    val nameView: TextView? = view?.findViewById(R.id.formula_variable_name)
    /** The watcher the last bind attached to valueInput. */
    var watcher: FormulaVariableWatcher? = null

    override fun onClick(view: View) {
        super.onClick(view)
    }

}
