package app.ui.handlers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import app.async.QueryTask
import app.model.ClickableLink
import app.textfield.ClearTextHandler
import app.textfield.EndIconHandler
import app.textfield.PasswordToggleHandler
import app.ui.items.InfoType1Item
import com.google.android.material.datepicker.n_2
import com.fenvetra.alpha.impl.WAQueryResultImpl
import com.fenvetra.android.alphalibrary.activity.DebugActivity
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.MapData
import com.fenvetra.android.alphalibrary.fragment.QueryFragment
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphalibrary.view.SubpodView

/**
 * kind selects the action and target is cast to the type that action expects; a target of another
 * type throws ClassCastException on click.
 */
class ClickHandler(val kind: Int, val target: Any?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as DebugActivity).onCopyButtonClick(view)
            1 -> (target as WolframAlphaActivity).queryFragment?.resultsListView?.smoothScrollToPosition(0)
            2 -> {
                val task = target as QueryTask
                val application = task.application
                // The pending flag is cleared and any query helper cancelled before the task
                // itself is stopped.
                application.queryPending = false
                if (application.queryHelper != null) {
                    application.requireQueryHelper().cancel()
                }
                if (task.application.queryRunning) {
                    task.cancelQuery()
                } else {
                    // With no query running there is nothing to cancel, so the task is marked
                    // finished and reports progress 1 directly.
                    task.finished = true
                    task.updateProgress(1)
                }
            }
            3 -> {
                (target as n_2).c0()
                throw NullPointerException()
            }
            4 -> (target as FeedbackFragment).feedbackEditText.setText("")
            5 -> {
                val item = target as InfoType1Item
                when (val tag = view.tag) {
                    is MapData -> {
                        tag.outQuery?.let {
                            // Only out-queries containing "bing.com/maps/" open in the web view;
                            // other map links go through the regular link handler, and a null
                            // out-query does nothing.
                            if (it.contains("bing.com/maps/")) {
                                val activity = item.activity
                                // The fragment returned by openWebView is stored so the next call
                                // receives it.
                                item.webFragment = WolframAlphaActivity.openWebView(activity, item.webFragment, activity.fragmentManager(), it, tag.title, 0)
                            } else {
                                QueryFragment.handleLinkClick(view, item.activity)
                            }
                        }
                    }
                    else -> {
                        // Any tag that is not MapData must be a Bundle; missing keys give a null
                        // url or title.
                        val bundle = tag as Bundle
                        val url = bundle.getString("com.fenvetra.android.alphalibrary.webview.url")
                        val title = bundle.getString("com.fenvetra.android.alphalibrary.webview.title")
                        val activity = item.activity
                        item.webFragment = WolframAlphaActivity.openWebView(activity, item.webFragment, activity.fragmentManager(), url, title, 0)
                    }
                }
            }
            6 -> (target as WolframAlphaActivity).findQueryFragment()?.apply {
                val host = hostActivity
                WolframAlphaActivity.showQueryScreen(host, host.fragmentManager(), false)
            }
            7 -> (target as QueryInputView).dismissDropDown()
            8 -> (target as SubpodView).apply {
                activity.findQueryFragment()?.apply {
                    val link = view.tag as ClickableLink?
                    selectedLink = link
                    // Nothing happens unless a link is attached and the last query result exists
                    // with a non-null u().
                    if (link != null && queryManager.getLastQueryResult() != null && (queryManager.getLastQueryResult() as WAQueryResultImpl).u() != null) {
                        // With an empty URL, link.input is submitted as a query when the text is
                        // non-empty, or when the input is null or non-empty; only an empty text
                        // with an empty input reaches the view intent.
                        if (link.url.equals("")) {
                            if (!link.text.equals("")) {
                                submitQuery(link.input, true)
                                return
                            }
                            val input = link.input
                            if (input == null || input != "") {
                                submitQuery(link.input, true)
                                return
                            }
                        }
                        try {
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(link.url))
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Log.e("Wolfram|Alpha", String.format("Activity Not Found while trying to load URL %s", e))
                        }
                    }
                }
            }
            9 -> (target as ClearTextHandler).run {
                editText?.apply {
                    text?.clear()
                    // The end icon is refreshed after clearing so it reflects the now-empty field.
                    refreshEndIcon()
                }
            }
            10 -> (target as EndIconHandler).onEndIconClick()
            else -> {
                val passwordToggle = target as PasswordToggleHandler
                val passwordEditText = passwordToggle.passwordEditText
                if (passwordEditText != null) {
                    // The caret is read before swapping the transformation method and restored
                    // afterwards, so toggling keeps it in place; selectionEnd is -1 when there is
                    // no selection.
                    val start = passwordEditText.selectionEnd
                    passwordEditText.run {
                        // null shows plain text; PasswordTransformationMethod masks it.
                        transformationMethod = if (transformationMethod is PasswordTransformationMethod) {
                            null
                        } else {
                            PasswordTransformationMethod.getInstance()
                        }
                    }
                    if (start >= 0) {
                        passwordEditText.setSelection(start)
                    }
                    passwordToggle.toggleVisibilityOfPasswordIcon()
                }
            }
        }
    }
}
