/*
 * Renders one assumption as a card of choices in a FlexibleAdapter list, in one of two modes
 * picked by the constructor flag. In formula mode it inflates one checkmark row per choice, and a
 * click on an unselected row moves the checkmark and rewrites the two shared maps. In other mode
 * each choice becomes a text row whose click is passed to the activity. The holder's panel keeps
 * its first two layout children, and each bind strips any rows it added earlier before building
 * new ones, unless the same formula item is already shown there.
 */
package com.fenvetra.android.alpha.model;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.AssumptionsFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AssumptionsChoicesItem extends AbstractFlexibleItem<AssumptionsChoicesItem.AssumptionsChoicesItemViewHolder> {

    /**
     * Set again on every bind from the holder's context, and used later by the click listeners, so
     * it always refers to the activity of the most recent bind.
     */
    private WolframAlphaActivity mWolframAlphaActivity;
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

    private LayoutInflater mLayoutInflater;

    private String mId;
    private WAAssumption mWAAssumption;
    private boolean mIsFormula;
    /**
     * Counter whose value is baked into each formula row's tag as "FORMULA_VARIABLE_RADIO_" plus
     * the number, and which is then incremented; that tag becomes the key written into
     * mFormulaVarInputsHashMap when the row is clicked, so with a start of 4 and three choices the
     * rows get suffixes 4, 5 and 6.
     */
    private int mFormulaVariableViewIndex;
    /**
     * Map owned by the caller and changed in place on formula clicks: key is a clicked row's tag,
     * value is that choice's input string.
     */
    private HashMap<String, String> mFormulaVarInputsHashMap;
    /**
     * Map owned by the caller and changed in place on formula clicks: key is the header text,
     * value is ": " plus the chosen description.
     */
    private HashMap<String, String> mAssumptionsTextHashMap;

    public AssumptionsChoicesItem(
            String id,
            WAAssumption waAssumption,
            boolean isFormula,
            int formulaVariableViewIndex,
            HashMap<String, String>  formulaVarInputsHashMap,
            HashMap<String, String> assumptionsTextHashMap
    ) {
        mId  = id;
        mWAAssumption = waAssumption;
        mIsFormula = isFormula;
        mFormulaVariableViewIndex = formulaVariableViewIndex;
        mFormulaVarInputsHashMap = formulaVarInputsHashMap;
        mAssumptionsTextHashMap = assumptionsTextHashMap;
    }

    @Override
    public boolean equals(Object o) {
        // Identity in the adapter rests on mId alone, matching hashCode, so two items with the
        // same id count as the same entry even if their assumption differs.
        if(o instanceof AssumptionsChoicesItem) {
            AssumptionsChoicesItem item = (AssumptionsChoicesItem) o;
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
        return R.layout.assumption_choices_view;
    }

    @Override
    public AssumptionsChoicesItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AssumptionsChoicesItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final AssumptionsChoicesItemViewHolder holder, int position, List payloads) {
        // The cast requires the list to live in a WolframAlphaActivity; any other context throws
        // ClassCastException here.
        mWolframAlphaActivity = (WolframAlphaActivity)holder.assumptionsChoicesItemView.getContext();

        mLayoutInflater = LayoutInflater.from(mWolframAlphaActivity);

        if (mIsFormula)
            handleFormulaAssumption(holder);
        else
            handleNonFormulaAssumption(holder);
    }

    private void handleFormulaAssumption(AssumptionsChoicesItemViewHolder holder) {
        ViewGroup radioPanel;
        ImageView checkmark;
        TextView nameView;

        holder.assumptionsChoicesFirstLine.setText(AssumptionsFragment.capitalizeFirstLetter(mWAAssumption.getDescription()));
        holder.assumptionsChoicesCheckMarkView.setVisibility(View.GONE);

        int textStyle = Typeface.NORMAL;
        // Bold comes from the "sans-serif-bold" family, not the style, which is left NORMAL.
        Typeface typeface = Typeface.create("sans-serif-bold", textStyle);
        holder.assumptionsChoicesFirstLine.setTypeface(typeface);

        int textColor = ContextCompat.getColor(mWolframAlphaActivity, R.color.assumption_choices_item_view_formula_header_textColor);
        holder.assumptionsChoicesFirstLine.setTextColor(textColor);
        // Loading a color resource through getDrawable gives a solid color drawable for the header
        // background.
        Drawable background = ContextCompat.getDrawable(mWolframAlphaActivity, R.color.assumption_choices_item_view_formula_header_backgroundColor);
        holder.assumptionsChoicesHeaderConstraintLayout.setBackground(background);

        List<ImageView> panelImageViews = new ArrayList<>();

        // A fully built panel has its two layout children plus one row per choice, so for 3
        // choices it has 5 children; together with boundFormulaItem this lets a rebind of the same
        // item return early and keep the checkmark the user last set.
        int numChoices = mWAAssumption.getCount();

        // check if the choice views were already added for this item on an earlier bind
        if (holder.assumptionsChoicesItemPanel.getChildCount() == numChoices + 2 && holder.boundFormulaItem == this)
            return;

        // remove the choice views added for another item, keeping the first two children
        for(int n = holder.assumptionsChoicesItemPanel.getChildCount() - 1; n >= 2; n--) {
            // Removing from the last index down keeps the remaining indices valid while views are
            // taken out.
            holder.assumptionsChoicesItemPanel.removeViewAt(n);
        }
        // Records which item built the rows, for the early-return check on the next bind.
        holder.boundFormulaItem = this;

        for (int n = 0; n < numChoices; n++) {
            radioPanel = (ViewGroup) mLayoutInflater.inflate(R.layout.formula_variable_choice_view, holder.assumptionsChoicesItemPanel, false);

            // name view
            nameView = radioPanel.findViewById(R.id.formula_variable_name);
            // Assumes getDescriptions() and getInputs() each have at least getCount() entries.
            nameView.setText(mWAAssumption.getDescriptions()[n]);

            // checkmark image view
            checkmark = radioPanel.findViewById(R.id.formula_variable_checkmark);

            // getCurrent() is 1-based while n is 0-based: a current value of 2 selects the row
            // with n equal to 1.
            boolean selected = (mWAAssumption.getCurrent() - 1 == n);
            if (selected) {
                // The plain tag is the one the click handler reads and updates; the keyed tag is
                // only set here and is not changed on click.
                checkmark.setTag(true);
                checkmark.setTag(R.integer.radio_button_states_key, true);
            }
            else {
                // INVISIBLE rather than GONE keeps the checkmark's space, so names line up whether
                // or not a row is selected.
                checkmark.setVisibility(View.INVISIBLE);
                checkmark.setTag(false);
                checkmark.setTag(R.integer.radio_button_states_key, false);
            }

            // set tags
            radioPanel.setTag("FORMULA_VARIABLE_RADIO_" + mFormulaVariableViewIndex++);
            // These three tags carry everything the click handler needs, so it works from the
            // clicked view alone and not from the loop variables.
            radioPanel.setTag(R.integer.formula_variable_key, mWAAssumption.getInputs()[n]);
            radioPanel.setTag(R.integer.formula_button_labels_first_part_key, holder.assumptionsChoicesFirstLine.getText());
            radioPanel.setTag(R.integer.formula_button_labels_last_part_key,
                    ": " + mWAAssumption.getDescriptions()[n]);

            // set click listener
            radioPanel.setOnClickListener(v -> onFormulaChoiceClickHandler(v, holder.assumptionsChoicesItemPanel));
            holder.assumptionsChoicesItemPanel.addView(radioPanel);
            panelImageViews.add(checkmark);
        }
        // The panel's tag holds every checkmark in the card, so a click can clear the checkmarks
        // of the other rows.
        holder.assumptionsChoicesItemPanel.setTag(panelImageViews);
    }

    /**
     * Runs only when the clicked row (v) is unselected: it clears every checkmark in the panel,
     * checks this one, drops the map entry for the same formula variable, and writes the new
     * choice into both shared maps. Clicking the row that is already checked changes nothing.
     */
    private void onFormulaChoiceClickHandler(View v, View choicePanel) {
        ImageView checkmark = (ImageView)v.findViewById(R.id.formula_variable_checkmark);
        List<ImageView> panelImageViews = (List<ImageView>)choicePanel.getTag();

        // set all the tags to false, set all checkmarks invisible, set this tag and checkmark to true
        if (checkmark.getTag() == Boolean.FALSE) {
            for(ImageView checkmarkView : panelImageViews) {
                checkmarkView.setVisibility(View.INVISIBLE);
                checkmarkView.setTag(false);
            }
            checkmark.setVisibility(View.VISIBLE);
            checkmark.setTag(true);

            // need to iterate over mFormulaVarInputsHashMap because key is unknown now
            // but we know formula variable value '_' delimiter
            boolean processedInput = false;
            // Example: a new value "x_3" has prefix "x"; an existing entry whose value is "x_1"
            // shares that prefix, so its key is chosen for removal.
            String keyToRemove = null;
            String newFormulaVarValue = (String)v.getTag(R.integer.formula_variable_key);
            for(String formulaVarInputsHashMapKey : mFormulaVarInputsHashMap.keySet()) {
                String newFormulaVarValueInOldFormat =
                        Objects.requireNonNull(mFormulaVarInputsHashMap.get(formulaVarInputsHashMapKey));

                String edittedFormulaVariable = newFormulaVarValue.split("_")[0];
                String preEditFormulaVariable = newFormulaVarValueInOldFormat.split("_")[0];
                if (edittedFormulaVariable.equals(preEditFormulaVariable)) {
                    keyToRemove = formulaVarInputsHashMapKey;
                    processedInput = true;
                    break;
                }
            }
            // The removal happens after the loop because removing from the map while iterating its
            // keySet would throw ConcurrentModificationException.
            if (processedInput && keyToRemove != null)
                mFormulaVarInputsHashMap.remove(keyToRemove);

            // Keyed by the row's own tag, such as "FORMULA_VARIABLE_RADIO_5", so after the removal
            // above the map holds one entry per formula variable prefix.
            mFormulaVarInputsHashMap.put((String)v.getTag(), newFormulaVarValue);
            mAssumptionsTextHashMap.put((String)v.getTag(R.integer.formula_button_labels_first_part_key),
                    (String)v.getTag(R.integer.formula_button_labels_last_part_key));
        }
    }

    /**
     * Builds plain text rows, one per input. The first choice reuses the header line unless the
     * type is "FormulaVariableInclude", in which case the header is hidden and every choice gets
     * its own inflated row.
     */
    private void handleNonFormulaAssumption(AssumptionsChoicesItemViewHolder holder) {

        WAAssumption waAssumption = mWAAssumption;

        // Computed once and passed to every formatAssumptionString call for this assumption.
        int typeCode = AssumptionsFragment.assumptionTypeToTypeCode(waAssumption.getType());

        String[] inputsList = waAssumption.getInputs();

        // This formula flag comes from the active fragment, not from mIsFormula; the cast requires
        // that fragment to be an AssumptionsFragment.
        boolean isFormula = ((AssumptionsFragment) WolframAlphaApplication
                .getActiveFragment(mWolframAlphaActivity.getSupportFragmentManager())).isFormula();

        // remove the choice views added on an earlier bind, keeping the first two children
        for(int n = holder.assumptionsChoicesItemPanel.getChildCount() - 1; n >= 2; n--) {
            holder.assumptionsChoicesItemPanel.removeViewAt(n);
        }
        // Clearing the marker stops a later formula bind on this holder from skipping its rebuild
        // just because the child count happens to match.
        holder.boundFormulaItem = null;

        if (waAssumption.getType().equals("FormulaVariableInclude")) {
            ViewGroup headerView = ((ViewGroup) holder.assumptionsChoicesFirstLine.getParent());
            headerView.setVisibility(View.GONE);
        } else {
            ((ViewGroup) holder.assumptionsChoicesFirstLine.getParent()).setVisibility(View.VISIBLE);
        }

        for(int i = 0; i < inputsList.length; i++)
        {
            String assumptionsChoicesString =
                    AssumptionsFragment.formatAssumptionString(waAssumption, typeCode, i, i == 0, isFormula);

            View choiceView = null;
            // In the usual case choice 0 is written into the header line, so it takes on that
            // view's click and tags below.
            if (i == 0 && !waAssumption.getType().equals("FormulaVariableInclude"))
                ((TextView)(choiceView = holder.assumptionsChoicesFirstLine)).setText(assumptionsChoicesString);
            else {
                choiceView = mLayoutInflater.inflate(R.layout.assumption_choices_text,
                        holder.assumptionsChoicesItemPanel, false);
                ((TextView)choiceView.findViewById(R.id.assumption_choices_text)).setText(assumptionsChoicesString);
                holder.assumptionsChoicesItemPanel.addView(choiceView);
            }
            // The input string is the tag the activity's handler receives through the clicked
            // view.
            choiceView.setTag(inputsList[i]);
            // Unlike the row text above, this label always passes true as the fourth argument,
            // which the row text passes only for the first choice.
            String goButtonString = AssumptionsFragment.formatAssumptionString(waAssumption, typeCode, i, true, isFormula);
            choiceView.setTag(R.integer.assumption_choices_key, goButtonString);
            choiceView.setOnClickListener(v ->
            {
                // The false flag is passed unchanged to the activity's shared Go and
                // assumption-click handler.
                mWolframAlphaActivity.onClickHandlerForGoAndAssumptionsChoicesItem(v, false);
            });
        }
    }

    /**
     * Caches the card's views once per holder; boundFormulaItem is the only state that changes
     * across binds.
     */
    class AssumptionsChoicesItemViewHolder extends FlexibleViewHolder {
        View assumptionsChoicesItemView;
        TextView assumptionsChoicesFirstLine;
        LinearLayout assumptionsChoicesItemPanel;
        ImageView assumptionsChoicesCheckMarkView;
        ConstraintLayout assumptionsChoicesHeaderConstraintLayout;
        AssumptionsChoicesItem boundFormulaItem;

        AssumptionsChoicesItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            assumptionsChoicesItemView = view;
            assumptionsChoicesFirstLine =  (TextView)view.findViewById(R.id.assumption_choices_first_line);
            assumptionsChoicesItemPanel = (LinearLayout)assumptionsChoicesItemView.findViewById(R.id.assumption_choices_item_panel);
            assumptionsChoicesCheckMarkView = (ImageView)assumptionsChoicesItemView.findViewById(R.id.assumptions_choices_view_checkmark);
            assumptionsChoicesHeaderConstraintLayout = (ConstraintLayout)
                    assumptionsChoicesItemView.findViewById(R.id.assumption_choices_header_constraintLayout);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
