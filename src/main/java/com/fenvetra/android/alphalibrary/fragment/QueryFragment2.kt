package com.fenvetra.android.alphalibrary.fragment

import app.results.ResultsAdapter
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.animation.PathInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBindings
import binding.CardHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.vending.licensing.LicenseChecker
import com.fenvetra.alpha.WAQuery
import com.fenvetra.alpha.WAQueryResult
import com.fenvetra.alpha.impl.WAExamplePageImpl
import com.fenvetra.alpha.impl.WAGeneralizationImpl
import com.fenvetra.alpha.impl.WAImageImpl
import com.fenvetra.alpha.impl.WAMathematicaInputImpl
import com.fenvetra.alpha.impl.WAPlainTextImpl
import com.fenvetra.alpha.impl.WAPodStateImpl
import com.fenvetra.alpha.impl.WAQueryImpl
import com.fenvetra.alpha.impl.WAQueryParametersImpl
import com.fenvetra.alpha.impl.WAQueryResultImpl
import com.fenvetra.alpha.impl.WASubpodImpl
import com.fenvetra.android.alpha.InstanceState
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alpha.data.InfoButtonData
import com.fenvetra.android.alpha.favorites.FavoritesRecord
import com.fenvetra.android.alpha.fragment.HistoryFragment.HistoryParameters
import com.fenvetra.android.alpha.history.HistoryRecord
import androidx.core.graphics.drawable.DrawableCompat
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaKeyboardPairView
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaLowerKeyboardView
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaUpperKeyboardView
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphalibrary.view.QueryResultView
import com.fenvetra.android.alphalibrary.view.SubpodView
import com.fenvetra.android.alphalibrary.view.WeatherBannerSubpodView
import holder.LayoutHolder
import viewbinding.ProgressSpinnerBinding
import insets.ImeAnimationCallback
import kotlin.jvm.internal.Ref
import app.signin.LicensePresenter
import pod.PodSelection
import app.query.QueryTask
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Objects

/**
 * Besides being the query screen, the fragment is the key listener of the query box, so Enter and
 * Back in the box arrive at onKey.
 */
class QueryFragment2 : BaseWolframFragment(), View.OnKeyListener {

    /**
     * Reused by showInfo: the instance is created once and then given new InfoButtonData on each
     * info tap.
     */
    var infoFragment: InfoFragment? = null
    // web pages opened from a pod's links and from the tips row, reused like infoFragment
    var webViewFragment: WebViewFragment? = null
    var tipsFragment: WebViewFragment? = null
    /**
     * The host activity's intent, read in onViewCreated for the SDK and hide-query-bar extras and
     * then passed to handleIntent, which clears its action once it has been handled.
     */
    var intent: Intent? = null

    // chooser wrapping the share intent
    var chooserIntent: Intent? = null
    /**
     * Plain ACTION_SEND intent built by prepareShareIntent; shareResults launches it directly when
     * the chooser is disabled or cannot be resolved.
     */
    var shareIntent: Intent? = null

    var inflater: LayoutInflater? = null
    var autocompleteLayout: LinearLayout? = null
    /**
     * Assumption strings that updateAssumption either replaces in place or appends to; it is
     * dereferenced with !!, so it must be set before updateAssumption finds a last result with a
     * query.
     */
    var assumptionList: ArrayList<String>? = null
    /**
     * Task of the last query that was started; startQuery cancels it before a new one runs, except
     * in SDK use and except for pod-state queries while cancelOnPodQuery is set.
     */
    var previousQueryTask: QueryTask? = null
    var queryTask: QueryTask? = null
    var keyboardContainer: RelativeLayout? = null
    /**
     * Input that onViewCreated runs once the view exists, but only when pendingQueryFlag is set;
     * the flag is cleared as it is consumed.
     */
    var pendingQuery: String? = null
    /**
     * Localized label of the pod menu entry to perform. handlePodMenuAction matches it against the
     * same labels that showPodMenu offers, and the permission callback performs it again after a
     * grant.
     */
    var pendingAction: String? = null
    /**
     * Copied from the application in onViewCreated and placed by buildAutocompleteUrl between the
     * autocomplete path and the input parameter.
     */
    var autocompleteParams: String? = null

    // pod view
    var subpodView: SubpodView? = null
    /**
     * Line under the query box that shows an instant preview; setQueryPreview fills it and
     * setPreviewVisibility shows or hides it.
     */
    var resultPreview: AppCompatTextView? = null
    /**
     * showPodMenu keeps at most one of subpodView and weatherBannerView set, so saveImage and
     * handlePodMenuAction know which long-pressed view holds the text or image.
     */
    var weatherBannerView: WeatherBannerSubpodView? = null

    /**
     * Set first thing in onViewCreated; most methods dereference it with !!, so they must not run
     * before the view is created.
     */
    var mainActivity: WolframAlphaActivity? = null
    var app: WolframAlphaApplication = WolframAlphaApplication.instance

    // Handle the result of the share action
    var shareLauncher: ActivityResultLauncher<Intent>? = null
    var keyboardPairView: WolframAlphaKeyboardPairView? = null

