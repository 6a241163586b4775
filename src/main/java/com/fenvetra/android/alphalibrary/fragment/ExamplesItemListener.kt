package com.fenvetra.android.alphalibrary.fragment

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The examples list's item-click listener. Registering it makes the item view holders take clicks;
 * they act on the click themselves (open a category, run an example), so no item is activated here.
 */
class ExamplesItemListener(val kind: Int) : FlexibleAdapter.OnItemClickListener {

    override fun onItemClick(view: View?, position: Int): Boolean {
        return false
    }
}
