package com.fenvetra.android.alphalibrary.fragment

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.fenvetra.alpha.WAQueryResult
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.alpha.impl.WAQueryResultImpl
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaKeyboardPairView
import databinding.FragAssumptionsRecyclerViewBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import app.assumptions.AssumptionItem
import app.assumptions.FormulaVariableItem
import net.ralmero.MapsUtil

/**
 * Fragment that handles Assumptions to fill various input fields.
 */

class AssumptionsFragment : BaseWolframFragment(), View.OnKeyListener {

    /**
     * This is built only on the first onViewCreated. Later calls attach the same instance to the
     * new RecyclerView.
     */
    private lateinit var mAssumptionsRecyclerViewAdapter: FlexibleAdapter<IFlexible<*>>

    lateinit var mWolframAlphaActivity: WolframAlphaActivity

    var isFormula = false

    /**
     * The same map instance is handed to every item built below, so all items share one set of
     * inputs. LinkedHashMap keeps insertion order and can be stored in the saved-state Bundle.
     */
    lateinit var mFormulaVarInputsHashMap: LinkedHashMap<String, Any?>

    lateinit var mAssumptionsTextHashMap: LinkedHashMap<String, Any?>

    var keyboardPairView: WolframAlphaKeyboardPairView? = null

    lateinit var mAssumptionsFragmentContentView: RelativeLayout

    private lateinit var mAssumptionsItems: ArrayList<IFlexible<*>>

    /**
     * The view binding object for the assumptions frag screen.
     */
    private var binding: FragAssumptionsRecyclerViewBinding? = null

    /**
     * Dropping the binding stops this fragment from holding the destroyed view hierarchy. The view
     * setup in onViewCreated only runs while the binding is non-null.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    /**
     * These keys must match the keys read in onViewCreated character for character, or the saved
     * maps are silently not restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("is formula", isFormula)
        if (::mAssumptionsTextHashMap.isInitialized) {
            outState.putSerializable("asssumptions text hash map", mAssumptionsTextHashMap)
        }
        if (::mFormulaVarInputsHashMap.isInitialized) {
            outState.putSerializable("formula variable inputs hash map", mFormulaVarInputsHashMap)
        }
    }

    /**
     * Called immediately after [onCreateView].
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The cast throws if another activity hosts this fragment.
        mWolframAlphaActivity = activity as WolframAlphaActivity

        /* Pass the "Assumptions" label to the activity. */
        var activityLabel = mWolframAlphaActivity.getString(
            R.string.assumptions_activity_label
        )

        // This shows the Assumptions label first. It is replaced below once isFormula has been
        // restored.
        WolframAlphaActivity.setActionBarTitle(
            activityLabel, mWolframAlphaActivity
        )

