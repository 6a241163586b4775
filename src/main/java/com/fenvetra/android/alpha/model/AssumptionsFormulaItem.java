/*
 * Shows one formula variable as a label and an editable value, and mirrors the user's edits into
 * two maps shared with the caller. The variable's input strings have the form prefix "_" value,
 * and the text map is keyed by prefix plus "_" (for "x_1" the key is "x_"), holding the
 * URL-encoded text. A TextWatcher writes an entry when the typed text differs from the input's
 * value and removes it when they match. On bind, getSavedEditTextValue reads the entry back and
 * decodes it, falling back to the first description.
 */
package com.fenvetra.android.alpha.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.AssumptionsFragment;
import com.fenvetra.android.alpha.fragment.WolframAlphaFragment;
import com.fenvetra.android.alpha.view.AssumptionsEditTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AssumptionsFormulaItem extends AbstractFlexibleItem<AssumptionsFormulaItem.AssumptionsFormulaItemViewHolder> {

    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

    private String mId;
    private WAAssumption mWAAssumption;
    /**
     * Used only in the edit field's tag, "FORMULA_VARIABLE_" plus this number, and not incremented
     * here.
     */
    private int mFormulaVariableViewIndex;
    private HashMap<String, String> mFormulaVarInputsHashMap;
    private HashMap<String, String> mAssumptionsTextHashMap;
    private AssumptionsFragment mAssumptionsFragment;

    public AssumptionsFormulaItem(
            String id,
            WAAssumption waAssumption,
            int formulaVariableViewIndex,
            HashMap<String, String> formulaVarInputsHashMap,
            HashMap<String, String> assumptionsTextHashMap,
            AssumptionsFragment assumptionsFragment
    ) {
        mId  = id;
        mWAAssumption = waAssumption;
        mFormulaVariableViewIndex = formulaVariableViewIndex;
        mFormulaVarInputsHashMap = formulaVarInputsHashMap;
        mAssumptionsTextHashMap = assumptionsTextHashMap;
        mAssumptionsFragment = assumptionsFragment;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof AssumptionsFormulaItem) {
            AssumptionsFormulaItem item = (AssumptionsFormulaItem) o;
            return this.mId.equals(item.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.formula_variable_edit_view;
    }

    @Override
    public AssumptionsFormulaItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AssumptionsFormulaItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final AssumptionsFormulaItemViewHolder holder, int position, List payloads) {
        WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity)holder.assumptionsFormulaView.getContext();

        // The description becomes the label, and is also copied into a tag below as the key for
        // the text map.
        holder.assumptionsFormulaVariableName.setText(AssumptionsFragment.capitalizeFirstLetter(mWAAssumption.getDescription()));

        setAssumptionsFormulaVariableValueParameters(holder);
    }

    private void setAssumptionsFormulaVariableValueParameters(AssumptionsFormulaItemViewHolder holder) {
        holder.assumptionsFormulaVariableValue.setAssumptionsFragment(mAssumptionsFragment);
        WolframAlphaFragment.setEditTextViewShowInputOnFocus(holder.assumptionsFormulaVariableValue);
        // The old watcher is removed before setText so that restoring text neither fires a watcher
        // left from an earlier bind nor stacks a second watcher on a reused holder.
        if (holder.textWatcher != null) {
            holder.assumptionsFormulaVariableValue.removeTextChangedListener(holder.textWatcher);
        }
        // Text is restored before the new watcher is attached, so putting back a saved value does
        // not write to the maps again.
        holder.assumptionsFormulaVariableValue.setText(getSavedEditTextValue());
        holder.assumptionsFormulaVariableValue.setTag("FORMULA_VARIABLE_" + mFormulaVariableViewIndex);
        // Only the first input is stored; the watcher uses just its prefix before the first "_" to
        // pick matching inputs.
        holder.assumptionsFormulaVariableValue.setTag(R.integer.formula_variable_key,
                mWAAssumption.getInputs()[0]);
        holder.assumptionsFormulaVariableValue.setTag(R.integer.formula_variable_label_key,
                holder.assumptionsFormulaVariableName.getText());

        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String  formulaVariable = (String)
                        holder.assumptionsFormulaVariableValue.getTag(R.integer.formula_variable_key);
                String value = s.toString();

                if (value.length() > 0)
                {
                    for(String inputValue : mWAAssumption.getInputs()) {
                        try {
                            String underscoredValuedInputValue = URLEncoder.encode(value, "UTF-8");
                            // split("_")[1] is only the part between the first and second
                            // underscore, and the comparison uses the encoded text, so "a b" is
                            // checked as "a+b".
                            if (inputValue.split("_").length >= 2 &&
                                inputValue.split("_")[0].
                                        equals(formulaVariable.split("_")[0]) &&
                                !inputValue.split("_")[1].
                                        equals(underscoredValuedInputValue))
                            {
                                String newFormulaVarValue = formulaVariable.split("_")[0] + "_" + underscoredValuedInputValue;

                                mFormulaVarInputsHashMap.put(formulaVariable.split("_")[0] + "_", URLEncoder.encode(value, "UTF-8"));
                                mAssumptionsTextHashMap.put((String)holder.assumptionsFormulaVariableValue.getTag(R.integer.formula_variable_label_key),
                                        ": " + value);
                            } else if (inputValue.split("_").length >= 2 &&
                                inputValue.split("_")[0].
                                        equals(formulaVariable.split("_")[0]))
                            {
                                mFormulaVarInputsHashMap.remove(formulaVariable.split("_")[0] + "_");
                                mAssumptionsTextHashMap.remove((String)holder.assumptionsFormulaVariableValue.getTag(R.integer.formula_variable_label_key));
                            }
                        } catch (UnsupportedEncodingException ex) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // is not expected to run.
                            ex.printStackTrace();
                        }
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.assumptionsFormulaVariableValue.addTextChangedListener(holder.textWatcher);
    }

    /**
     * Returns the decoded saved text for the first input whose prefix key ("x_" for "x_1") is in
     * the map with a value different from that input's own value. Example: "x_" to "a+b" returns
     * "a b". A stored value equal to the input's value is skipped. Throws if the matching key maps
     * to null.
     */
    private String getSavedEditTextValue() {
        for(String inputValue : mWAAssumption.getInputs()) {
            for(String hashMapKey : mFormulaVarInputsHashMap.keySet()) {
                try {
                    if (hashMapKey.equals(inputValue.split("_")[0] + "_") &&
                            !Objects.requireNonNull(mFormulaVarInputsHashMap.get(hashMapKey)).equals(inputValue.split("_")[1])) {
                        return URLDecoder.decode(mFormulaVarInputsHashMap.get(hashMapKey), "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return mWAAssumption.getDescriptions()[0]; // no saved value, so the default is displayed
    }

    class AssumptionsFormulaItemViewHolder extends FlexibleViewHolder {
        View assumptionsFormulaView;
        TextView assumptionsFormulaVariableName;
        AssumptionsEditTextView assumptionsFormulaVariableValue;
        /**
         * Kept on the holder so the next bind can detach it before binding other data.
         */
        TextWatcher textWatcher;

        AssumptionsFormulaItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            assumptionsFormulaView = view;
            assumptionsFormulaVariableName = (TextView)assumptionsFormulaView.findViewById(R.id.formula_variable_name);
            assumptionsFormulaVariableValue = (AssumptionsEditTextView)assumptionsFormulaView.findViewById(R.id.formula_variable_value);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }

}