    /**
     * Registered in a field initializer, which the activity result API needs because registration
     * has to happen before the fragment is created. Only when every requested permission is
     * granted is the stored pendingAction performed again, so a send or save that
     * hasStoragePermission interrupted can carry on.
     */
    val requestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.values.all { it }) {
                handlePodMenuAction()
            }
        }

    /**
     * Values from the latest startQuery call; handleIntent sets them as well when it holds a query
     * back until the license check is done.
     */
    var isDirectQuery = false
    /**
     * Bottom padding that updateLayoutPadding gives the root view while a keyboard is shown.
     */
    var bottomPadding = 0
    /**
     * View binding created in onCreateView and dropped in onDestroyView, so code that can run
     * after the view is gone (resetQueryView, updateLayoutPadding) checks it for null first.
     */
    var binding: CardHolder? = null
    var handler: Handler? = null
    var selectedMathFragPod: PodSelection? = null
    var queryInputView: QueryInputView? = null
    var queryResultView: QueryResultView? = null
    /**
     * Query from the latest startQuery call, or the query that handleIntent holds back while a
     * license check is pending.
     */
    var currentQuery: WAQuery? = null
    var fadeAnimation: Animation? = null
    /**
     * Last suggestions given to showAutocompleteButtons, kept so that resetQueryView can show them
     * again once the keyboard is back.
     */
    var autocompleteSuggestions: ArrayList<*>? = null

    // UI animation and query flags
    var pendingQueryFlag = false
    /**
     * Set together with favoritesRecord before the view exists; onViewCreated then shows the
     * favorite's query and runs it, unless the favorite was made from an uploaded image.
     */
    @JvmField var pendingFavoriteFlag = false
    /**
     * Set together with historyParameters; onViewCreated then shows the stored result and query
     * without querying again.
     */
    @JvmField var pendingHistoryFlag = false
    var firstSdkQuery = true
    /**
     * False on a first creation. onViewCreated then sets it to true, onSaveInstanceState stores it
     * and onCreate reads it back, so only a recreated fragment reads the saved state file.
     */
    var restorePreviousQuery = false
    /**
     * Keeps onViewCreated from starting a second license check. It is set when a check starts
     * there, and it is cleared by startQuery whenever a license is required and by onCreate when
     * the fragment is restored.
     */
    var signInHandled = false
    /**
     * Progress view that startQuery adds over the result list while the first license check runs.
     */
    var authSpinner: View? = null

    /**
     * Two layers of the query box background. setPreviewVisibility looks them up once and moves
     * their bottoms by the two offsets below.
     */
    var keyboardBackground: Drawable? = null
    var keyboardBackgroundSecond: Drawable? = null
    @JvmField var favoritesRecord: FavoritesRecord? = null
    @JvmField var historyParameters: HistoryParameters? = null
    /**
     * Pixel offsets read from dimension resources at the same time as the layer lookup; they stay
     * 0 until then.
     */
    var keyboardItem1Offset: Int = 0
    var keyboardItem2Offset: Int = 0

    /**
     * Dropping the binding with the view keeps the fragment from holding the old view tree; later
     * calls then find binding null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Focus is requested at once, but the text is set 100 ms later through the main-thread
     * handler, with the cursor placed after the last character. The handler is created in
     * onViewCreated, so this must not be called earlier; without a query box nothing happens.
     */
    fun fillQueryInput(query: String) {
        if (queryInputView != null) {
            handler!!.postDelayed(Runnable {
                queryInputView?.setText(query)
                queryInputView?.setSelection(query.length)
            }, 100L)
            queryInputView!!.requestFocus()
        }
    }

    /**
     * Wraps the text in a new query for the app's engine, records it as the app's query and starts
     * it as a plain query with no pod. A null text does nothing, and shouldSetText also puts the
     * text in the query box.
     */
    fun runQuery(insertQuery: String?, shouldSetText: Boolean) {
        val query = if (insertQuery != null) {
            if (shouldSetText) {
                fillQueryInput(insertQuery)
            }

            val engine = app.getEngine()
            val newQuery = WAQueryImpl(engine, false)
            newQuery.setInput(insertQuery)
            newQuery
        } else null

        if (query != null) {
            app.setQuery(query)
            startQuery(query, null, false, false, false)
        }
    }

    /**
     * With a keyboard shown, the bottom bar is hidden and room is made for the activity's
     * navigation and for bottomPadding; without one, the bar returns and both paddings go back to
     * 0.
     */
    fun updateLayoutPadding() {
        if (isKeyboardShown()) {
            // Hide the bottom bar while the keyboard is shown.
            showBottomBarVisibility(mainActivity, View.GONE)
            val host = mainActivity
            if (host != null) {
                val carousel = binding?.carouselLayout as CardView?
                if (carousel != null) {
                    // While a keyboard covers the screen, the carousel card is padded at the
                    // bottom by the height of the activity's bottom navigation.
                    carousel.setContentPadding(0, 0, 0, host.bottomNavigationHeight)
                }
            }
            val fragmentBinding = binding
            if (fragmentBinding != null) {
                (fragmentBinding.root as ConstraintLayout).setPadding(0, 0, 0, bottomPadding)
                return
            }
        } else {
            // Show the bottom bar when the keyboard is hidden.
            showBottomBarVisibility(mainActivity, View.VISIBLE)
            val carousel = binding?.carouselLayout as CardView?
            if (carousel != null) {
                carousel.setContentPadding(0, 0, 0, 0)
            }
            val fragmentBinding = binding
            if (fragmentBinding != null) {
                (fragmentBinding.root as ConstraintLayout).setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Records the query on the application. Only with pulseKeyboard does the query box also get
     * its input text, so callers that have already filled the box pass false. The query must be a
     * WAQueryParametersImpl, or the cast throws.
     */
    fun setQueryInput(searchInput: WAQuery?, pulseKeyboard: Boolean) {
        if (searchInput != null) {
            app.setQuery(searchInput)
            if (pulseKeyboard) {
                fillQueryInput((searchInput as WAQueryParametersImpl).getInput())
                queryInputView?.setCompoundDrawablesForQueryInputView(true)
            }
        }
    }

    /**
     * Menu item 5 shares the results and item 8 opens the activity's search. Every other item
     * returns false so that other handlers can take it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId != 5) {
            if (itemId != 8) {
                return false
            }
            return mainActivity!!.onSearchRequested()
        }
        shareResults()
        return true
    }

    /**
     * A null result reaches the adapter only when finalResult is true, as startQuery does before a
     * license check or when offline in SDK use. With finalResult false, a null handle leaves the
     * shown result as it is.
     */
    fun showResult(handle: WAQueryResult?, displayBottomAlpha: Boolean, finalResult: Boolean) {
        if (getResultAdapter() != null && (handle != null || finalResult)) {
            getResultAdapter()!!.setResult(handle, displayBottomAlpha)
            getResultAdapter()!!.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        // keep the text of the query box as the current query
        val queryInView = queryInputView?.text?.toString() ?: ""
        // The text is saved before super.onPause runs; a missing query box gives a query with an
        // empty input.
        val engine = app.getEngine()
        val query = WAQueryImpl(engine, false)
        query.setInput(queryInView)
        app.setQuery(query)
        super.onPause()
    }

    /**
     * Builds the share intents from the last result's query and reports whether either of them can
     * be opened. With no last result, both fields keep what an earlier call built. With a last
     * result whose query is null, shareIntent is set to null but chooserIntent is left unchanged,
     * so the result can still come from an earlier chooser.
     */
    fun prepareShareIntent(): Boolean {
        if (null != app.getLastQueryResult()) {
            val query = (app.getLastQueryResult() as WAQueryResultImpl).getQuery()
            var shareIntent: Intent? = null

            if (null != query) {
                shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"

                val queryParameters = query as WAQueryParametersImpl
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, queryParameters.getInput())

                val subject = queryParameters.getInput()
                // The web URL is HTML-escaped once here, and that escaped value is used in the
                // HTML message, the tweet and the plain text alike.
                val smsBody = TextUtils.htmlEncode(queryParameters.getWebUrl())

                // Example: the input 2 + 2 is URL-encoded as 2+%2B+2, so the link ends in
                // ?i=2+%2B+2, followed by one &a= pair for each assumption, appended without
                // encoding.
                val queryTextBuilder = StringBuilder("wolframalpha:///?i=")
                try {
                    queryTextBuilder.append(URLEncoder.encode(queryParameters.getInput(), "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                for (assumption in queryParameters.getAssumptions()) {
                    queryTextBuilder.append("&a=")
                    queryTextBuilder.append(assumption)
                }

                // The link is HTML-escaped because it is inserted into the HTML message, which
                // turns "&" into "&amp;".
                val wolframAlphaUri = TextUtils.htmlEncode(queryTextBuilder.toString())

                // The message template takes the subject, the escaped web URL and the escaped app
                // link in that order; the result is parsed as HTML into a Spanned for the html
                // extra.
                val msg = String.format(
                    app.getStringRes(mainActivity, R.string.share_wolframalpha_message),
                    subject, smsBody, wolframAlphaUri
                )
                shareIntent.putExtra("html", Html.fromHtml(msg, 0))

                val twitterTemplate = app.getStringRes(mainActivity, R.string.share_template_twitter)
                // The tweet template gets only the subject and the web URL, without the app link.
                shareIntent.putExtra("twitter", String.format(twitterTemplate, subject, smsBody))

                shareIntent.putExtra(
                    "text",
                    String.format(
                        app.getStringRes(mainActivity, R.string.share_template_text),
                        subject, smsBody, wolframAlphaUri
                    )
                )

                // prefer the HTML text when some app can receive HTML
                val htmlShare = Intent(Intent.ACTION_SEND)
                // This probe intent, of type html, is only used to ask whether some activity
                // accepts HTML; it is never launched.
                htmlShare.type = "html"
                if (app.packageManager.queryIntentActivities(htmlShare, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareIntent.getCharSequenceExtra("html"))
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareIntent.getStringExtra("text"))
                }

                // ACTION_PICK_ACTIVITY with EXTRA_INTENT lets the user pick the app that receives
                // shareIntent; shareResults prefers it unless the app disables the chooser.
                chooserIntent = Intent(Intent.ACTION_PICK_ACTIVITY)
                chooserIntent!!.putExtra(Intent.EXTRA_INTENT, shareIntent)
                chooserIntent!!.putExtra(
                    Intent.EXTRA_TITLE,
                    app.getStringRes(mainActivity, R.string.share_chooser_title)
                )
            }

            this.shareIntent = shareIntent
        }

        // Both intents are checked, so true is returned when at least one of them resolves, even
        // if only the plain share intent does.
        return canResolveIntent(this.chooserIntent) || canResolveIntent(this.shareIntent)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the restore flag is stored in the bundle; the query and result themselves go to a file
     * in onStop.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("restore_previous_query", restorePreviousQuery)
    }

    /**
     * Shows the keyboard again and rebuilds the state of the query box: queryInProgress is
     * cleared, padding and navigation are refitted, the last suggestions come back and the input
     * is refreshed with its current text. Nothing happens once the view is gone.
     */
    fun resetQueryView() {
        if (binding != null) {
            keyboardPairView = setupKeyboard(keyboardContainer, keyboardPairView, queryInputView, mainActivity)
            app.queryInProgress = false
            updateLayoutPadding()
            updateBottomNav()
            showAutocompleteButtons(autocompleteSuggestions)
            val input = queryInputView!!
            input.refreshInput(input.text.toString())
        }
    }

    /**
     * The order matters: mainActivity, the handler and the view fields are set first, then the
     * saved or restored query is shown, then the launching intent is handled, and the pending
     * query, favorite or history entry is handled last, since each step uses what the earlier ones
     * set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainActivity = activity as WolframAlphaActivity?

        val rootView = binding!!.root as ConstraintLayout
        ViewCompat.setOnApplyWindowInsetsListener(rootView, ResultListener(this, 0))

        // track the soft keyboard animation of the window
        val fragmentView = this.view
        val hostActivity = activity
        if (hostActivity != null) {
            val window = hostActivity.window
            if (window != null) {
                // SOFT_INPUT_ADJUST_NOTHING keeps the layout from resizing when the IME opens.
                // ImeAnimationCallback follows the IME animation instead, and the Ref holders are
                // mutable boxes that it shares so its state carries from one callback to the next.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                val wasImeVisible = Ref.BooleanRef()
                val isImeAnimating = Ref.BooleanRef()
                val startBottom = Ref.IntRef()
                val animationTarget = Ref.ObjectRef<Any?>()
                val animationProgress = Ref.FloatRef()
                val callback = ImeAnimationCallback(
                    fragmentView, isImeAnimating, window, animationTarget,
                    wasImeVisible, startBottom, this, animationProgress
                )
                ViewCompat.setWindowInsetsAnimationCallback(window.decorView, callback)
            }
        }

        Objects.requireNonNull(mainActivity)
        // With the in-app keyboard, FLAG_ALT_FOCUSABLE_IM keeps the system input method from
        // interacting with the focusable window; otherwise the flag is cleared so that the soft
        // keyboard can appear.
        if (app.shouldUseCustomKeyboard()) {
            mainActivity!!.window.setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
        } else {
            mainActivity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }

        intent = mainActivity!!.intent
        inflater = LayoutInflater.from(mainActivity)
        fadeAnimation =
            AnimationUtils.loadAnimation(mainActivity, R.anim.enter_from_right_and_slide_to_left)
        // Main-looper handler used for all the delayed focus and keyboard steps in this class.
        handler = Handler(Looper.getMainLooper())
        autocompleteParams = app.autocompleteUrlParameters

        // The SDK flag is only ever turned on here, never off, so once a caller passes it, it
        // stays set on the application.
        if (intent!!.extras != null && intent!!.extras!!
                .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.ISUSEDASSDKKEY")
        ) {
            app.isUsedAsSdk = true
        }
        if (app.isUsedAsSdk) {
            // no custom title: a window takes no more features once its content is set (WolframAlphaActivity.onCreate)
        }

        // Initialize the keyboard container
        val fragmentBinding = binding
        keyboardContainer = fragmentBinding!!.keyboardContainerView as RelativeLayout?
        queryResultView = fragmentBinding.queryResultList as QueryResultView?
        if (queryResultView != null) {
            // itemsCanFocus lets views inside the result rows take focus, and the scrolling cache
            // is turned off for the list.
            queryResultView!!.itemsCanFocus = true
            queryResultView!!.isScrollingCacheEnabled = false
            (binding?.queryResultList as QueryResultView?)!!.adapter = ResultsAdapter(this)
        }

        val queryLayout = binding!!.queryInputLayout as LayoutHolder
        queryInputView = queryLayout.queryInputEditText as QueryInputView?
        resultPreview = queryLayout.resultPreview as AppCompatTextView?
        autocompleteLayout = queryLayout.autocompleteHorizontalLayout as LinearLayout?

        if (intent!!.extras != null && intent!!.extras!!
                .containsKey("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEQUERYBARKEY") && intent!!.extras!!
                .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEQUERYBARKEY")
        ) {
            // A caller can hide the query bar through the extras; the query box is then gone and
            // is not wired up.
            queryInputView!!.visibility = View.GONE
        } else {
            // set up the query input box
            val input = queryInputView!!
            val inputApp = input.application
            // The query box is wired up only in normal app use; in SDK use it keeps its defaults.
            if (inputApp != null && !inputApp.isUsedAsSdk) {
                input.resultsFragment = this
                input.isLoading = false
                input.suggestionList = ArrayList<String>()
                input.thumbnailView = (input.parent as View)
                    .findViewById<ImageView>(R.id.query_input_layout_thumbnail_image_view)
                val progressBar = (input.parent as View)
                    .findViewById<ProgressBar>(R.id.query_input_layout_progressbar)!!
                input.progressBar = progressBar
                DrawableCompat.setTint(
                    progressBar.indeterminateDrawable,
                    inputApp.getColor(R.color.progressbar_computing_color)
                )
                val inputActivity = activity
                if (inputActivity != null) {
                    inputActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
                if (inputApp.shouldUseCustomKeyboard()) {
                    // the Alpha keyboard replaces the soft keyboard
                    val fragmentInput: TextView? = input.resultsFragment!!.queryInputView
                    if (fragmentInput != null) {
                        fragmentInput.showSoftInputOnFocus = false
                    }
                    // Raw input type 1 is InputType.TYPE_CLASS_TEXT. With showSoftInputOnFocus off
                    // and the text selectable, the box keeps a cursor and a selection without
                    // opening the system keyboard.
                    input.setRawInputType(1)
                    input.setTextIsSelectable(true)
                }
                if (inputApp.inputListener == null) {
                    // The focus runnable is set only when the application has no input listener of
                    // its own.
                    input.focusRunnable = Runnable { input.requestFocus() }
                }
                input.setOnKeyListener(input.resultsFragment)
            }
        }
        // In SDK use, handleIntent later overwrites this value with the caller's extra.
        app.hidePoweredByFooter = true
        prepareKey(app.appKey)

        // These params and the two animations are static, so that the companion's setupKeyboard
        // and removeKeyboard can use them; they stay null until a view of this fragment has been
        // created.
        bottomLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        bottomLayoutParams!!.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        // animation to show the keyboard
        val enter = AnimationSet(true)
        // The keyboard slides up from one parent height below its place into its place over 500
        // ms; the controller applies this to its children with no delay between them.
        val translate = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            1f,
            Animation.RELATIVE_TO_PARENT,
            0f
        )
        translate.duration = 500
        translate.interpolator = PathInterpolator(0.47f, 0f, 0.745f, 0.715f)
        enter.addAnimation(translate)
        layoutAnimation = LayoutAnimationController(enter, 0.0f)

        // animation to hide the keyboard
        exitAnimation = AnimationSet(true)
        // The exit moves down by one parent height while speeding up; removeKeyboard starts it
        // just before it removes the view.
        val translate2 = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            1f
        )
        translate2.duration = 500
        translate2.interpolator = AccelerateInterpolator()
        exitAnimation!!.addAnimation(translate2)

        // Trace: on a first creation restorePreviousQuery is false, so the file is skipped and the
        // flag is set at the end; after a recreation the flag comes back as true from the bundle
        // and the saved query is read.
        if (!app.isUsedAsSdk && restorePreviousQuery) {
            val filesDir = app.filesDir

            var `is`: ObjectInputStream? = null
            var savedObject: Any? = null
            try {
                // readUnshared pairs with writeUnshared in onStop; a missing or unreadable file
                // leaves savedObject null, which later counts as nothing to restore.
                `is` = ObjectInputStream(FileInputStream(File(filesDir, "state_wolframalpha")))
                savedObject = `is`.readUnshared()
            } catch (e: Exception) {
                // any error reading the saved state is ignored
            } finally {
                if (`is` != null) {
                    try {
                        `is`.close()
                    } catch (e: IOException) {
                    }
                }
            }

            val instanceState = savedObject as InstanceState?

            // only an empty query without a result counts as nothing to restore
            val hasSavedQuery = instanceState != null &&
                    (instanceState.waQuery != null || instanceState.waQueryResult != null) &&
                    (instanceState.waQuery == null ||
                            !(instanceState.waQuery as WAQueryParametersImpl).getInput().isEmpty() ||
                            instanceState.waQueryResult != null)

            // With nothing saved in normal app use, the screen opens for typing: the box takes
            // focus, and with the in-app keyboard the keyboard appears 200 ms later through
            // resetQueryView. Examples for hasSavedQuery: a saved input pi without a result is
            // restored, an empty input without a result counts as nothing, and a result without a
            // query is restored.
            if (!mainActivity!!.isUsedAsSdk && !hasSavedQuery) {
                if (app.shouldUseCustomKeyboard()) {
                    handler!!.postDelayed(Runnable { resetQueryView() }, 200L)
                }

                if (queryInputView != null) {
                    queryInputView!!.requestFocus()
                    queryInputView!!.setCompoundDrawablesForQueryInputView(true)
                    QueryInputView.encryptQuery(app.installKey)
                    QueryInputView.encryptQuery(app.appKey)
                }
            } else {
                // In SDK use the state file is not used; the application's in-memory last query
                // and result are shown instead.
                val isUsedAsSdk = mainActivity!!.isUsedAsSdk
                if (!isUsedAsSdk && instanceState != null) {
                    // A saved state that came from an uploaded image is not shown again, but its
                    // assumption text, API version setting and examples list are still taken over.
                    if (instanceState.uploadedImageUriString == null) {
                        val savedQuery = instanceState.waQuery
                        val savedResult = instanceState.waQueryResult

                        resetKeyboard()

                        if (savedResult != null) {
                            // The current and last result are set together under the application
                            // lock; the same pattern is used wherever this class shows a stored
                            // result.
                            synchronized(app) {
                                app.currentQueryResult = savedResult
                                app.lastQueryResult = savedResult
                            }
                        }

                        showResult(savedResult, true, false)

                        // show the query that the result is actually for
                        setQueryInput(savedQuery, true)
                    }

                    val assumptionsText = instanceState.assumptionsText
                    if (assumptionsText != null) {
                        app.assumptionsText = assumptionsText
                    }

                    val savedQuery = instanceState.waQuery
                    // A saved scan timeout of exactly 0.5 turns on usesOldApiVersion; with no
                    // saved query the value compared is 0.0, which leaves it unchanged.
                    if ((if (savedQuery != null) (savedQuery as WAQueryParametersImpl).getScanTimeout() else 0.0) == 0.5) {
                        app.usesOldApiVersion = true
                    }

                    val allExamplesList = instanceState.allExamplesList
                    if (allExamplesList != null) {
                        app.allExamplesList = allExamplesList
                    }
                } else if (isUsedAsSdk) {
                    val savedQuery = app.getLastQuery()
                    val savedResult = app.getLastQueryResult()

                    resetKeyboard()

                    if (savedResult != null) {
                        synchronized(app) {
                            app.currentQueryResult = savedResult
                            app.lastQueryResult = savedResult
                        }
                    }
                    showResult(savedResult, true, false)
                    setQueryInput(savedQuery, true)
                }
            }
        } else {
            // A first creation only arms the flag, so that a later recreation of this fragment
            // restores from the file.
            restorePreviousQuery = true
        }

        val task = queryTask
        if (task != null) {
            prepareKey(task.hashSalt)
        }

        if (app.requiresLicenseCheck()) {
            if (app.isNetworkAvailable() && !signInHandled) {
                signInHandled = true
                app.isLicenseChecked = false
                app.isLicenseCheckStarted = true
                // In this path, creating LicensePresenter with this fragment is what starts the
                // check; the flags mark it as started and not yet passed.
                app.licensePresenter = LicensePresenter(this)
            } else {
                // Offline, the flag is cleared so that a later view creation with a network can
                // start the check.
                signInHandled = false
            }
        }

        // handle an intent from another app
        handleIntent(intent)

        // The pending query is run with its text shown in the box, after the keyboard has been put
        // away.
        if (pendingQueryFlag) {
            pendingQueryFlag = false
            val insertQuery = pendingQuery
            resetKeyboard()
            runQuery(insertQuery, true)
        }

        if (pendingFavoriteFlag) {
            pendingFavoriteFlag = false
            val fr = favoritesRecord

            resetKeyboard()

            // show the query in the box.
            val query = FavoritesFragment.buildQuery(fr)
            setQueryInput(query, true)

            // favoritesRecord must be set along with the flag. A favorite made from an uploaded
            // image is only shown, not run again.
            if (fr!!.uploadedImageUriString == null) {
                startQuery(query, null, false, false, false)
            }
        }

        if (pendingHistoryFlag) {
            pendingHistoryFlag = false
            // restoringState stays true for the whole history restore and is cleared at the end of
            // this block.
            app.restoringState = true
            val hParams = historyParameters
            if (hParams != null) {
                val paramsResult = hParams.waQueryResultHist
                if (paramsResult != null && (paramsResult as WAQueryResultImpl).getQuery() != null) {
                    val historyParams = historyParameters!!
                    val historyQuery = historyParams.waQueryHist
                    val historyResult = historyParams.waQueryResultHist
                    val uploadedImageUriString = historyParams.uploadedImageUriString
                    if (uploadedImageUriString != null) {
                        Uri.parse(uploadedImageUriString)
                    }

                    resetKeyboard()

                    if (historyResult != null) {
                        synchronized(app) {
                            app.currentQueryResult = historyResult
                            app.lastQueryResult = historyResult
                        }
                    }
                    showResult(historyResult, true, false)
                    setQueryInput(historyQuery, true)
                } else {
                    val historyParams = historyParameters!!
                    val historyQuery = historyParams.waQueryHist
                    val historyResult = historyParams.waQueryResultHist

                    resetKeyboard()

                    if (historyResult != null) {
                        synchronized(app) {
                            app.currentQueryResult = historyResult
                            app.lastQueryResult = historyResult
                        }
                    }
                    showResult(historyResult, true, false)
                    setQueryInput(historyQuery, true)
                }

                val historyParams = historyParameters!!
                val historyQuery = historyParams.waQueryHist
                if (historyQuery != null) {
                    val host = mainActivity!!
                    val historyResult = historyParams.waQueryResultHist
                    val input = (historyQuery as WAQueryParametersImpl).getInput()
                    if (historyResult != null) {
                        val resultImpl = historyResult as WAQueryResultImpl
                        // When the stored result came from an example page, the activity also
                        // opens that example category for the stored input.
                        if (resultImpl.getExamplePage() != null) {
                            host.showExamplePage((resultImpl.getExamplePage() as WAExamplePageImpl).getCategory(), input, true)
                        }
                    }
                }
            }
            app.restoringState = false
        }
    }

    /**
     * Keeps assumptionList with one selected value per assumption input. Example: with last
     * assumptions [x->1, y->2], choosing y->5 for input y->2 replaces entry 1 with y->5, while a
     * choice for z is appended. When the last result has no query, nothing changes.
     */
    fun updateAssumption(queryInput: String, selectedAssumption: String) {
        if (app.getLastQueryResult() != null && (app.getLastQueryResult() as WAQueryResultImpl).getQuery() != null) {
            if (((app.getLastQueryResult() as WAQueryResultImpl).getQuery() as WAQueryParametersImpl).getAssumptions().size != 0) {
                val submittedAssumption = queryInput.split("->")[0]
                val assumptions = ((app.getLastQueryResult() as WAQueryResultImpl).getQuery() as WAQueryParametersImpl).getAssumptions()
                var index = 0
                for (assumptionFromList in assumptions) {
                    // replace the assumption that was made for the same input
                    if (submittedAssumption == assumptionFromList.split("->")[0] && index < assumptionList!!.size) {
                        assumptionList!![index] = selectedAssumption
                        return
                    }
                    index++
                }
            }

            assumptionList!!.add(selectedAssumption)
        }
    }

    /**
     * Re-runs the last query with a pod state added. The last query is taken from the last result,
     * and from the application's last query when the result carries none; with no last result
     * nothing happens.
     */
    fun queryFromPodState(selectedPod: PodSelection, podIndex: Int) {
        if (app.getLastQueryResult() != null) {
            var origQuery: WAQuery? = (app.getLastQueryResult() as WAQueryResultImpl).getQuery()

            if (origQuery == null) {
                // no current query
                origQuery = app.getLastQuery()
            }

            if (origQuery != null) {
                // The query is copied so that the last query stays as it was. The copy is sent to
                // the host that produced the last result, synchronously and without
                // reinterpretation.
                val queryBuilder = (origQuery as WAQueryImpl).copy()
                queryBuilder.setHost((app.getLastQueryResult() as WAQueryResultImpl).getHost())
                queryBuilder.setAsync(false)
                queryBuilder.setReinterpret(false)

                if (app.isUsedAsSdk && firstSdkQuery) {
                    firstSdkQuery = false
                }

                val podState = selectedPod.podState
                val podStateInput = selectedPod.podStateInput
                // A pod state with several inputs is narrowed to the input at podIndex, which
                // onPodAction passes as 0; a state with a single input is sent whole.
                queryBuilder.addPodState(if (podState.getInputs().size > 1) podState.selectState(podIndex) else podState)

                // the result may have no generalization
                if ((app.getLastQueryResult() as WAQueryResultImpl).getGeneralization() != null
                    && ((app.getLastQueryResult() as WAQueryResultImpl).getGeneralization() as WAGeneralizationImpl).getTopic() != null
                ) {
                    // When the last result has a generalization with a topic, the topic replaces
                    // the input of the copy.
                    queryBuilder.setInput(((app.getLastQueryResult() as WAQueryResultImpl).getGeneralization() as WAGeneralizationImpl).getTopic())
                }

                // The same pod-state input is not sent again while its query runs unless alwaysRequery is set.
                // The last input is recorded just before the query starts.
                if (!app.alwaysRequery) {
                    val lastPodStateInput = app.lastPodStateInput
                    if (lastPodStateInput != null && lastPodStateInput == podStateInput) {
                        return
                    }
                }
                app.lastPodStateInput = podStateInput
                startQuery(queryBuilder, selectedPod, false, false, false)
            }
        }
    }

    /**
     * Clears the query bar, marks a query as in progress and then takes one of three paths: online
     * with a license still to check, it waits for authentication; online otherwise, it runs a new
     * QueryTask; offline, it resets the license flags and shows a no-connection dialog.
     */
    fun startQuery(
        query: WAQuery?,
        selectedPod: PodSelection?,
        isDirectQuery: Boolean,
        isHistoryQuery: Boolean,
        isTextFieldAssumptionQuery: Boolean
    ) {
        currentQuery = query
        this.selectedMathFragPod = selectedPod
        this.isDirectQuery = isDirectQuery

        if (!app.hideQueryBar) {
            resetKeyboard()
            queryInputView?.setCompoundDrawablesForQueryInputView(true)
            // clear any suggestions
            autocompleteLayout?.removeAllViews()
            // clear the preview text underneath the query
            setQueryPreview("", false)
        }

        app.queryInProgress = true
        // Any task still held by the query box is cancelled, with interruption allowed, before the
        // new query starts.
        queryInputView?.queryTask?.cancel(true)

        if (app.isNetworkAvailable()) {
            if (app.requiresLicenseCheck()) {
                // Whenever a license is required, the next view creation may start a check again.
                signInHandled = false
            }

            // The condition comes down to: a license is required and has not been checked.
            // Example: required and checked lets the query run; required and unchecked takes this
            // branch; not required lets the query run.
            if ((!app.requiresLicenseCheck() || !app.isLicenseChecked) && app.requiresLicenseCheck()) {
                // the license has to be checked before the query can run
                val startsCheck = !app.isLicenseCheckStarted
                if (startsCheck) {
                    app.isLicenseCheckStarted = true
                    app.licensePresenter = LicensePresenter(this)
                }
                showResult(null, false, true)

                val adapter = getResultAdapter()
                if (adapter != null) {
                    val animation = AnimationUtils.loadAnimation(
                        WolframAlphaApplication.instance, R.anim.fade_oldquery
                    )
                    // fade out the old results
                    var i = 1
                    // The animation starts at index 1, so only the views after the first fade out
                    // while authentication runs.
                    while (i < adapter.views.size) {
                        adapter.views[i]?.startAnimation(animation)
                        i++
                    }
                }

                // show a progress indicator while authenticating: only the query that starts the
                // check shows one, and the check's refusal (ActionRunnable case 0) removes it
                if (!startsCheck) return
                val projectRootView = queryResultView!!.parent as ViewGroup
                val spinnerView = LayoutInflater.from(mainActivity)
                    .inflate(R.layout.progress_spinner, projectRootView, false)
                val spinnerHolder = ProgressSpinnerBinding.bind(spinnerView)
                val spinnerText: TextView = spinnerHolder.statusText
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                projectRootView.addView(spinnerView, params)
                authSpinner = spinnerView
                spinnerText.setText(R.string.authenticating)
                spinnerHolder.cancelButton.visibility = View.INVISIBLE
                return
            }

            // A fresh task is built for every query, with the result list, the pod selection, the
            // flags and this fragment as its caller.
            queryTask = QueryTask(
                binding?.queryResultList as QueryResultView?,
                selectedMathFragPod,
                this.isDirectQuery,
                isHistoryQuery,
                isTextFieldAssumptionQuery,
                this
            )

            val runQuery = currentQuery
            if (runQuery != null) {
                if (!app.isUsedAsSdk) {
                    val previousTask = previousQueryTask
                    // Example: with cancelOnPodQuery off, every new query cancels the previous
                    // task; with it on, a pod-state query, where selectedMathFragPod is set, lets
                    // the previous task run on.
                    if (previousTask != null && (!app.cancelOnPodQuery || selectedMathFragPod == null)) {
                        previousTask.cancelQuery()
                    }
                }

                previousQueryTask = queryTask

                autocompleteLayout?.removeAllViews()
                setQueryPreview("", false)

                // A newly built AsyncTask is in PENDING status, and an AsyncTask can be executed
                // only once, so this status check guards that single execute.
                if (queryTask!!.status == AsyncTask.Status.PENDING) {
                    queryTask!!.execute(runQuery)
                    return
                }
            }
        } else {
            // Offline, the license flags are reset so that the check starts over once the network
            // is back.
            if (app.requiresLicenseCheck()) {
                signInHandled = true
                app.isLicenseCheckStarted = false
                app.isLicenseChecked = false
            }

            // In SDK use, a plain query made while offline also clears the stored results and the
            // shown list.
            if (app.isUsedAsSdk && selectedMathFragPod == null) {
                synchronized(app) {
                    app.currentQueryResult = null
                    app.lastQueryResult = null
                }
                showResult(null, false, true)
            }

            val host = mainActivity
            if (host != null) {
                WolframAlphaActivity.showCommonDialog(
                    host.supportFragmentManager,
                    app.getStringRes(activity, R.string.unable_to_reach_a_wolfram_alpha_compute_server),
                    app.getStringRes(activity, R.string.no_internet_connection),
                    app.getStringRes(activity, R.string.ok_label),
                    "",
                    1
                )
            }
        }
    }

    fun prepareKey(key: String?) {
        val rootKey = app.getResourcePngBytes(R.drawable.close)
        val packageKey = WolframAlphaApplication.md5Hex(rootKey).toByteArray()
        val decryptedKey = WolframAlphaApplication.xorBytes(WolframAlphaApplication.parseByteList(key), packageKey)
        String(decryptedKey, StandardCharsets.UTF_8)
    }

    fun buildAutocompleteUrl(): String {
        // The server base URL is the secure one when useSecureServer is set; the path, the stored
        // parameters and the input parameter resource follow it in that order.
        return (if (app.useSecureServer) app.getServerUrl(true) else app.getServerUrl(false)) +
                app.getString(R.string.autocomplete_v1_query) +
                autocompleteParams +
                app.getString(R.string.autocomplete_input_parameter)
    }

    /**
     * Returns null when the result list does not exist or has no ResultsAdapter.
     */
    fun getResultAdapter(): ResultsAdapter? {
        val resultView = queryResultView
        if (resultView != null) {
            return resultView.adapter as ResultsAdapter?
        }
        return null
    }

    /**
     * Saves the image of the long-pressed view. With fromMemory true, a successful save returns
     * the new File or Uri without a toast; with fromMemory false, success shows a toast and
     * returns null. A failed or impossible save always shows an error toast and returns null.
     */
    fun saveImage(fromMemory: Boolean): Any? {
        var fileUri: Any? = null
        var message: String? = null
        if (!fromMemory) {
            message = app.getStringRes(mainActivity, R.string.saveimage_success)
        }

        val file: File?
        val subpodId: String?
        val podTitle: String?
        val view = subpodView
        // A subpod view with both image and subpod wins; otherwise a weather banner with image and
        // banner is used, and then no pod title is available.
        if (view != null && view.image != null && view.subpod != null) {
            file = (view.image as WAImageImpl).getFile()
            subpodId = view.subpodTitle
            podTitle = (view.subpod as WASubpodImpl).getTitle()
        } else {
            val bannerView = weatherBannerView
            if (bannerView != null && bannerView.image != null && bannerView.banner != null) {
                file = (bannerView.image as WAImageImpl).getFile()
                subpodId = bannerView.banner.getTitle()
            } else {
                file = null
                subpodId = ""
            }
            podTitle = ""
        }

        if (file != null) {
            try {
                fileUri = saveImageFile(file, subpodId, podTitle)
            } catch (e: IOException) {
                message = app.getStringRes(mainActivity, R.string.saveimage_error_fail)
            }
        } else {
            message = app.getStringRes(mainActivity, R.string.saveimage_error_notavail)
        }

        // Trace: fromMemory true with a successful save leaves message null, so fileUri is
        // returned; fromMemory false fills message with the success text first, so the toast shows
        // and null is returned.
        if (message == null) {
            return fileUri
        }
        Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show()
        return null
    }

    /**
     * Replaces the suggestion row. Buttons are built only when there are suggestions and a
     * keyboard is shown; the suggestions are stored either way, so resetQueryView can show them
     * later.
     */
    fun showAutocompleteButtons(suggestions: ArrayList<*>?) {
        autocompleteSuggestions = suggestions
        autocompleteLayout?.removeAllViews()

        // must double check that the keyboard is definitely visible
        if (null != autocompleteSuggestions &&
            autocompleteLayout!!.childCount == 0 && isKeyboardShown()
        ) {
            for (s in suggestions!!) {
                val button =
                    inflater!!.inflate(
                        R.layout.autocomplete_button,
                        autocompleteLayout,
                        false
                    ) as Button

                // Each suggestion must be a String, or the cast throws; tapping a button puts its
                // text in the query box.
                button.text = s as String
                button.setOnClickListener {
                    fillQueryInput(button.text.toString())
                }
                autocompleteLayout!!.addView(button)
            }
        }
    }

    /**
     * Shows the preview only when hasPreview is true, the text is not empty and a keyboard is
     * shown; in every other case a visible preview line is hidden.
     */
    fun setQueryPreview(preview: String?, hasPreview: Boolean) {
        if (resultPreview != null) {
            if (hasPreview && preview != null && preview != "" && isKeyboardShown()) {
                if (resultPreview!!.visibility == View.GONE) {
                    setPreviewVisibility(View.VISIBLE, true)
                }
                // Example: the preview x  =  2 becomes =  x  =  2; the inner "  =  " starts at
                // index 4, so the span covers index 6 to 7, the second equals sign.
                val previewText = "=  $preview"
                val spannableString = SpannableString(previewText)

                if (preview.contains("=")) {
                    spannableString.setSpan(
                        ForegroundColorSpan(mainActivity!!.getColor(R.color.primary_color)),
                        previewText.indexOf("  =  ") + 2, previewText.indexOf("  =  ") + 3, 33
                    )
                }

                // The leading equals sign is always colored; 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take
                // the color.
                spannableString.setSpan(
                    ForegroundColorSpan(mainActivity!!.getColor(R.color.primary_color)), 0, 1, 33
                )

                val previewView: TextView? = resultPreview
                if (previewView != null) {
                    previewView.text = spannableString
                    return
                }
            } else if (resultPreview!!.visibility == View.VISIBLE) {
                // The line is hidden only when it is visible, so the background layers move back
                // exactly once.
                setPreviewVisibility(View.GONE, false)
            }
        }
    }

    /**
     * Shows or hides the preview line and moves the bottoms of the query box background layers to
     * match; the layers and offsets are looked up on the first call only.
     */
    fun setPreviewVisibility(visibility: Int, bottomInstantMathVisible: Boolean) {
        if (resultPreview != null) {
            resultPreview!!.visibility = visibility
        }
        if (keyboardBackground == null || keyboardBackgroundSecond == null) {
            // extract the layers of the query input background so they can be resized
            val layerDrawableBackground = queryInputView!!.background as LayerDrawable

            keyboardBackground =
                layerDrawableBackground.findDrawableByLayerId(R.id.query_input_layout_background_item_1)
            val dimension = mainActivity!!.resources
                .getDimension(R.dimen.query_input_layout_background_item_1_bottom_instant_math_visible)
            keyboardItem1Offset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dimension, mainActivity!!.resources.displayMetrics
            ).toInt()

            keyboardBackgroundSecond =
                layerDrawableBackground.findDrawableByLayerId(R.id.query_input_layout_background_item_2)
            val dimension1 = mainActivity!!.resources
                .getDimension(R.dimen.query_input_layout_background_item_2_bottom_instant_math_visible)
            keyboardItem2Offset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dimension1, mainActivity!!.resources.displayMetrics
            ).toInt()
        }

        // Showing moves each bottom up by its offset and hiding moves it down again. Example: an
        // offset of 12 px and a bottom of 100 give 88 while shown and 100 after hiding.
        // setQueryPreview calls this only on an actual change of visibility, which keeps the moves
        // paired.
        val keyboardSign = if (bottomInstantMathVisible) 1 else -1

        if (keyboardBackground != null) {
            val bounds = keyboardBackground!!.bounds
            keyboardBackground!!.setBounds(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom - keyboardItem1Offset * keyboardSign
            )
        }

        if (keyboardBackgroundSecond != null) {
            val bounds = keyboardBackgroundSecond!!.bounds
            keyboardBackgroundSecond!!.setBounds(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom - keyboardSign * keyboardItem2Offset
            )
        }
    }

    /**
     * Analyze and use the intent.
     *
     * @param intent - the intent that this app started with when another app launched it
     */
    fun handleIntent(intent: Intent?) {
        // Intents without an action, including ones this method has already handled, are ignored.
        if (intent == null || intent.action == null) {
            return
        }

        val action = intent.action
        var queryWAI: WAQueryImpl?

        if (action != Intent.ACTION_VIEW &&
            action != "com.fenvetra.android.alphalibrary.activity.WolframAlpha.USED_AS_SDK"
        ) {
            // Actions other than view, SDK use and do-query produce no query.
            if (action != "com.fenvetra.android.alphalibrary.activity.WolframAlpha.DO_QUERY") {
                queryWAI = null
            } else {
                val queryType = intent.getStringExtra("com.fenvetra.android.alphalibrary.searchresults.querytype")
                Objects.requireNonNull(queryType)
                // DO_QUERY needs the querytype extra; requireNonNull throws when it is missing.
                when (queryType!!) {
                    "favorites" -> {
                        val input = intent.getStringExtra("com.fenvetra.android.alphalibrary.favorites_input")
                        val assumptions =
                            intent.getStringArrayExtra("com.fenvetra.android.alphalibrary.favorites_assumptions")
                        val podStateInputs =
                            intent.getStringArrayExtra("com.fenvetra.android.alphalibrary.favorites_podstates_inputs")
                        val podStateIds =
                            intent.getLongArrayExtra("com.fenvetra.android.alphalibrary.favorites_podstates_ids")

                        val engine = app.getEngine()
                        val favQuery = WAQueryImpl(engine, false)
                        favQuery.setInput(input)

                        Objects.requireNonNull(assumptions)
                        for (assumption in assumptions!!) {
                            favQuery.addAssumption(assumption)
                        }

                        Objects.requireNonNull(podStateInputs)
                        // podStateInputs and podStateIds are parallel arrays: input i goes with id
                        // i, so the ids array must be at least as long as the inputs.
                        for (i in podStateInputs!!.indices) {
                            val podStateInput = podStateInputs[i]
                            Objects.requireNonNull(podStateIds)
                            val podStateId = podStateIds!![i]
                            favQuery.addPodState(WAPodStateImpl(podStateInput, podStateId))
                        }
                        queryWAI = favQuery
                    }

                    "new" -> {
                        val userQuery = intent.getStringExtra("user_query")
                        val engine = app.getEngine()
                        val insertedQuery = WAQueryImpl(engine, false)
                        insertedQuery.setInput(userQuery)
                        queryWAI = insertedQuery
                    }

                    "history" -> {
                        // From API 33 the typed overload of getSerializableExtra is used; below it
                        // the untyped one with a cast.
                        val hParams = if (Build.VERSION.SDK_INT >= 33) {
                            intent.getSerializableExtra(
                                "com.fenvetra.android.alphalibrary.searchresults.historyparameters",
                                HistoryParameters::class.java
                            )
                        } else {
                            intent.getSerializableExtra(
                                "com.fenvetra.android.alphalibrary.searchresults.historyparameters"
                            ) as HistoryParameters?
                        }
                        Objects.requireNonNull(hParams)

                        val historyQuery = hParams!!.waQueryHist
                        val historyResult = hParams.waQueryResultHist

                        resetKeyboard()

                        if (historyResult != null) {
                            synchronized(app) {
                                app.currentQueryResult = historyResult
                                app.lastQueryResult = historyResult
                            }
                        }
                        showResult(historyResult, true, false)
                        setQueryInput(historyQuery, true)
                        // A history entry is shown directly from its stored result, so no new
                        // query is run.
                        queryWAI = null
                    }

                    else -> queryWAI = null
                }
            }
        } else {
            var pods: String? = ""

            // In SDK use, each hide option is read from the extras, and an option that is missing
            // reads as false.
            if (app.isUsedAsSdk) {
                val extras = intent.extras
                Objects.requireNonNull(extras)
                app.hideAlphaLogo = extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEWOLFRAMALPHALOGOKEY")
                app.hideQueryResultFading = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEQUERYRESULTFADINGKEY")
                app.hideQueryBar = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEQUERYBARKEY")
                app.hideWarnings = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEWARNINGSKEY")
                app.hideAssumptions = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEASSUMPTIONSKEY")
                app.hideFormulas = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEFORMULASKEY")
                app.hideWeatherBanner = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEWEATHERBANNERKEY")
                intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDERELATEDQUERIESKEY")
                intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDERELATEDLINKSKEY")
                app.hideSourceInformation = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDESOURCEINFORMATIONKEY")
                intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEFEEDBACK_RECOMMENDKEY")
                intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDECOPYRIGHTKEY")
                app.hideComputationTime = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDECOMPUTATIONTIMEDKEY")
                app.hideCreateOptions = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDECREATEOPTIONSKEY")
                app.hideImageMapLinks = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEIMAGEMAPLINKSKEY")
                app.hidePoweredByFooter = intent.extras!!
                    .getBoolean("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEPOWEREDBYWOLFRAMALPHAFOOTERKEY")
                pods = intent.extras!!.getString("com.fenvetra.android.alpha.activity.WolframAlpha.PODSELECTKEY", "")
            }

            // The bottom bar follows the logo option whether or not the intent came from an SDK
            // caller.
            if (app.hideAlphaLogo) {
                showBottomBarVisibility(mainActivity, View.GONE)
            } else {
                showBottomBarVisibility(mainActivity, View.VISIBLE)
            }

            val data = intent.data
            if (data != null) {
                val engine = app.getEngine()

                // Append any selected pods to the query string
                var options = data.toString() + pods

                // keep only the query parameters
                val queryParamIndex = options.indexOf('?')
                // Example: a data string ending in ?i=pi&a=x, with no pods, keeps i=pi&a=x, gains
                // a leading ampersand, and becomes &input=pi&assumption=x before the query is
                // parsed from it.
                if (queryParamIndex >= 0) {
                    options = options.substring(queryParamIndex + 1)
                }

                // replace old style parameters with new style parameters
                options = (if (!options.startsWith("&")) "&$options" else options)
                    .replace("&i=", "&input=")
                    .replace("&a=", "&assumption=")

                queryWAI = WAQueryImpl(engine, false)
                queryWAI.setFromQueryString(options)

                // queryHistory runs only when history is enabled and the device is offline, and
                // then its second argument is always true. Example: offline with a matching
                // history record, the stored result is shown and no query runs; with no match, the
                // query goes on and startQuery shows the no-connection dialog.
                if (!app.isQueryHistoryDisabled() && !app.isNetworkAvailable() &&
                    queryHistory(queryWAI, UntypedFlag.recentlyQueried || !app.isNetworkAvailable())
                ) {
                    queryWAI = null
                }
            } else {
                queryWAI = null
            }
        }

        // clear the data so that this intent will not be handled again
        intent.action = null

        // The query bar shows the input unless the caller hid the bar.
        if (queryWAI != null) {
            setQueryInput(queryWAI, !app.hideQueryBar)

            if (!app.hideQueryBar) {
                resetKeyboard()
            }

            // authenticate first; the query runs afterwards
            if (app.requiresLicenseCheck() && (!app.requiresLicenseCheck() || !app.isLicenseChecked) &&
                app.isNetworkAvailable()
            ) {
                // The query is kept in currentQuery with no pod and as a plain query, instead of
                // being started, while the license still has to be checked.
                signInHandled = false
                currentQuery = queryWAI
                selectedMathFragPod = null
                isDirectQuery = false
                return
            }
            startQuery(queryWAI, null, false, false, false)
        }
    }

    /**
     * Performs the pod menu entry stored in pendingAction on the view that showPodMenu stored: use
     * as input, copy text, copy the other input form, send the image or save the image. Send and
     * save stop when storage permission is missing; the grant callback calls this method again.
     */
    fun handlePodMenuAction() {
        val action = pendingAction
        if (action != null) {
            if (action == app.getStringRes(mainActivity, R.string.pod_menu_useasinput_label)) {
                val view = subpodView
                if (view != null) {
                    var queryWai = (view.plainText as WAPlainTextImpl).getText()

                    // remove line breaks and limit the length of the input
                    if (queryWai.contains("\n")) {
                        queryWai = queryWai.replace("\n", "")
                    }

                    // Example: a 250-character text is cut to its first 199 characters.
                    if (queryWai.length > 200) {
                        queryWai = queryWai.substring(0, 199)
                    }

                    // The keyboard is shown again and the list scrolls to the top, so the new
                    // input is in view; the query is only recorded, not run.
                    resetQueryView()
                    fillQueryInput(queryWai)
                    queryResultView?.smoothScrollToPosition(0)

                    val engine = app.getEngine()
                    val query = WAQueryImpl(engine, false)
                    query.setInput(queryWai)
                    setQueryInput(query, false)
                    return
                }
            } else if (pendingAction == app.getStringRes(mainActivity, R.string.pod_menu_copytext_label)) {
                val view = subpodView
                if (view != null) {
                    val copyInput = (view.plainText as WAPlainTextImpl).getText()
                    val clipData = ClipData.newPlainText("Plain Text Clip Data", copyInput)
                    app.clipboardManager.setPrimaryClip(clipData)
                    return
                }
            } else if (pendingAction == app.getStringRes(
                    mainActivity,
                    R.string.pod_menu_copymathematicainput_label
                )
            ) {
                val view = subpodView
                if (view != null) {
                    val copyInput = (view.mathInput as WAMathematicaInputImpl).getInput()
                    val clipData = ClipData.newPlainText("Mathematica Input Clip Data", copyInput)
                    app.clipboardManager.setPrimaryClip(clipData)
                    return
                }
            } else if (pendingAction != app.getStringRes(mainActivity, R.string.pod_menu_shareonfacebook_label)) {
                if (pendingAction == app.getStringRes(mainActivity, R.string.pod_menu_sendimage_label)) {
                    if (hasStoragePermission()) {
                        // Saving with fromMemory true returns the new location without showing a
                        // toast.
                        val subject = saveImage(true)
                        if (subject != null) {
                            val shareIntent = Intent(Intent.ACTION_SEND)

                            // subject is a Uri on API 29+ and a File below
                            val fileUri = if (subject is File) {
                                // A File is turned into a content Uri through the FileProvider
                                // authority so that the receiving app can read it; a MediaStore
                                // Uri is passed as it is.
                                FileProvider.getUriForFile(
                                    mainActivity!!,
                                    app.getString(R.string.file_provider_authority),
                                    subject
                                )
                            } else {
                                subject as Uri
                            }

                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                            shareIntent.type = "image/" + app.imageFormat
                            startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    app.getStringRes(activity, R.string.send_chooser_title)
                                )
                            )
                            return
                        }
                    }
                } else if (pendingAction == app.getStringRes(mainActivity, R.string.pod_menu_saveimage_label) &&
                    hasStoragePermission()
                ) {
                    // This save shows its own success or error toast.
                    saveImage(false)
                }
            }
        }
    }

    /**
     * The help string is added to the favorites, and the activity switches to its favorites list
     * instead of querying; an empty input does nothing; any other text runs as a query without
     * being set in the box again.
     */
    fun submitInput(input: String) {
        val context: Context? = mainActivity
        if (context != null && input == context.getString(R.string.com_wolframalpha_help)) {
            // the help query is stored as a favorite
            app.favoritesManager.add(input)
            mainActivity!!.refreshFavorites(true, false)
            mainActivity!!.selectTab(4)
            return
        }
        if (input.length <= 0) {
            return
        }
        runQuery(input, false)
    }

    /**
     * Uses the intents from the last prepareShareIntent call, through the launcher registered in
     * onCreate. Nothing happens without a last result with a query, and any exception during
     * launch is only logged.
     */
    fun shareResults() {
        try {
            if (app.getLastQueryResult() != null && (app.getLastQueryResult() as WAQueryResultImpl).getQuery() != null) {
                if (!app.disableChooser && canResolveIntent(chooserIntent)) {
                    shareLauncher!!.launch(chooserIntent!!)
                    return
                }
                if (canResolveIntent(shareIntent)) {
                    shareLauncher!!.launch(shareIntent!!)
                }
            }
        } catch (e: Exception) {
            Log.e("Wolfram|Alpha", "WolframAlphaApplication Error Sharing Results Failed")
        }
    }

    /**
     * Puts the keyboard away and refits padding and navigation, but only once the host activity is
     * known.
     */
    fun resetKeyboard() {
        val host = mainActivity
        if (host != null) {
            removeKeyboard(keyboardContainer, queryInputView, mainActivity)
            updateLayoutPadding()
            updateBottomNav()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The result rows are rebuilt for the new configuration; the adapter must exist here, or
        // the !! throws.
        getResultAdapter()!!.notifyDataSetChanged()

        // keep portrait orientation when auto-rotation is turned off
        val context: Context? = mainActivity
        // If the setting cannot be read, the value stays other than 1, so portrait is requested as
        // if auto-rotation were off.
        var accelerometerRotationSettings = 5
        if (context != null) {
            try {
                accelerometerRotationSettings =
                    Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
        if (accelerometerRotationSettings != 1) {
            mainActivity!!.requestedOrientation = 1
        }

        // Screens narrower than 330 dp count as small, where the keyboard leaves no room for the
        // bottom bar.
        val isSmallScreen = WolframAlphaApplication.getScreenWidthDp(mainActivity) < 330
        val isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Example: portrait on a 360 dp screen with a keyboard up shows the bar; the same on a 320
        // dp screen leaves the bar as it was.
        if (!isLandScape && (!isSmallScreen || !isKeyboardShown()) && !app.hideAlphaLogo) {
            showBottomBarVisibility(mainActivity, View.VISIBLE)
        }

        // The old pair view belongs to the previous layout, so it is forgotten and setupKeyboard
        // looks up or inflates one again.
        keyboardPairView = null

        if (isKeyboardShown()) {
            if (isLandScape || isSmallScreen || app.hideAlphaLogo) {
                showBottomBarVisibility(mainActivity, View.GONE)
            }

            resetKeyboard()

            // The keyboard is removed now and shown again 100 ms later through resetQueryView.
            handler!!.postDelayed(Runnable { resetQueryView() }, 100L)
        }
    }

    /**
     * Implementation of View.OnKeyListener interface
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The listener is only registered on the query box, so v is always a QueryInputView here.
        val text: EditText = v as QueryInputView
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                submitInput(text.text.toString())
                // consume the event so that no newline is inserted
                return true
            }
            // Back with a keyboard shown only puts the keyboard away and clears the suggestions
            // and the preview; it is consumed so the screen stays.
            if (keyCode == KeyEvent.KEYCODE_BACK && isKeyboardShown()) {
                resetKeyboard()
                queryInputView?.setCompoundDrawablesForQueryInputView(true)
                // clear any suggestions
                autocompleteLayout?.removeAllViews()
                // clear the preview text underneath the query
                setQueryPreview("", false)
                return true
            }
        }

        return false
    }

    /**
     * The button's tag must hold InfoButtonData. Popups are dismissed first, and the info fragment
     * is added only when it is not already on top, so repeated taps just update its data.
     */
    fun showInfo(v: View) {
        val infoData = v.tag as InfoButtonData
        val parentActivity = mainActivity
        var newInfoFragment = infoFragment
        val fragmentManager = parentActivity!!.supportFragmentManager
        WolframAlphaActivity.dismissPopups(parentActivity)
        if (newInfoFragment == null) {
            newInfoFragment = InfoFragment()
        }
        newInfoFragment.infoButtonData = infoData

        if (WolframAlphaApplication.getTopFragment(fragmentManager) !is InfoFragment) {
            WolframAlphaActivity.addFragment(fragmentManager, newInfoFragment, "InfoFragment")
        }

        infoFragment = newInfoFragment
    }

    /**
     * With the in-app keyboard, shown means the pair view is in the container; without it, the
     * query box's own soft-keyboard flag decides.
     */
    fun isKeyboardShown(): Boolean {
        if (app.shouldUseCustomKeyboard()) {
            val container = keyboardContainer
            if ((container?.findViewById<WolframAlphaKeyboardPairView>(R.id.keyboard_pair_view)) != null) {
                return true
            }
        }
        if (app.shouldUseCustomKeyboard()) {
            return false
        }
        val input = queryInputView
        return input != null && input.isSoftKeyboardShown
    }

    /**
     * True only when at least one activity can handle the intent; a null intent or a missing
     * package manager gives false.
     */
    fun canResolveIntent(intent: Intent?): Boolean {
        if (intent != null && app.packageManager != null) {
            val resolveInfos = app.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (resolveInfos != null && resolveInfos.size > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Below Android Q, storage permissions are requested before saving images.
     *
     * @return true - if permission is granted or not needed
     */
    fun hasStoragePermission(): Boolean {
        // Below API 29 both storage permissions must be granted (0 is PERMISSION_GRANTED);
        // otherwise they are requested and false is returned at once, with any launch error
        // ignored. From API 29 on, no permission is needed.
        if (Build.VERSION.SDK_INT < 29) {
            if (ContextCompat.checkSelfPermission(app, "android.permission.READ_EXTERNAL_STORAGE") != 0 ||
                ContextCompat.checkSelfPermission(app, WolframAlphaApplication.storagePermissions[0]) != 0
            ) {
                try {
                    requestPermissionLauncher.launch(WolframAlphaApplication.storagePermissions)
                } catch (e: Exception) {
                }
                return false
            }
        }
        return true
    }

    /**
     * Stores the long-pressed view and offers only the entries it can serve: use-as-input needs
     * plain text and a visible query bar, copy entries need non-empty text, and the image entries
     * need an image. Any other view gets an empty menu.
     */
    fun showPodMenu(v: View?) {
        if (v != null) {
            var menuLabels = ArrayList<String>()

            if (v is SubpodView) {
                subpodView = v
                weatherBannerView = null

                val plainTextInstance = v.plainText
                val imageInstance = v.image
                val mathematicaInstance = v.mathInput
                menuLabels = ArrayList()

                if (plainTextInstance != null && "" != (plainTextInstance as WAPlainTextImpl).getText()) {
                    if (!app.hideQueryBar) {
                        menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_useasinput_label))
                    }
                    menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_copytext_label))
                }

                if (mathematicaInstance != null && "" != (mathematicaInstance as WAMathematicaInputImpl).getInput()) {
                    menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_copymathematicainput_label))
                }

                if (imageInstance != null) {
                    menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_sendimage_label))
                    menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_saveimage_label))
                }
            } else if (v is WeatherBannerSubpodView) {
                subpodView = null
                weatherBannerView = v

                val imageInstance = v.image
                menuLabels = ArrayList()

                if (imageInstance != null) {
                    menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_sendimage_label))
                    menuLabels.add(app.getStringRes(mainActivity, R.string.pod_menu_saveimage_label))
                }
            }

            // The choices are put in a static field before the dialog is created; its result comes
            // back through the fragment result listener registered in onCreate.
            PodViewLongPressDialogFragment.choices = menuLabels
            val dialogFragment = PodViewLongPressDialogFragment()
            val fragmentManager = mainActivity!!.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialogFragment, "PodViewLongPressDialogFragment")
            transaction.setReorderingAllowed(true)
            // commitAllowingStateLoss lets the dialog be added even after the state has been
            // saved, at the cost of the dialog not surviving a restore.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * The parent's tag must be a PodSelection; the first input of its pod state is queried.
     */
    fun onPodAction(v: View?) {
        if (v != null && v.parent != null && v.parent is ViewGroup) {
            queryFromPodState((v.parent as ViewGroup).tag as PodSelection, 0)
        }
    }

    /**
     * Both launchers and listeners are registered here, before the fragment is started, because
     * the activity result and fragment result APIs expect registration at creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultListener(this, 0))

        parentFragmentManager.setFragmentResultListener(
            "common dialog fragment request key", this, ResultListener(this, 1)
        )

        parentFragmentManager.setFragmentResultListener(
            "PodViewLongPress Dialog Fragment Request Key", this, ResultListener(this, 2)
        )

        // A restored fragment reads the saved state file in onViewCreated and runs the license
        // check again.
        if (savedInstanceState != null && savedInstanceState.containsKey("restore_previous_query")) {
            restorePreviousQuery = savedInstanceState.getBoolean("restore_previous_query")
            // the license is validated again after a restore
            signInHandled = false
        }
    }

    /**
     * Focus returns to the query box two seconds after this call, if the box still exists.
     */
    fun showDelayedFocus() {
        handler!!.postDelayed(Runnable { queryInputView?.requestFocus() }, 2000L)
    }

    /**
     * Copies an image into the gallery and returns the new Uri from API 29 on, or the new File
     * below it; the name comes from the subpod title, then the pod title, then the image's own
     * name.
     */
    @Throws(IOException::class)
    fun saveImageFile(imageFile: File, subpodId: String?, podTitle: String?): Comparable<*>? {
        // This directory is used only by the file branch below API 29.
        val imageDirectory = File(Environment.getExternalStorageDirectory(), "WolframAlpha")
        imageDirectory.mkdirs()

        val name = imageFile.name
        prepareKey(app.saveKey)

        // use the subpod title, else the pod title, else the image name
        var firstLayer = subpodId
        // Example: with no subpod title and no pod title, plot.png is named plot; with a subpod
        // title Result it is named Result.
        if (firstLayer == null || firstLayer == "") {
            firstLayer = if (podTitle != null && podTitle != "") {
                podTitle
            } else {
                name.substring(0, name.lastIndexOf('.'))
            }
        }

        // Names are cut to 28 characters, so a longer title keeps only its first 28.
        val finalName = firstLayer.substring(0, Math.min(28, firstLayer.length))
        // The file name must contain a dot: the ending after it, such as .png, is kept and also
        // gives the MIME subtype image/png.
        val fileEnding = name.substring(name.lastIndexOf('.'))

        var comparable: Comparable<*>?
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29 the image is inserted through MediaStore as pending, so it stays hidden
            // from other apps until the copy is done and the pending mark is cleared.
            val newFileValues = ContentValues()
            newFileValues.put(MediaStore.Images.Media.DISPLAY_NAME, finalName + fileEnding)
            newFileValues.put(MediaStore.Images.Media.MIME_TYPE, "image/" + fileEnding.substring(1))
            newFileValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/WolframAlpha")
            newFileValues.put(MediaStore.Images.Media.IS_PENDING, 1)

            val collectionUri = MediaStore.Images.Media.getContentUri("external")
            val cr = app.applicationContext.contentResolver

            var newFileUri: Uri? = null
            try {
                // When the insert returns null, nothing is written and null is returned.
                newFileUri = cr.insert(collectionUri, newFileValues)
                if (newFileUri != null) {
                    val os: OutputStream? = cr.openOutputStream(newFileUri)
                    val `is`: InputStream = FileInputStream(imageFile)
                    val buffer = ByteArray(2048)
                    while (true) {
                        val len = `is`.read(buffer)
                        if (len < 0) {
                            break
                        }
                        os!!.write(buffer, 0, len)
                    }
                    `is`.close()
                    os!!.close()
                    os.close()

                    // mark the image as no longer pending
                    newFileValues.clear()
                    newFileValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    cr.update(newFileUri, newFileValues, null, null)
                }
            } catch (th: Exception) {
                // An error during insert or copy is only logged; the Uri, if one was inserted, is
                // still returned.
                Log.e(
                    "Wolfram|Alpha",
                    "Error inserting on content resolver while creating an image file:  Exception: $th"
                )
            }
            comparable = newFileUri
        } else {
            // A taken name gets a number: with Result.png present, Result_1.png is tried, then
            // Result_2.png, and so on.
            var newFileVariant = File(imageDirectory, finalName + fileEnding)
            comparable = newFileVariant

            // number the file while the name is taken
            var j = 1
            while (newFileVariant.exists()) {
                newFileVariant = File(imageDirectory, finalName + "_" + j + fileEnding)
                comparable = newFileVariant
                j++
            }

            newFileVariant.createNewFile()
        }

        // Below API 29 the bytes are copied into the new file in 2048-byte chunks and the media
        // scanner is told about it.
        if (Build.VERSION.SDK_INT < 29) {
            val targetFile = comparable as File
            val `is`: InputStream = FileInputStream(imageFile)
            val os: OutputStream = FileOutputStream(targetFile)
            val buffer = ByteArray(2048)
            while (true) {
                val len = `is`.read(buffer)
                if (len < 0) {
                    break
                }
                os.write(buffer, 0, len)
            }
            `is`.close()
            os.close()

            // let the media scanner pick up the new image
            val scannerClient = MediaScanClient()
            // The client gets its connection and the file path before connect is called.
            val connection = MediaScannerConnection(mainActivity, scannerClient)
            scannerClient.connection = connection
            scannerClient.filePath = targetFile.absolutePath
            connection.connect()
            return comparable
        }
        return comparable
    }

    /**
     * The root is a ConstraintLayout; the binding is kept until onDestroyView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CardHolder.bind(
            inflater.inflate(
                R.layout.frag_wolfram_alpha,
                container,
                false
            )
        )
        return binding!!.root as ConstraintLayout
    }

    /**
     * Hides the activity's bottom navigation while a keyboard is shown and shows it otherwise;
     * nothing happens without the activity or its binding.
     */
    fun updateBottomNav() {
        if (isKeyboardShown()) {
            val host = mainActivity
            if (host != null) {
                val activityBinding = host.binding
                if (activityBinding != null) {
                    (activityBinding.carouselLayout as BottomNavigationView).visibility = View.GONE
                    return
                }
            }
        } else {
            val host = mainActivity
            if (host != null) {
                val activityBinding = host.binding
                if (activityBinding != null) {
                    (activityBinding.carouselLayout as BottomNavigationView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The license checker held by the presenter is destroyed with the fragment, if a check was
     * ever started.
     */
    override fun onDestroy() {
        super.onDestroy()

        // release the licensing service
        val licensePresenter = app.licensePresenter
        if (licensePresenter != null) {
            val licenseChecker = licensePresenter.licenseChecker as LicenseChecker?
            licenseChecker?.onDestroy()
        }
    }

    /**
     * Looks the query up in the stored history and reports whether a match was both found and
     * shown. UntypedFlag.foundInHistory and UntypedFlag.recentlyQueried are reset first and then
     * describe the lookup for the caller.
     */
    fun queryHistory(query: WAQuery, alwaysHappen: Boolean): Boolean {
        UntypedFlag.foundInHistory = false
        UntypedFlag.recentlyQueried = false

        var response: WAQueryResult? = null
        val recordsManager = WolframAlphaApplication.instance.historyManager

        if (recordsManager != null) {
            // Records match on equal input and on assumption arrays that are equal element by
            // element, in order; the first match wins.
            for (item in recordsManager.readFullHistoryFromFile()) {
                val record = item as HistoryRecord
                val queryParameters = query as WAQueryParametersImpl
                if (record.input == queryParameters.getInput() &&
                    Arrays.equals(record.assumptions, queryParameters.getAssumptions())
                ) {
                    response = record.waQueryResult
                    UntypedFlag.foundInHistory = true

                    // the same query was run within the last two seconds
                    if ((System.currentTimeMillis() / 1000L).toInt() - record.dateInSeconds <= 2) {
                        // Example: a record stamped at 1,000,000 s and matched at 1,000,002 s
                        // counts as recent; at 1,000,003 s it does not.
                        UntypedFlag.recentlyQueried = true
                    }
                    break
                }
            }
        }

        val params = HistoryParameters(query, response, null)
        // The stored result and query are shown only when alwaysHappen is set; the query is
        // recorded without filling the box.
        if (UntypedFlag.foundInHistory && alwaysHappen) {
            val query1 = params.waQueryHist
            val response1 = params.waQueryResultHist

            if (response1 != null) {
                synchronized(app) {
                    app.currentQueryResult = response1
                    app.lastQueryResult = response1
                }
            }

            showResult(response1, true, false)
            setQueryInput(query1, false)
        }

        return UntypedFlag.foundInHistory && alwaysHappen
    }

    /**
     * Static state and helpers shared with other screens; the animations and layout params are set
     * by onViewCreated of this fragment.
     */
    companion object {

        @JvmField
        var exitAnimation: AnimationSet? = null

        @JvmField
        var layoutAnimation: LayoutAnimationController? = null

        @JvmField
        var bottomLayoutParams: RelativeLayout.LayoutParams? = null

        /**
         * Changes the bottom bar only while the activity's first tab, index 0, is selected.
         */
        @JvmStatic
        fun showBottomBarVisibility(activity: WolframAlphaActivity?, visibility: Int) {
            if (activity != null) {
                val bottomBar = activity.bottomBar
                if (bottomBar != null && activity.currentTabIndex == 0) {
                    bottomBar.visibility = visibility
                }
            }
        }

        /**
         * Shows the Alpha keyboard, or the soft keyboard when the Alpha keyboard is disabled.
         *
         * @return the keyboard pair view
         */
        @JvmStatic
        fun setupKeyboard(
            keyboardContainer: RelativeLayout?,
            keyboardPairView: WolframAlphaKeyboardPairView?,
            queryInputView: EditText?,
            activity: WolframAlphaActivity?
        ): WolframAlphaKeyboardPairView? {
            // With the in-app keyboard, the pair view already in the container is reused, or a new
            // one is inflated and wired to the query box; the passed keyboardPairView is not
            // consulted on this path.
            if (WolframAlphaApplication.instance.shouldUseCustomKeyboard()) {
                var pairView =
                    keyboardContainer?.findViewById<WolframAlphaKeyboardPairView>(R.id.keyboard_pair_view)
                if (pairView == null) {
                    // inflate the keyboard when there is none yet
                    pairView = LayoutInflater.from(activity).inflate(
                        R.layout.wolfram_alpha_keyboard_pair_view,
                        keyboardContainer,
                        false
                    ) as WolframAlphaKeyboardPairView

                    // Example: when the lower keyboard is found but the upper one is not,
                    // missingId ends as upper_keyboard and the exception names that resource.
                    var missingId = R.id.lower_keyboard
                    var bound = false
                    val lowerKeyboardView = ViewBindings.findChildViewById<WolframAlphaLowerKeyboardView>(
                        pairView, R.id.lower_keyboard
                    )
                    if (lowerKeyboardView != null) {
                        missingId = R.id.upper_keyboard
                        val upperKeyboardView = ViewBindings.findChildViewById<WolframAlphaUpperKeyboardView>(
                            pairView, R.id.upper_keyboard
                        )
                        if (upperKeyboardView != null) {
                            pairView.upperKeyboardView = upperKeyboardView
                            pairView.lowerKeyboardView = lowerKeyboardView
                            pairView.setTargetEditText(queryInputView)
                            bound = true
                        }
                    }
                    if (!bound) {
                        val resourceName = pairView.resources.getResourceName(missingId)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }
                }

                // if the keyboard is not shown yet, add it at the bottom
                if (keyboardContainer?.findViewById<WolframAlphaKeyboardPairView>(R.id.keyboard_pair_view) == null) {
                    // Before the keyboard is added it returns to its current page and its keys are
                    // reset.
                    val upperKeyboardView = pairView.upperKeyboardView
                    upperKeyboardView?.showPage(pairView.currentPage)
                    val lowerKeyboardView = pairView.lowerKeyboardView
                    lowerKeyboardView?.resetKeys()

                    // Measuring with unspecified specs gives the pair view its natural size before
                    // it is added.
                    pairView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )

                    val application = WolframAlphaApplication.instance
                    val isSmallScreen = WolframAlphaApplication.getScreenWidthDp(activity) < 330
                    val isLandScape =
                        application.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    val isTabletSize =
                        application.isLargeScreen && WolframAlphaApplication.getScreenWidthDp(activity) >= 600

                    // Example: landscape on a phone, or any screen narrower than 330 dp, hides the
                    // bottom bar; a large-screen device at 600 dp or more keeps it in landscape.
                    if (isLandScape && !isTabletSize || isSmallScreen) {
                        showBottomBarVisibility(activity, View.GONE)
                    }

                    pairView.layoutAnimation = layoutAnimation
                    // The container must exist here; the keyboard goes in with the bottom-aligned
                    // params and the enter animation.
                    keyboardContainer!!.addView(pairView, bottomLayoutParams)
                }
                return pairView
            }
            // From API 31 the IME is shown through the insets controller; below that, the older
            // toggle on the query box's window is used.
            if (Build.VERSION.SDK_INT >= 31) {
                if (activity != null) {
                    val window = activity.window
                    WindowInsetsControllerCompat(window, activity.window.decorView)
                        .show(WindowInsetsCompat.Type.ime())
                    return keyboardPairView
                }
            } else if (queryInputView != null) {
                val inputMethodManager =
                    activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                Objects.requireNonNull(inputMethodManager)
                // SHOW_FORCED keeps the soft keyboard open until it is explicitly hidden.
                inputMethodManager!!.toggleSoftInputFromWindow(
                    queryInputView.applicationWindowToken,
                    InputMethodManager.SHOW_FORCED,
                    0
                )
            }
            return keyboardPairView
        }

        /**
         * Hides the Alpha keyboard or the soft keyboard.
         *
         * @return false if the Alpha keyboard was not shown
         */
        @JvmStatic
        fun removeKeyboard(
            keyboardContainer: RelativeLayout?,
            queryInputView: EditText?,
            activity: WolframAlphaActivity?
        ): Boolean {
            // With the in-app keyboard, the pair view slides out and is removed, and false is
            // returned only when none was shown. Without it, the soft keyboard is hidden when the
            // query box reports it as shown, and the flag is cleared either way.
            if (WolframAlphaApplication.instance.shouldUseCustomKeyboard()) {
                val application = WolframAlphaApplication.instance
                val keyboardPairView: View? =
                    keyboardContainer?.findViewById<WolframAlphaKeyboardPairView>(R.id.keyboard_pair_view)

                if (keyboardPairView == null) {
                    return false
                }

                // slide out the keyboard
                keyboardPairView.startAnimation(exitAnimation)
                // The bottom bar comes back unless the logo is hidden.
                keyboardContainer!!.removeView(keyboardPairView)

                if (!application.hideAlphaLogo) {
                    showBottomBarVisibility(activity, View.VISIBLE)
                    return true
                }
            } else if (queryInputView != null && queryInputView is QueryInputView) {
                if (queryInputView.isSoftKeyboardShown) {
                    WolframAlphaApplication.hideKeyboard(activity, null)
                }
                queryInputView.isSoftKeyboardShown = false
            }

            return true
        }

        /**
         * The view's tag must hold MapData. A map screen opens only when Play services work and
         * the device has OpenGL ES 2 or newer; otherwise a dialog offers the map's link.
         */
        @JvmStatic
        fun showMapFragment(v: View, activity: WolframAlphaActivity) {
            val data = v.tag as MapData

            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)

            val mapsStatus: String
            if (status == ConnectionResult.SUCCESS) {
                // Google Maps needs OpenGL ES 2 or newer
                val availableFeatures = activity.packageManager.systemAvailableFeatures
                var glEsVersion = 1

                if (availableFeatures != null && availableFeatures.isNotEmpty()) {
                    for (f in availableFeatures) {
                        // The feature entry with no name is the one that carries the OpenGL ES
                        // version.
                        if (f.name == null) {
                            if (f.reqGlEsVersion != 0) {
                                // The major version sits in the upper 16 bits: 0x00020000 gives 2
                                // and 0x00030001 gives 3; a reported 0 leaves the default of 1.
                                glEsVersion = (f.reqGlEsVersion and -0x10000) shr 16
                            }
                            break
                        }
                    }
                }

                mapsStatus = if (glEsVersion >= 2) {
                    "GOOGLE_MAPS_AVAILABLE"
                } else {
                    "GOOGLE_MAPS_NOT_AVAILABLE"
                }
            } else if (status == ConnectionResult.SERVICE_MISSING ||
                status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                status == ConnectionResult.SERVICE_DISABLED ||
                status == ConnectionResult.SERVICE_INVALID
            ) {
                // Missing, outdated, disabled or invalid Play services fall back to the link
                // dialog like an unavailable map.
                mapsStatus = "GOOGLE_MAPS_ERROR_RESOLVABLE"
            } else {
                mapsStatus = "GOOGLE_MAPS_NOT_AVAILABLE"
            }

            if (mapsStatus == "GOOGLE_MAPS_AVAILABLE") {
                val fragmentManager = activity.supportFragmentManager
                WolframAlphaActivity.dismissPopups(activity)
                val mapFragment = MapFragment()
                mapFragment.mapData = data
                // A new map fragment is built each time, but it is added only when a map fragment
                // is not already on top.
                if (WolframAlphaApplication.getTopFragment(fragmentManager) !is MapFragment) {
                    WolframAlphaActivity.addFragment(fragmentManager, mapFragment, "CustomMapFragment")
                    return
                }
            } else if (mapsStatus == "GOOGLE_MAPS_NOT_AVAILABLE" || mapsStatus == "GOOGLE_MAPS_ERROR_RESOLVABLE") {
                // Every status other than available shows the link dialog with the map's title and
                // URL.
                WolframAlphaActivity.showMapLinkDialog(
                    activity,
                    null,
                    activity.supportFragmentManager,
                    data.title,
                    data.url,
                    0
                )
                return
            }
        }
    }

    // The restored last query.

    /**
     * The screen is left: the last query and its result, with the assumption labels and the
     * examples list, are written to filesDir/state_wolframalpha, which onViewCreated reads back
     * when the screen is created again from its saved state (restore_previous_query).
     */
    override fun onStop() {
        super.onStop()
        // In SDK use nothing is written, which matches onViewCreated taking SDK state from memory.
        if (app.isUsedAsSdk) {
            return
        }
        val state = InstanceState()
        // The four values are read under the application lock, the same lock used when results are
        // set, so they come from one moment.
        synchronized(app) {
            state.waQueryResult = app.lastQueryResult
            // The query comes from the last result when it carries one, and from the application's
            // last query otherwise.
            state.waQuery = (app.lastQueryResult as WAQueryResultImpl?)?.getQuery() ?: app.getLastQuery()
            state.assumptionsText = app.assumptionsText
            state.allExamplesList = app.allExamplesList
        }
        try {
            // use closes the stream even when writing fails; writeUnshared pairs with readUnshared
            // in onViewCreated.
            java.io.ObjectOutputStream(FileOutputStream(File(app.filesDir, "state_wolframalpha"))).use { it.writeUnshared(state) }
        } catch (e: Exception) {
            // the state is kept only when it can be written
        }
    }
}
