/*
 * Shows one formula variable of a WAAssumptionImpl as a label and an input field. Binding takes
 * the label from the assumption's template. It fills the input with the first description and tags
 * the input with a position-based name, the first input string and the label. A new
 * FormulaVariableWatcher is attached, which writes edits into the two hash maps this item holds.
 * Equality and hashing use mId.
 */
package app.assumptions

import android.view.View
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import util.CommonUtils

class FormulaVariableItem(val mId: String,
                         val assumption: WAAssumptionImpl,
                         private val position: Int,
                         val mFormulaVarInputsHashMap: HashMap<String, Any?>,
                         val mAssumptionsTextHashMap: HashMap<String, Any?>,
                         private val fragment: AssumptionsFragment): AbstractFlexibleItem<RecyclerView.ViewHolder>() {

    val app: WolframAlphaApplication = WolframAlphaApplication.instance

    override fun getLayoutRes(): Int {
        return R.layout.formula_variable_edit_view
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: RecyclerView.ViewHolder?, index: Int, payloads: MutableList<Any>) {
        val viewHolder = holder as FormulaVariableViewHolder?
        val waAssumptionImpl = assumption
        // The label is set only when a template exists; the input is still bound without one.
        if(waAssumptionImpl.template != null && viewHolder != null){
            viewHolder.nameView?.let { nameView ->
                val l10nDataFormulaVariable = waAssumptionImpl.template
                // The label is the template text before the "${field}" placeholder, if there is one.
                val formulaVariableLabel = if(l10nDataFormulaVariable.contains("\${field}")){
                    // E.g. template "radius ${field}" passes "radius " to CommonUtils.capitalize.
                    val existingFormulaVariableNameIndex = l10nDataFormulaVariable.indexOf("\${field}")
                    CommonUtils.capitalize(l10nDataFormulaVariable.substring(0, existingFormulaVariableNameIndex))
                } else  {
                    CommonUtils.capitalize(l10nDataFormulaVariable)
                }
                nameView.text = formulaVariableLabel
            }

        }
        if(viewHolder != null) {
            viewHolder.valueInput?.let { valueInput ->
                valueInput.setAssumptionsFragment(fragment)
                // Focusing the field does not bring up the soft keyboard.
                valueInput.showSoftInputOnFocus = false
                // Indexing with [0] needs at least one description, and getInputs() below needs at
                // least one input.
                val defaultValue = waAssumptionImpl.getDescriptions()[0]
                // Holders are reused, so the old watcher is removed before setText. Otherwise
                // setText would fire it against another item's maps, and watchers would pile up.
                viewHolder.watcher?.let { valueInput.removeTextChangedListener(it) }
                valueInput.setText(defaultValue)
                val uniqueTag = "FORMULA_VARIABLE_$position"
                valueInput.tag = uniqueTag
                val assumptionFormulaVariableKey = waAssumptionImpl.getInputs()[0]
                valueInput.setTag(R.integer.formula_variable_key, assumptionFormulaVariableKey)
                // The label tag is whatever nameView shows now, or null when there is no nameView.
                valueInput.setTag(R.integer.formula_variable_label_key, viewHolder.nameView?.text)
                // The watcher is added only after setText, so filling in the default does not
                // count as an edit.
                viewHolder.watcher = FormulaVariableWatcher(this, viewHolder)
                valueInput.addTextChangedListener(viewHolder.watcher)
            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): RecyclerView.ViewHolder {
        return FormulaVariableViewHolder(view, adapter)
    }

    override fun equals(other: Any?): Boolean {
        if (other is FormulaVariableItem) {
            val inItem = other as FormulaVariableItem?
            return this.mId == inItem!!.mId
        }
        return false
    }

    override fun hashCode(): Int {
        return mId.hashCode()
    }
}
