/*
 * Looks up the child views of one assumption choice row once, when the holder is built, so
 * AssumptionItem can fill them on each bind without searching again. Every field is nullable
 * because the view passed in may be null or may lack the id, and findViewById then yields null.
 */
package app.assumptions

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvetra.android.alpha.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class AssumptionChoicesViewHolder(
        view: View?,
        adapter: FlexibleAdapter<*>?
) : FlexibleViewHolder(view, adapter, false) {

    val checkmark: ImageView?
    val lowerDivider: View?
    val itemPanel: LinearLayout?
    val firstLine: TextView?
    val diagramView: ImageView?
    val itemView: View?

    init {
        // Kept as a property so AssumptionItem.bindViewHolder can reach the row's root view and
        // its Context.
        itemView = view
        checkmark = view?.findViewById(R.id.assumption_choices_view_checkmark)
        val textDivider: ImageView? = view?.findViewById(R.id.assumption_choices_text_divider)
        val mLowerDivider: View? = view?.findViewById(R.id.assumption_choices_view_lower_divider)
        lowerDivider = mLowerDivider
        itemPanel = view?.findViewById(R.id.assumption_choices_item_panel)
        firstLine = view?.findViewById(R.id.assumption_choices_first_line)
        diagramView = view?.findViewById(R.id.assumption_choices_diagram)
    }

    override fun onClick(view: View) {
        super.onClick(view)
    }
}
