/*
 * Binds one assumption from WAAssumptionImpl into a reusable choice row, in one of two layouts
 * chosen by formulaMode. In formula mode it inflates one selectable row per variable, tags each
 * row with its input and label parts, and hands clicks to FormulaVariableClickListener, which
 * edits the two hash maps passed in. Otherwise it either loads a diagram image through
 * ImageLoadTask, which reports back through onBitmapLoaded, or lists every input as a text row
 * whose clicks go to ChoiceClickListener and start a search in the activity. Adapter identity
 * rests on mId alone.
 */
package app.assumptions

import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.query.BitmapCallback
import app.query.ImageLoadTask
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import net.ralmero.MapsUtil

/**
 * radioCounter is shared across binds: each variable row inflated takes the current value and
 * advances it. Starting at 0 with three variables, the rows get FORMULA_VARIABLE_RADIO_0, _1 and
 * _2, and the counter is left at 3 for the next rebuild.
 */
class AssumptionItem(
        val mId: String,
        val waAssumption: WAAssumptionImpl,
        private val formulaMode: Boolean,
        var radioCounter: Int,
        val mFormulaVarInputsHashMap: HashMap<String, Any?>,
        val mAssumptionsTextHashMap: HashMap<String, Any?>
) : AbstractFlexibleItem<AssumptionChoicesViewHolder>(), BitmapCallback {

    /**
     * Set on every bind from the row's context; ChoiceClickListener reads it on click, so a bind
     * must come before any click.
     */
    lateinit var mWolframAlphaActivity: WolframAlphaActivity

    private val app: WolframAlphaApplication = WolframAlphaApplication.instance

    /**
     * Refreshed on each bind from the activity, so it can only be used after the first bind.
     */
    private lateinit var mLayoutInflater: LayoutInflater

    override fun getLayoutRes(): Int {
        return R.layout.assumption_choices_view
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: AssumptionChoicesViewHolder?, position: Int, payloads: MutableList<Any>) {
        // A null holder throws here, and the cast below throws if the row's context is not a
        // WolframAlphaActivity.
        val view = holder!!.itemView
        val context = view?.context
        mWolframAlphaActivity = context as WolframAlphaActivity
        mLayoutInflater = LayoutInflater.from(mWolframAlphaActivity)

        if (formulaMode) {
            val mode = MapsUtil.getTypeId(waAssumption.getType())
            val assumptionsFragment = WolframAlphaApplication.getTopFragment(mWolframAlphaActivity.supportFragmentManager) as AssumptionsFragment
            holder.firstLine?.setText(MapsUtil.getAssumptionText(mWolframAlphaActivity, waAssumption, mode, -1, false))
            // The header is restyled bold with the formula header color; the variable rows go
            // below it in itemPanel.
            holder.firstLine?.setTypeface(Typeface.create("sans-serif-bold", Typeface.NORMAL))
            holder.firstLine?.setTextColor(mWolframAlphaActivity.getColor(R.color.assumption_choices_item_view_formula_header_textColor))

            // add each variables
            // if the formula view is not yet inflated
            if (holder.itemPanel == null || holder.itemPanel!!.childCount != waAssumption.getCount() + 2) {
                // The panel is rebuilt only when its child count is not the variable count plus
                // two. A 3-variable assumption whose panel already has 5 children keeps its rows
                // and checked state. A null panel ends the bind here.
                val itemPanel = holder.itemPanel ?: return
                // Removes from the end down to index 2 so the indices still to be visited stay
                // valid and the first two children survive.
                for (i in itemPanel.childCount - 1 downTo 2) {
                    itemPanel.removeViewAt(i)
                }

                // Kept in row order and later stored as the panel's tag, where
                // FormulaVariableClickListener reads it to uncheck every row.
                val checkmarks = mutableListOf<ImageView>()

                for (i in 0 until waAssumption.getCount()) {
                    // Inflated with attachToRoot false so it gets the panel's layout params but is
                    // added only by the explicit addView below.
                    val variableView = mLayoutInflater.inflate(R.layout.formula_variable_choice_view, itemPanel, false) as ViewGroup
                    variableView.findViewById<TextView>(R.id.formula_variable_name)!!.text = waAssumption.getDescriptions()[i]
                    // The checkmark's plain tag holds a Boolean checked state that the click
                    // listener compares with false. getCurrent is one-based: with getCurrent() ==
                    // 2 the row at index 1 starts checked and all the others start hidden.
                    val check = variableView.findViewById<ImageView>(R.id.formula_variable_checkmark)!!
                    // select the current option
                    if (waAssumption.getCurrent() - 1 == i) {
                        variableView.findViewById<ImageView>(R.id.formula_variable_checkmark)!!.setTag(true)
                        check.setTag(R.integer.radio_button_states_key, true)
                    } else {
                        variableView.findViewById<ImageView>(R.id.formula_variable_checkmark)!!.visibility = View.INVISIBLE
                        variableView.findViewById<ImageView>(R.id.formula_variable_checkmark)!!.setTag(false)
                        check.setTag(R.integer.radio_button_states_key, false)
                    }
                    // set radio button tag
                    variableView.setTag("FORMULA_VARIABLE_RADIO_" + radioCounter++.toString())
                    // map variable type to tag
                    variableView.setTag(R.integer.formula_variable_key, waAssumption.getInputs()[i])
                    // map formula button label to tag
                    variableView.setTag(R.integer.formula_button_labels_first_part_key, holder.firstLine?.text)
                    // The label is split into a first part, the header text, and a last part, ": "
                    // plus the description. On click they become a key and a value in
                    // mAssumptionsTextHashMap.
                    variableView.setTag(R.integer.formula_button_labels_last_part_key, ": " + waAssumption.getDescriptions()[i])
                    // define on click listener
                    variableView.setOnClickListener(FormulaVariableClickListener(holder, 0, this))
                    // add action view
                    itemPanel.addView(variableView)
                    // Each checkmark is added in the same order as its row, so the panel tag lists
                    // them in display order.
                    checkmarks.add(check)
                }

                // assign the list of checkmarks as view tag
                itemPanel!!.setTag(checkmarks)
            }

        } else {
            // The diagram branch clears every panel child, shows diagramView, and starts
            // ImageLoadTask with this item as callback and an error string. The bitmap arrives
            // later in onBitmapLoaded.
            if (waAssumption.getType() == "Diagram") {
                val itemPanel = holder.itemPanel
                val assumptionDiagramView = holder.diagramView
                itemPanel?.removeAllViews()
                assumptionDiagramView?.visibility = View.VISIBLE
                ImageLoadTask(this, waAssumption.getImage(), assumptionDiagramView, mWolframAlphaActivity.getString(R.string.issue_communicating_with_wolfram_alpha_server)).execute()
            } else {
                val assumptionDiagramView = holder.diagramView
                val firstLine = holder.firstLine
                val itemPanel = holder.itemPanel
                assumptionDiagramView?.visibility = View.GONE
                val mode = MapsUtil.getTypeId(waAssumption.getType())
                val values = waAssumption.getInputs()
                val currentFragment = WolframAlphaApplication.getTopFragment(mWolframAlphaActivity.supportFragmentManager)
                // The flag is true only when the top fragment is an AssumptionsFragment whose
                // isFormula is set; any other fragment gives false.
                val isFormulaAutoDisplay = if (currentFragment is AssumptionsFragment) currentFragment.isFormula else false
                // remove views other than the first template item view greater than or equals to index 2
                if (itemPanel != null && itemPanel.childCount > 2) {
                    // Drops rows that an earlier bind of this recycled holder appended, keeping
                    // the first two children as templates.
                    for (i in itemPanel.childCount - 1 downTo 2) {
                        itemPanel.removeViewAt(i)
                    }
                }
                // Index 0 reuses the holder's firstLine, and every later index inflates a new row
                // appended to the panel. Three inputs give firstLine plus two new rows.
                for (i in values.indices) {
                    // At the second input, an assumption with several descriptions gets a
                    // non-clickable header inserted at panel index 2. That places it after the two
                    // kept children and before the rows appended for inputs 1 onward.
                    if (i == 1) {
                        //check if this assumption has another description
                        if (MapsUtil.hasMultipleDescriptions(waAssumption)) {
                            //add the other description after the first item view
                            val otheriteminputString = MapsUtil.getAssumptionText(mWolframAlphaActivity, waAssumption, mode, -1, false)
                            val otheritemview = mLayoutInflater.inflate(R.layout.assumption_choices_text, itemPanel, false)
                            otheritemview.findViewById<View>(R.id.assumption_choices_text_divider)?.visibility = View.GONE
                            val otheriteminput = otheritemview.findViewById<TextView>(R.id.assumption_choices_text)!!
                            otheriteminput.text = otheriteminputString
                            otheritemview.isClickable = false
                            otheriteminput.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                            otheriteminput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWolframAlphaActivity.getResources().getDimension(R.dimen.assumption_choices_instead_use_as_textSize))
                            otheriteminput.setTextColor(mWolframAlphaActivity.getColor(R.color.assumption_choices_instead_use_as_textColor))
                            otheriteminput.isClickable = false
                            firstLine?.setTextColor(mWolframAlphaActivity.getColor(R.color.assumption_choices_firstLine_textSize))
                            itemPanel?.addView(otheritemview, 2)
                        }
                    }
                    var inPutString: String
                    // FormulaVariableInclude always passes false as the last argument; other types
                    // pass true only for index 0.
                    inPutString = if (waAssumption.getType() == "FormulaVariableInclude") {
                        MapsUtil.getAssumptionText(mWolframAlphaActivity, waAssumption, mode, i, false)
                    } else {
                        MapsUtil.getAssumptionText(mWolframAlphaActivity, waAssumption, mode, i, i == 0)
                    }
                    var itemview: View?
                    if (i == 0) {
                        //this is the first itemview
                        val checkmark = holder.checkmark
                        // The checkmark shows only for a single-description assumption that is not
                        // FormulaVariableInclude.
                        if (!MapsUtil.hasMultipleDescriptions(waAssumption) && waAssumption.getType() != "FormulaVariableInclude") {
                            checkmark?.visibility = View.VISIBLE
                        } else {
                            checkmark?.visibility = View.GONE
                        }
                        // The margins are changed on the lower divider's existing params object.
                        // The cast throws if those params are not LinearLayout params.
                        val lp = holder.lowerDivider?.layoutParams as LinearLayout.LayoutParams?
                        lp?.marginStart = 0
                        lp?.marginEnd = 0
                        firstLine?.text = inPutString
                        // With a single description, firstLine takes the other rows' color and
                        // size and loses its background. It is made clickable only for
                        // FormulaVariableInclude.
                        if (!MapsUtil.hasMultipleDescriptions(waAssumption)) {
                            firstLine?.background = null
                            firstLine?.setTextColor(firstLine!!.context.getColor(R.color.assumption_choices_otherLines_textColor))
                            firstLine?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWolframAlphaActivity.getResources().getDimension(R.dimen.assumption_choices_otherLines_textSize))
                            if (waAssumption.getType() == "FormulaVariableInclude") {
                                firstLine?.isClickable = true
                            }
                        }

                        itemview = firstLine
                    } else {
                        itemview = mLayoutInflater.inflate(R.layout.assumption_choices_text, itemPanel, false)
                        itemview.findViewById<TextView>(R.id.assumption_choices_text)!!.text = inPutString
                        // Uses the same condition as the checkmark above, so the color override
                        // and the visible checkmark always go together.
                        if (!MapsUtil.hasMultipleDescriptions(waAssumption) && waAssumption.getType() != "FormulaVariableInclude") {
                            itemview.findViewById<TextView>(R.id.assumption_choices_text)!!.setTextColor(itemview.context.getColor(R.color.assumption_choices_item_view_otherrows_not_instead_use_as_textColor))
                        }
                        // The last row hides its divider; with three inputs that is the row at i
                        // == 2.
                        if (i == values.size - 1) {
                            itemview.findViewById<View>(R.id.assumption_choices_text_divider)!!.visibility = View.GONE
                        }
                        itemPanel?.addView(itemview)
                    }
                    // Index 0 is tagged and clickable only for FormulaVariableInclude. Each
                    // clickable row carries its input as its plain tag and its full text under
                    // assumption_choices_key, and performSearch receives them through the clicked
                    // view.
                    if (i != 0 || waAssumption.getType() == "FormulaVariableInclude") {
                        itemview?.setTag(values[i])
                        itemview?.setTag(R.integer.assumption_choices_key, MapsUtil.getAssumptionText(mWolframAlphaActivity, waAssumption, mode, i, true))
                        itemview?.setOnClickListener(ChoiceClickListener(this, isFormulaAutoDisplay))
                    }
                }

            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): AssumptionChoicesViewHolder {
        return AssumptionChoicesViewHolder(view, adapter)
    }

    /**
     * Items are equal when their mId strings match, whatever their assumption or maps, and
     * hashCode uses mId as well so the pair stays consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is AssumptionItem) {
            val mId = other.mId
            return this.mId == mId
        }
        return false
    }

    override fun hashCode(): Int {
        return mId.hashCode()
    }

    /**
     * ImageLoadTask calls this back. A null bitmap or view leaves the diagram untouched, and
     * adjustViewBounds lets the view resize to the image's aspect ratio.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, imageView: ImageView?) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap)
            imageView.adjustViewBounds = true
        }
    }
}
