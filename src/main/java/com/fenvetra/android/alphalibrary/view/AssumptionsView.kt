/*
 * Builds the assumptions card for a result. The card layout comes from ResultsAdapter, and its
 * header text gets a click handler. The assumptions are then scanned in order to fill a panel with
 * at most two text rows. Formula-type entries are skipped without using a row, and a smaller
 * "more" row follows whenever the scan stops before the end of the array.
 */
package com.fenvetra.android.alphalibrary.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.handlers.ClickHandler

import app.results.ResultsAdapter

import com.fenvetra.alpha.WAAssumption
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alpha.R

import androidx.fragment.app.FragmentActivity

import net.ralmero.MapsUtil

class AssumptionsView(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs) {

    companion object {
        @JvmStatic
        fun createView(context: FragmentActivity, assumptions: Array<WAAssumption>): ViewGroup {
            val inflater = LayoutInflater.from(context)

            val root: ViewGroup = ResultsAdapter.createCardView(context, R.layout.assumptions_view)

            // set click handler
            val assumptionsView = root.findViewById<View>(R.id.assumptions_view) as AssumptionsView
            val assumptionsTextView = assumptionsView.findViewById<View>(R.id.assumptions_text)!!
            assumptionsTextView.setOnClickListener(ClickHandler(6, context))

            // add assumptions to panel
            val assumptionsPanel = assumptionsView.findViewById<View>(R.id.assumptions_panel) as LinearLayout
            // assumptionCount is the position in the array and index is the number of rows placed,
            // so a skipped entry advances only the first. Example: [formula, A, B, C] skips the
            // formula, puts A at row 0 and B at row 1, then stops at assumptionCount 3 of 4, so
            // the more row is added.
            var assumptionCount = 0
            var index = 0 // index = number of visible assumptions
            val maxVisible = 2
            while (assumptionCount < assumptions.size && index < maxVisible) {

                val assumption = assumptions[assumptionCount]
                // The cast throws ClassCastException for any other WAAssumption implementation.
                val impl = assumption as WAAssumptionImpl
                // Formula-type assumptions (and "Diagram") have their own row and are not listed
                // here.
                val visibility = MapsUtil.getTypeId(impl.getType())
                if (!MapsUtil.isFormulaType(visibility)) {
                    val textView = inflater.inflate(R.layout.assumptions_row, assumptionsPanel, false) as TextView
                    // The non-breaking space keeps the trailing ellipsis on the same line as the
                    // assumption text.
                    val text = MapsUtil.getAssumptionText(context, impl, visibility, 0, true) +
                            "\u00A0\u2026"
                    textView.text = text
                    // addView with an index requires that index to be no greater than the panel's
                    // current child count.
                    if (assumptionsPanel.childCount >= index) {
                        assumptionsPanel.addView(textView, index)
                    }
                    index++
                }
                assumptionCount++

            }

            // Entries left unvisited trigger the more row even if every one of them is
            // formula-type. An array fully scanned with two or fewer rows gets no more row.
            if (assumptionCount < assumptions.size) {
                val textView = inflater.inflate(R.layout.assumptions_row, assumptionsPanel, false) as TextView
                val text = context.getString(R.string.more_label) + "\u00A0\u2026"
                textView.text = text
                // textSize is reported in pixels, so this sets the more row 3 px smaller than the
                // size the row layout gave it.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize - 3)
                if (assumptionsPanel.childCount >= index) {
                    assumptionsPanel.addView(textView, index) // NOTE this is index not assumptionCount
                }

            }

            return root
        }
    }
}
