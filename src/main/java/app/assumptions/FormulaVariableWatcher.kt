/*
 * Turns edits in a formula variable's input into entries in the item's two maps; only
 * onTextChanged does anything. For each assumption input of the form name->value whose name
 * matches the field's variable, it compares the typed text with the input's middle quoted value. A
 * differing value is recorded under "name->" and under the field's label. A value that equals the
 * default removes both entries.
 */
package app.assumptions

import android.text.Editable
import android.text.TextWatcher
import com.fenvetra.android.alpha.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.regex.Pattern

class FormulaVariableWatcher(
    private val item: FormulaVariableItem,
    private val viewHolder: FormulaVariableViewHolder
) : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val valueInput = viewHolder.valueInput!!
        // This tag is set in FormulaVariableItem.bindViewHolder to the first of assumption.getInputs(). Only its
        // part before "->" is compared below.
        val variableName = valueInput.getTag(R.integer.formula_variable_key) as String
        val value = s.toString()
        // Empty text changes nothing, so earlier map entries stay in place.
        if(value.isNotEmpty()){
            val assumption = item.assumption
            val assumptionValues = assumption.getInputs()
            for(assumptionValue in assumptionValues){
                try {
                    // Collect the quoted parts of this input.
                    val valuePattern = Pattern.compile("\"([^\"]*)\"")
                    val valueMatcher = valuePattern.matcher(assumptionValue)
                    val valueStrings = ArrayList<String>()
                    while (valueMatcher.find()) {
                        valueStrings.add(valueMatcher.group(1))
                    }
                    val valueStringArray = valueStrings.subList(0, valueStrings.size)

                    // Only inputs of the form "name->value" whose name matches this field's variable.
                    val assumptionValueParts = assumptionValue.split("->".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Two parts means exactly one "->" once trailing empty parts are dropped; e.g.
                    // r->"5" splits into r and "5".
                    if(assumptionValueParts.size == 2){
                        val assumptionValueVariableName = assumptionValue.split("->".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                        // The middle quoted string is compared with the URL-encoded text: with
                        // ["5"], index 1/2 = 0, so typing 5 matches, while typing 7 differs and is
                        // stored as "r->" to "7" in quotes.
                        val variableNameValueChanged = assumptionValueVariableName == variableName.split("->".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                && valueStringArray[valueStringArray.size / 2] != URLEncoder.encode(value, "UTF-8")
                        if (variableNameValueChanged) {
                            val modifiedValueName = variableName.split("->".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + "->"
                            valueStringArray[valueStringArray.size / 2] = value
                            val modifiedValue = "\"$value\""
                            item.mFormulaVarInputsHashMap[modifiedValueName] = modifiedValue
                            val variableLabel = valueInput.getTag(R.integer.formula_variable_label_key) as String
                            item.mAssumptionsTextHashMap[variableLabel] = value
                        } else if (assumptionValueVariableName == variableName.split("->".toRegex())[0]) {
                            // The default typed back: the variable is no longer changed.
                            item.mFormulaVarInputsHashMap.remove("$assumptionValueVariableName->")
                            item.mAssumptionsTextHashMap.remove(valueInput.getTag(R.integer.formula_variable_label_key) as String)
                        }
                    }

                } catch (err: UnsupportedEncodingException) {
                    err.printStackTrace()
                }
            }
        }
    }
}