        // State is restored before any items are built, so the new items receive the earlier mode
        // and the inputs already typed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("is formula")) {
                isFormula = savedInstanceState.getBoolean("is formula")
            }
            if (savedInstanceState.containsKey(
                    "formula variable inputs hash map"
                )
            ) {

                // The typed getSerializable overload exists only from API 33. The safe cast leaves
                // the field untouched when the stored value is not a LinkedHashMap.
                val savedFormulaVarInputsHashMap: LinkedHashMap<String, Any?>? =

                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        savedInstanceState.getSerializable(
                            "formula variable inputs hash map",
                            java.util.LinkedHashMap::class.java
                        )

                    } else {

                        savedInstanceState.getSerializable("formula variable inputs hash map")

                    }) as? LinkedHashMap<String, Any?>
                if (savedFormulaVarInputsHashMap != null) {

                    mFormulaVarInputsHashMap = savedFormulaVarInputsHashMap
                }
            }
            if (savedInstanceState.containsKey("asssumptions text hash map")) {

                val savedAssumptionsTextHashMap: LinkedHashMap<String, Any?>? =

                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        savedInstanceState.getSerializable(
                            "asssumptions text hash map", java.util.LinkedHashMap::class.java
                        )

                    } else {

                        savedInstanceState.getSerializable("asssumptions text hash map")

                    }) as? LinkedHashMap<String, Any?>
                if (savedAssumptionsTextHashMap != null) {

                    mAssumptionsTextHashMap = savedAssumptionsTextHashMap
                }
            }
        }

        // This second label choice depends on the isFormula value just restored.
        activityLabel = if (isFormula) {

            /* Set the label to "Formula" in the top panel. */
            requireContext().getString(R.string.formula_activity_label)

        } else {

            /* Set the label to "Assumptions" in the top panel. */
            requireContext().getString(R.string.assumptions_activity_label)
        }
        WolframAlphaActivity.setActionBarTitle(activityLabel, mWolframAlphaActivity)

        // View setup only runs while the binding created in onCreateView is live.
        binding?.let { nonNullableBinding: FragAssumptionsRecyclerViewBinding ->

            mAssumptionsFragmentContentView = nonNullableBinding.assumptionsFragmentContentView

            val assumptionsRecyclerView = nonNullableBinding.assumptionsRecyclerView

            /* Setup the layout manager for the assumptions RecyclerView. */
            val context = requireContext()

            assumptionsRecyclerView.layoutManager = SmoothScrollLinearLayoutManager(context)

            /* Performance optimization is achieved by adding the following line. */
            assumptionsRecyclerView.setHasFixedSize(true)

            // The list is rebuilt from scratch on every call, so items never pile up across view
            // recreations.
            mAssumptionsItems = ArrayList()

            // Maps restored from the Bundle, or kept from an earlier view, are reused. Empty maps
            // are created only when neither exists.
            if (!::mAssumptionsTextHashMap.isInitialized) {
                mAssumptionsTextHashMap = LinkedHashMap()
            }

            if (!::mFormulaVarInputsHashMap.isInitialized) {
                mFormulaVarInputsHashMap = LinkedHashMap()
            }

            // With no stored query result, the list stays empty.
            val queryResult: WAQueryResult? = application.lastQueryResult

            if (queryResult != null) {

                // This cast, and the one on each assumption below, throws if the result is another
                // implementation.
                val assumptions = (queryResult as WAQueryResultImpl).assumptions

                /* This index is used to determine the index (number) of the
                   variable that is used in a Formula. */
                var variableIndex = 0

                /* Index of the shown assumption, used in the item tags. */
                var index = 0

                for (assumption in assumptions) {

                    val assumptionImpl = assumption as WAAssumptionImpl

                    val type = MapsUtil.getTypeId(
                        assumptionImpl.type
                    )

                    /* Only show the assumptions that match the Formula mode. */
                    if (isFormula == MapsUtil.isFormulaType(
                            type
                        )
                    ) {

                        // Only type 103 builds formula items and advances variableIndex. Every
                        // other shown type becomes a choices item with variable index 0.
                        when (type) {

                            /* It's a Formula... */
                            103 -> {

                                // A count of exactly 1 gets a formula item. Any other count gets a
                                // choices item in formula mode, flagged true.
                                if (assumptionImpl.count == 1) {

                                    val formulaItemTag = "ASSUMPTIONS_FORMULA_ITEM_$index"

                                    mAssumptionsItems.add(
                                        FormulaVariableItem(
                                            formulaItemTag,
                                            assumptionImpl,
                                            variableIndex,
                                            mFormulaVarInputsHashMap,
                                            mAssumptionsTextHashMap,
                                            this
                                        )
                                    )


                                } else {

                                    val formulaItemTag =
                                        "ASSUMPTIONS_CHOICES_ITEM_$index"

                                    mAssumptionsItems.add(
                                        AssumptionItem(
                                            formulaItemTag,
                                            assumptionImpl,
                                            true,
                                            variableIndex,
                                            mFormulaVarInputsHashMap,
                                            mAssumptionsTextHashMap
                                        )
                                    )
                                }

                                // Advancing by count gives each formula a contiguous block of
                                // variable numbers. For example, counts 1 and then 3 start at 0
                                // and 1, and the next formula starts at 4.
                                variableIndex += assumptionImpl.count
                            }

                            else -> {

                                val extensionItemTag =
                                    "ASSUMPTIONS_CHOICES_ITEM_$index"

                                val extensionItem = AssumptionItem(
                                    extensionItemTag,
                                    assumptionImpl,
                                    false,
                                    0,
                                    mFormulaVarInputsHashMap,
                                    mAssumptionsTextHashMap
                                )

                                /* If it's Diagram then add it
                                   at the head of the assumptions list. */
                                if (assumptionImpl.type == "Diagram") {

                                    // Several Diagram items end up in reverse order of arrival.
                                    // Their tags still follow arrival order, not list position.
                                    mAssumptionsItems.add(0, extensionItem)
                                } else mAssumptionsItems.add(extensionItem)
                            }
                        }

                        // Only shown assumptions are counted, so tags run 0, 1, 2 with no gaps for
                        // skipped ones.
                        index++
                    }
                }
            }

            if (!::mAssumptionsRecyclerViewAdapter.isInitialized) {

                /* Instantiate adapter */
                mAssumptionsRecyclerViewAdapter = FlexibleAdapter(
                    mAssumptionsItems
                )
            } else {
                mAssumptionsRecyclerViewAdapter.updateDataSet(mAssumptionsItems)
            }

            /* Set the adapter to its associated view. */
            assumptionsRecyclerView.adapter = mAssumptionsRecyclerViewAdapter
        }
    }

    /**
     * Called when the device configuration changes.
     *
     * @param newConfiguration The new device configuration.
     */
    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)

        // The keyboard layout is recomputed only while a keyboard pair view is attached.
        if (keyboardPairView != null) {

            val targetEditText = keyboardPairView!!.getTargetEditText() as EditText

            AssumptionsFragmentHelper.updateKeyboardLayout(
                mAssumptionsFragmentContentView,
                targetEditText,
                mWolframAlphaActivity
            )
        }
    }

    /**
     * Called when a key was pressed or released.
     *
     * @param v The view the key has been dispatched to.
     * @param keyCode The code for the physical key that was pressed.
     * @param nonNullableKeyEvent The KeyEvent object containing full information about
     * the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    override fun onKey(v: View, keyCode: Int, nonNullableKeyEvent: KeyEvent): Boolean {

        /* If it's a key-down event on the "enter" button and run the search. */
        if (nonNullableKeyEvent.action == KeyEvent.ACTION_DOWN) if (keyCode == KeyEvent.KEYCODE_ENTER) {

            /* Perform action on enter key press */
            mWolframAlphaActivity.performSearch(
                null, true, false
            )

            // Only a key-down on ENTER is consumed. The matching key-up and all other keys return
            // false and pass on to other handlers.
            return true
        }
        return false
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        /* Inflate the layout for this fragment */
        val rootView = inflater.inflate(
            R.layout.frag_assumptions_recycler_view, container, false
        )

        // The binding is assembled by hand from the root view and this one required child.
        val assumptionsRecyclerView = ViewBindings.findChildViewById<RecyclerView>(
            rootView, R.id.assumptions_recycler_view
        ) as RecyclerView?

        if (assumptionsRecyclerView != null) {

            // The root must be a RelativeLayout, or this cast throws. The same object serves as
            // both the binding root and the content view.
            val relativeLayout = rootView as RelativeLayout

            /* Create the view binding object. */
            binding = FragAssumptionsRecyclerViewBinding(
                relativeLayout, assumptionsRecyclerView, relativeLayout
            )

            return relativeLayout

        } else {

            // Missing required view
            val missingId = rootView.resources.getResourceName(R.id.assumptions_recycler_view)

            // A layout without the RecyclerView fails here at once instead of leaving the binding
            // null.
            throw NullPointerException("Missing required view with ID: $missingId")
        }
    }

    /**
     * The application instance is read once, when the companion object is initialized, and shared
     * by all fragments of this class.
     */
    companion object {

        /* Get the singleton instance of WolframAlphaApplication. */
        private val application = WolframAlphaApplication.instance
    }
}
