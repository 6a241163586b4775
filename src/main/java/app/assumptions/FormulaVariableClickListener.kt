/*
 * Handles a click on a formula variable row built by AssumptionItem. It acts as a radio group over
 * the checkmarks list stored in the panel's tag and records the choice in the item's two maps.
 */
package app.assumptions

import android.view.View
import android.widget.ImageView
import com.fenvetra.android.alpha.R

/**
 * Mode 0 expects an AssumptionChoicesViewHolder and an AssumptionItem. Other modes do nothing.
 */
internal class FormulaVariableClickListener(
    private val holder: Any,
    private val mode: Int,
    private val item: Any
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val holder = holder as AssumptionChoicesViewHolder
                val item = item as AssumptionItem
                // A null panel ends the click with no change.
                val itemPanel = holder.itemPanel ?: return
                val variables = item.mFormulaVarInputsHashMap
                val checkmark = v!!.findViewById<ImageView>(R.id.formula_variable_checkmark)!!
                val checkmarks = itemPanel.getTag() as List<ImageView>
                // Only an unchecked row acts; clicking the checked row changes nothing. The
                // comparison with false matches only a Boolean false tag.
                if (checkmark.getTag() == false) {
                    // make other checkmarks disappear
                    for (c in checkmarks) {
                        c.visibility = View.INVISIBLE
                        c.setTag(false)
                    }
                    // make the checkmark visible
                    checkmark!!.visibility = View.VISIBLE
                    checkmark.setTag(true)

                    val currentVariableType = v.getTag(R.integer.formula_variable_key) as String
                    var removeKey: String? = null
                    var originalVariableType: String

                    // find the entry of the same variable, compared by the part before "->"
                    for (varType in variables.keys) {
                        originalVariableType = variables[varType] as String
                        // Entries match on the text before the first "->": "x->a" and "x->b" both
                        // give "x", so the old choice for x is replaced. An empty string leaves no
                        // parts, and get(0) then throws.
                        if (currentVariableType.split(Regex("->")).dropLastWhile { it.isEmpty() }.toTypedArray().get(0) == originalVariableType.split(Regex("->")).dropLastWhile { it.isEmpty() }.toTypedArray().get(0)
                        ) {
                            removeKey = varType
                            break
                        }
                    }

                    // At most one entry is removed, the first match in HashMap iteration order.
                    if (removeKey != null)
                        variables.remove(removeKey)


                    // The key is the row's FORMULA_VARIABLE_RADIO_ tag and the value is the full
                    // input string.
                    variables[v.getTag() as String] = currentVariableType

                    // Keyed by the header text, so each header keeps one ": description" entry
                    // that every new choice overwrites.
                    item.mAssumptionsTextHashMap[v.getTag(R.integer.formula_button_labels_first_part_key) as String]=v.getTag(R.integer.formula_button_labels_last_part_key) as String
                }
            }
        }
    }
}
