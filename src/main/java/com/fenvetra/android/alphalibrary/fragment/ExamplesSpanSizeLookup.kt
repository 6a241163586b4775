package com.fenvetra.android.alphalibrary.fragment

import androidx.recyclerview.widget.GridLayoutManager
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

/**
 * Tells how many grid columns an item of the examples list spans.
 */

class ExamplesSpanSizeLookup(private val connectionController: ExamplesListFragment,
                             private val layoutManager: SmoothScrollGridLayoutManager
) :
    GridLayoutManager.SpanSizeLookup() {

    /**
     * Returns the number of spans occupied by the item at position.
     *
     * @param position The adapter position of the item
     * @return The number of spans occupied by the item at the provided position
     */
    override fun getSpanSize(position: Int): Int {

        // The item spans the whole row, spanCount columns, when the check on the item at this
        // position holds. Otherwise it spans exactly one column.
        return if (connectionController.mExamplesRecyclerViewAdapter!!.isHeader(
                connectionController.mExamplesRecyclerViewAdapter!!.getItem(position)
        )) {

            // The item spans all columns.
            layoutManager.spanCount

        } else {

            // The item spans a single column.
            1
        }
    }
}
