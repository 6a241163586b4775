package app.ui.handlers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import app.assumptions.InfoTypeItem
import com.fenvetra.alpha.impl.WAQueryResultImpl
import com.fenvetra.android.alphalibrary.activity.DebugActivity
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.MapData
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphalibrary.view.SubpodView
import model.ImageMapButtonTag

/**
 * kind selects the action and target is cast to the type that action expects; a target of another
 * type throws ClassCastException on click. (Kinds of the library code merged into this class, and
 * the older query-task kind whose target is not in the build, are left out.)
 */
class ClickHandler(val kind: Int, val target: Any?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as DebugActivity).onCopyButtonClick(view)
            1 -> (target as WolframAlphaActivity).queryFragment?.queryResultView?.smoothScrollToPosition(0)
            4 -> (target as FeedbackFragment).feedbackText.setText("")
            5 -> {
                val item = target as InfoTypeItem
                when (val tag = view.tag) {
                    is MapData -> {
                        tag.url?.let {
                            // Only map URLs containing "bing.com/maps/" open in the web view;
                            // other map links open the map, and a null URL does nothing.
                            if (it.contains("bing.com/maps/")) {
                                val activity = item.activity
                                // The fragment returned by showWebViewFragment is stored so the next
                                // call receives it.
                                item.webFragment = WolframAlphaActivity.showWebViewFragment(activity, item.webFragment, activity.supportFragmentManager, it, tag.title, 0)
                            } else {
                                QueryFragment2.showMapFragment(view, item.activity)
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
                        item.webFragment = WolframAlphaActivity.showWebViewFragment(activity, item.webFragment, activity.supportFragmentManager, url, title, 0)
                    }
                }
            }
            6 -> (target as WolframAlphaActivity).queryFragment?.apply {
                val host = mainActivity!!
                WolframAlphaActivity.showQueryScreen(host, host.supportFragmentManager, false)
            }
            7 -> (target as QueryInputView).dismissDropDown()
            8 -> (target as SubpodView).apply {
                activity?.queryFragment?.apply {
                    val link = view.tag as ImageMapButtonTag?
                    // Nothing happens unless a link is attached and the last query result exists
                    // with a non-null query.
                    if (link != null && app.getLastQueryResult() != null && (app.getLastQueryResult() as WAQueryResultImpl).getQuery() != null) {
                        // With an empty URL, the link's query input is submitted when the title is
                        // non-empty, or when the input is null or non-empty; only an empty title
                        // with an empty input reaches the view intent.
                        if (link.webUrl.equals("")) {
                            if (!link.title.equals("")) {
                                runQuery(link.waQueryInput, true)
                                return
                            }
                            val input: String? = link.waQueryInput
                            if (input == null || input != "") {
                                runQuery(link.waQueryInput, true)
                                return
                            }
                        }
                        try {
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(link.webUrl))
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Log.e("Wolfram|Alpha", String.format("Activity Not Found while trying to load URL %s", e))
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
