/*
 * A single Runnable carries a kind tag and two untyped operands, and run() casts the operands to
 * whatever that kind expects before doing one action. The actions are: starting a query in the
 * activity's query fragment, handing pods or banners to query tasks, reporting a feedback result,
 * setting query text, delivering a typeface, running a queued task and then scheduling the next,
 * or logging and rethrowing a strict-mode Violation. The secondary constructors only reorder
 * arguments into left and right, so the argument order has to match what the chosen kind casts. An
 * operand of the wrong type throws ClassCastException when run() is called, not at construction.
 */
package app.ui.handlers

import android.graphics.Typeface
import android.util.Log
import android.widget.Toast
import androidx.activity.g
import androidx.activity.n_2
import androidx.activity.w_2
import androidx.fragment.app.a1_2
import androidx.fragment.app.k_2
import androidx.fragment.app.strictmode.Violation
import app.async.QueryRecalcTask
import app.async.QueryTask
import app.base.SerialExecutor
import app.callback.FragmentCallback
import app.font.FontCallback
import com.fenvetra.alpha.WABanner
import com.fenvetra.alpha.WAPod
import com.fenvetra.alpha.impl.WAQueryImpl
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.PendingQueryFragment
import com.fenvetra.android.alphalibrary.fragment.QueryFragment
import java.util.ArrayList

class DispatchRunnable private constructor(val kind: Int, val left: Any?, val right: Any?) : Runnable {

    /**
     * The first argument becomes left and the third becomes right, the same order as the primary
     * constructor.
     */
    constructor(r: Any?, i: Int, l: Any?) : this(i, r, l)

    /**
     * Here the order is reversed: the second argument becomes left and the first becomes right,
     * and the Boolean is not stored.
     */
    constructor(l: Any?, r: Any?, i: Int, s: Boolean) : this(i, r, l)

    /**
     * This constructor always uses kind 2, and the third argument is not stored.
     */
    constructor(a: ArrayList<*>, i: a1_2, s: k_2) : this(2, a, i)

    override fun run() {
        val r = left
        val l = right
        // Any kind not listed below, including negative values and values above 10, falls to the
        // else branch and must carry a Violation.
        when (kind) {
            0 -> (r as WolframAlphaActivity).apply {
                val url = l as String?
                queryFragment?.let {
                    var query: WAQueryImpl? = null
                    // With a null url no query object is built, so the check below skips starting
                    // a query.
                    if (url != null) {
                        it.setQueryText(url)
                        query = WAQueryImpl(it.queryManager.getEngine(), false)
                        query.A(url)
                    }
                    if (query != null) {
                        queryFragment!!.queryManager.setQuery(query)
                        queryFragment!!.startQuery(query, null, false, false, false)
                    }
                }
            }
            1 -> (r as n_2).g_2.a(g(l as w_2, r))
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val list = r as ArrayList<Any?>
                (l as a1_2).apply {
                    // The action runs only while the item is still in the list, and it removes the
                    // item, so a second run with the same list does nothing.
                    if (list.contains(this)) {
                        list.remove(this)
                        val view = c.L
                        a.a(view!!)
                    }
                }
            }
            3 -> QueryTask.processPod(r as QueryTask, l as WAPod)
            4 -> QueryTask.processBanner(r as QueryTask, l as WABanner)
            5 -> QueryRecalcTask.loadPod(r as QueryRecalcTask?, l as WAPod)
            6 -> (l as PendingQueryFragment).apply {
                r as WolframAlphaActivity
                // A null pendingQuery or a null queryFragment leaves the query text unchanged.
                pendingQuery?.let {
                    r.queryFragment?.setQueryText(it)
                }
            }
            7 -> (r as FragmentCallback).apply {
                val s = l as String
                val fragment = target as FeedbackFragment
                // The progress dialog is dismissed first, whatever the result.
                fragment.progressDialog?.Z(true, false)
                fragment.activity?.apply {
                    // An empty response string counts as failure and shows the error dialog; any
                    // other string counts as success.
                    if (s.isEmpty()) {
                        WolframAlphaActivity.showFeedbackError(fragment.hostActivity.fragmentManager(), false, this)
                    } else {
                        Toast.makeText(this, R.string.feedback_success_message, Toast.LENGTH_SHORT).show()
                        // The toast is always shown on success, but onFeedbackSent is called only
                        // while the activity is neither finishing nor destroyed.
                        if (!isFinishing && !isDestroyed) {
                            (this as WolframAlphaActivity).onFeedbackSent(true)
                        }
                    }
                }
            }
            8 -> (l as String).apply {
                r as QueryFragment
                r.queryEditText.setText(this)
                // This puts the cursor after the new text, so "sin x" leaves the selection at 5.
                r.queryEditText.setSelection(r.queryEditText.text.length)
            }
            9 -> (r as FontCallback).deliverTypeface(l as Typeface)
            10 -> {
                val finalizeRunnable = r as SerialExecutor
                val runnable = l as Runnable
                // Because scheduleNext sits in finally, the serial queue moves on even when the
                // task throws, and the exception still propagates.
                try {
                    runnable.run()
                } finally {
                    finalizeRunnable.scheduleNext()
                }
            }
            else -> {
                val type = l as String
                r as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $type", r)
                // The exception is rethrown after logging, which ends the thread's work with that
                // Violation.
                throw r
            }
        }
    }
}
