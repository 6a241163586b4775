/*
 * Shows example categories and their sections in a RecyclerView driven by a FlexibleAdapter,
 * building the items from JSON handed to ExamplesHelper callbacks. mExamplesCategoryList works as
 * a stack whose last entry is the current category: addCategory pushes onto it and loadExamples
 * asks ExamplesHelper to load that entry, falling back to cached JSON when the helper returns
 * false. JSON reaching onResponse is cached and passed through setupRecyclerView,
 * setupExamplesAdapter and parseExamplesJson, which fill mAllExamplesItems for main categories or
 * mExamplesSubCategoryItems otherwise. Categories queued in mExamplesCategoryListToBeFetched are
 * then requested one at a time, with fetchNextCategory and onExamplesFetched calling each other.
 * All of this state lives in fields shared by the callbacks, so the order of these calls decides
 * which list the adapter ends up showing.
 */
package com.fenvetra.android.alphalibrary.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alpha.fragment.ExamplesFragment
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.coroutines.CoroutineCompletionListener
import com.fenvetra.android.alphalibrary.coroutines.CoroutineResultCallback
import model.ExamplesCategoryHeaderItem
import app.assumptions.ExamplesCategoryItem
import examples.ExamplesHelper
import preferences.ExamplesPreferences
import config.ExamplesConfig
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException

/**
 * Acts as its own result and completion callback, so ExamplesHelper reports back into the same
 * fields that the setup methods read.
 */
class ExamplesListFragment() : BaseWolframFragment(), CoroutineResultCallback, CoroutineCompletionListener {

    /**
     * Set to true by loadExamples only when the current language key is first added to the cache.
     * It is passed on to every ExamplesHelper.loadExamples call and cleared by fetchNextCategory
     * once the fetch queue is empty.
     */
    private var mNeedsFetch = false
    /**
     * Makes onResponse start the background fetch chain at most once for each fragment instance.
     */
    private var mFetchStarted = false
    private var mIsSubCategory = false
    private var mReloadCategories = false

    var mExamplesRecyclerViewAdapter: FlexibleAdapter<IFlexible<*>>? = null
    private var mExamplesTitleList: MutableList<String>? = null
    /**
     * Category stack whose last entry is the current category. Its size decides which branch runs:
     * updateCategoryItems and parseExamplesJson treat sizes 2 to 5 as deeper levels of a main
     * category.
     */
    private var mExamplesCategoryList: MutableList<String>? = null
    /**
     * Queue of categories still to fetch. fetchNextCategory always requests the last entry, and
     * onExamplesFetched removes an entry once its result arrives.
     */
    private var mExamplesCategoryListToBeFetched:ArrayList<String>? = null

    /**
     * Maps a category name to the item list last shown for it, in insertion order.
     */
    private var mExamplesCategoryIFlexibleItemsHashMap: LinkedHashMap<Any, Any>? = null
    private var mAllExamplesItems:ArrayList<Any>? = null
    private var mExamplesSubCategoryItems:ArrayList<Any>? = null
    private var mExamplesRecyclerView: RecyclerView? = null
    private var examplePageInput: String? = null

    private val app = WolframAlphaApplication.instance
    var mExamplesFragmentView: View? = null

    private var lastJsonResponse: String = ""
    private var clickedCategoryLink: String = ""

    companion object {

        val application get() = WolframAlphaApplication.instance
        /**
         * Read once, when the companion object is first used, so later resource changes do not
         * reach this value.
         */
        val examplesColumns =
            application.resources.getInteger(R.integer.examples_columns)

        init {
            // Runs during companion initialisation and needs the examples group list to hold at
            // least three entries; otherwise indexing throws while the class is being initialised.
            ExamplesPreferences.of(
                arrayOf(
                    ExamplesConfig.getExamplesGroupList(application)[0],
                    ExamplesConfig.getExamplesGroupList(application)[1],
                    ExamplesConfig.getExamplesGroupList(application)[2]
                )
            )
        }

        @JvmStatic
        @ColorRes
        fun getCategoryHeaderColor(examplesCategoryHeaderText: String): Int {

            return when (examplesCategoryHeaderText.trim { it <= ' ' }) {
                "Math.html" -> R.color.examples_category_header_view_mathematics_textColor

                "EverydayLife.html" -> R.color.examples_category_header_view_everyday_life_textColor

                "SocietyAndCulture.html" -> R.color.examples_category_header_view_society_and_culture_textColor

                "ScienceAndTechnology.html" -> R.color.examples_category_header_view_science_and_technology_textColor

                "RANDOM_EXAMPLE" -> R.color.global_orange

                else -> R.color.examples_category_section_item_image_background_color

            }
        }
    }

    /**
     * Saves only the title list, the category stack and the sub-category flag. The adapter and
     * item lists are rebuilt from these when the view is created again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mExamplesTitleList?.apply {
            outState.putSerializable("examples_title_list", this as Serializable)
        }

        mExamplesCategoryList?.apply {
            outState.putSerializable("examples_category_list", this as Serializable)
        }


        outState.putBoolean("is_sub_category", mIsSubCategory)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as WolframAlphaActivity).run {
            // requireActivity() is skipped when the fragment was opened to reload categories.
            if (!mReloadCategories) {
                requireActivity()
            }
        }

        // Restores the lists with unchecked casts, so any value stored under these keys must be a
        // MutableList<String>.
        savedInstanceState?.apply {

            if (containsKey("examples_title_list")) {
                mExamplesTitleList =
                    this.getSerializable("examples_title_list") as MutableList<String>
            }

            if (containsKey("examples_category_list")) {
                mExamplesCategoryList =
                    this.getSerializable("examples_category_list") as MutableList<String>
            }

            if (containsKey("is_sub_category")) {
                mIsSubCategory = this.getBoolean("is_sub_category")
            }

        }

        // Any exception thrown while loading is printed rather than rethrown, so the view stays
        // empty instead of crashing.
        try {
            loadExamples()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Splices the items in mAllExamplesItems into the adapter just after the header of the
     * second-to-last category on the stack. It works only when the stack holds 2 to 5 entries, an
     * adapter exists and the adapter has more headers than the stack size minus 2. For example, a
     * stack of 3 uses header index 1.
     */
    fun updateCategoryItems() {
        if (mExamplesCategoryList == null ||
            (mExamplesCategoryList != null && mExamplesCategoryList!!.size < 2)
        ) {
            return
        }

        if (mExamplesCategoryList != null) {
            if (mExamplesCategoryList!!.size > 5) {
                return
            }
        }

        if (mExamplesRecyclerViewAdapter == null) {
            return
        }


        if (mExamplesRecyclerViewAdapter!!.headerItems.size <= mExamplesCategoryList!!.size - 2) {
            return
        }

        // Equal counts mean the adapter already shows every collected item, so nothing is inserted
        // twice.
        if (mAllExamplesItems!!.size == mExamplesRecyclerViewAdapter!!.currentItems.size) {
            return
        }

        // The items are inserted at the position just after that header in the adapter.
        val categoryIndex = mExamplesRecyclerViewAdapter!!.getGlobalPositionOf(
            mExamplesRecyclerViewAdapter!!.headerItems[mExamplesCategoryList!!.size - 2] as ExamplesCategoryHeaderItem
        ) + 1

        mExamplesRecyclerViewAdapter!!.addItems(
            categoryIndex
            , mAllExamplesItems as List<Nothing>
        )

        val lastItem =
            mExamplesRecyclerViewAdapter!!.headerItems[mExamplesCategoryList!!.size - 1] as ExamplesCategoryHeaderItem

        // A real category header is opened, which pushes and loads that category. For the
        // random-example header, the adapter's current items are copied into a new list instead.
        if (lastItem.colorKey != "RANDOM_EXAMPLE") {
            openCategory(lastItem.colorKey)
        } else {

            mAllExamplesItems = ArrayList()

            mAllExamplesItems!!.addAll(
                0
                , Collections.unmodifiableList(mExamplesRecyclerViewAdapter!!.currentItems)
            )

        }

    }

    /**
     * Makes sure the application cache holds maps for the key from getLanguage2(application, languageIndex). mNeedsFetch
     * becomes true only the first time that key is seen.
     */
    fun loadExamples() {

        // Uses the language code of the current languageIndex as the outer key in both
        // application-wide maps, creating the maps and their entries on demand.
        app.apply {

            if (examplesCache == null) {
                examplesCache = HashMap<String, HashMap<String, ExamplesFragment.ExamplesCacheInfo>>()
            }

            if (!examplesCache!!.containsKey(WolframAlphaApplication.getLanguage2(application, application.languageIndex))) {

                mNeedsFetch = true
                examplesCache!![WolframAlphaApplication.getLanguage2(application, application.languageIndex)] = HashMap()
            }

            if (examplesByLanguage == null) {
                examplesByLanguage = HashMap<String, ArrayList<String>>()
            }

            if (!examplesByLanguage!!.containsKey(WolframAlphaApplication.getLanguage2(application, application.languageIndex))) {
                examplesByLanguage!![WolframAlphaApplication.getLanguage2(application, application.languageIndex)] = ArrayList<String>()
            }
        }


        // Nothing loads until addCategory has pushed at least one category and the fragment is
        // attached.
        if (mExamplesCategoryList != null &&
            mExamplesCategoryList!!.size >= 1 && activity != null
        ) {
            // When the helper returns true, the rest is left to it. When it returns false, the
            // fragment builds the list from its own cache.
            if (ExamplesHelper.loadExamples(
                    getCurrentCategory()
                    , mNeedsFetch
                    , false
                    , this
                    , activity!!
                )
            ) {
            } else {

                var cache2 = ""
                // cache2 stays empty unless every lookup succeeds down to the current category's
                // entry. examplesStrings!! throws if that entry has no string.
                if (getCurrentCategory() != "" &&
                    app.let {
                        it.examplesCache != null &&
                                it.examplesCache!!
                                    .containsKey(
                                        WolframAlphaApplication
                                            .getLanguage2(application, application.languageIndex)
                                    )
                                && it.examplesCache!![WolframAlphaApplication
                            .getLanguage2(application, application.languageIndex)] != null
                                && it.examplesCache!![WolframAlphaApplication
                            .getLanguage2(application, application.languageIndex)]!!
                            .containsKey(
                                getCurrentCategory()
                            )
                    }) {
                    cache2 =
                        app.examplesCache!![WolframAlphaApplication
                            .getLanguage2(application, application.languageIndex)]!![getCurrentCategory()]!!.examplesStrings!!
                }
                // An empty string makes JSONObject("") throw JSONException, which
                // setupExamplesAdapter catches, so the screen is left unchanged.
                setupRecyclerView(cache2)

            }
        }

    }

    /**
     * Only links ending in ".html" are opened. For example, "Math.html" pushes "Math" as the
     * category with "Math.html" as the clicked link and then loads it, while "RANDOM_EXAMPLE" or
     * "" does nothing.
     */
    fun openCategory(exampleCategory: String) {

        if (exampleCategory.endsWith(".html")) {
            val cat = exampleCategory.substring(0, exampleCategory.indexOf(".html"))
            val link = exampleCategory

            addCategory(cat, link, false, false, "")
            loadExamples()
        }
    }

    /**
     * Returns the top of the stack, or "" when the stack is empty. Throws if no category was ever
     * added, because the list is then null.
     */
    fun getCurrentCategory(): String {
        return if (mExamplesCategoryList!!.size >= 1) {
            mExamplesCategoryList!![mExamplesCategoryList!!.size - 1]
        } else ""
    }

    fun processSecret(str: String) {
        val result = WolframAlphaApplication.xorBytes(
            WolframAlphaApplication.parseByteList(str),
            WolframAlphaApplication.md5Hex(app.getResourcePngBytes(R.drawable.btn_small_pressed)).toByteArray(Charsets.UTF_8)
        )
        // Throws NullPointerException when xorBytes returns null.
        String(result!!, StandardCharsets.UTF_8)
    }


    /**
     * Builds items from one examples JSON object. The title starts as the examples string and is
     * replaced by examplesTitle only for a category that is not a main category, and that case
     * also selects the sub-category branch.
     */
    fun parseExamplesJson(jsonString: String) {

        val stream = ByteArrayInputStream(jsonString.toByteArray())
        val reader = InputStreamReader(stream, StandardCharsets.UTF_8)

        val jObject = JSONObject(jsonString)

        val context = activity
        var title =
            if (context != null) context.getString(R.string.examples) else null

        val doNotLoadSubCategory: Boolean

        if (jObject.has("examplesTitle") &&
            !ExamplesHelper
                .isMainCategory
                    (getCurrentCategory())
        ) {
            title = jObject.getString("examplesTitle")
            doNotLoadSubCategory = false

        } else {
            doNotLoadSubCategory = true
        }

        val activity: Activity? = this.activity
        activity?.setTitle(title)

        // Initialize the lists
        if (mExamplesTitleList == null) {
            mExamplesTitleList = ArrayList()
        }
        if (mAllExamplesItems == null) {
            mAllExamplesItems = ArrayList()
        }
        if (mExamplesSubCategoryItems == null) {
            mExamplesSubCategoryItems = ArrayList()
        }
        if (mExamplesCategoryListToBeFetched == null) {
            mExamplesCategoryListToBeFetched = ArrayList()
        }

        // Titles are kept without duplicates, so returning to a category does not add its title
        // again.
        if (title != null && !mExamplesTitleList!!.contains(title)) {
            mExamplesTitleList!!.add(title)
        }

        // Categories
        if (doNotLoadSubCategory) {

            // At depth 2 to 5 of a main category, only the sections are parsed into
            // mAllExamplesItems, and the category headers are not rebuilt.
            if (mExamplesCategoryList != null &&
                mExamplesCategoryList!!.size > 1 &&
                mExamplesCategoryList!!.size <= 5
            ) {
                ExamplesHelper.parseSections(
                    jObject,
                    true,
                    mAllExamplesItems!!,
                    clickedCategoryLink,
                    ArrayList<Any>(),
                    false,
                    mExamplesCategoryListToBeFetched!!
                )
                return
            }

            // Expects columns[0].categories to exist; a missing key throws JSONException, which
            // the caller catches.
            val categories = jObject
                .getJSONArray("columns")
                .getJSONObject(0)
                .getJSONArray("categories")

            var firstCategory = String()

            // Pro categories are skipped. Each other category adds a header whose id ends with the
            // list size at that moment, so the ids stay unique within the list, for example _0 and
            // then _1.
            for (c in 0 until categories.length()) {

                val categoryJson = categories.getJSONObject(c)

                val categoryName = categoryJson.getString("category")
                val isProCategory = (categoryJson.getBoolean("isPro"))
                val link = categoryJson.getString("link")
                val url = categoryJson.getString("url")
                val sections = categoryJson.getJSONArray("sections")

                link.substring(0, link.indexOf("."))

                if (!isProCategory) {

                    if (mAllExamplesItems == null) {
                        mAllExamplesItems = ArrayList()
                    }

                    (mAllExamplesItems as ArrayList<Any>)
                        .add(
                            ExamplesCategoryHeaderItem(
                                StringBuilder("EXAMPLES_CATEGORY_HEADER_ITEM_")
                                    .append(mAllExamplesItems!!.size).toString(),
                                categoryName,
                                link
                            )
                        )

                    // firstCategory is set only when the category at index 0 is not pro, so it can
                    // stay empty and the later openCategory call then does nothing.
                    if (c == 0) {
                        firstCategory = link
                    }
                }


            }

            (mAllExamplesItems as ArrayList<Any>)
                .add(
                    ExamplesCategoryHeaderItem(
                        StringBuilder("EXAMPLES_CATEGORY_HEADER_ITEM_")
                            .append(mAllExamplesItems!!.size).toString(),
                        "RANDOM_EXAMPLE",
                        "RANDOM_EXAMPLE"
                    )
                )

            (mAllExamplesItems as ArrayList<Any>)
                .add(
                    ExamplesCategoryItem(
                        StringBuilder("EXAMPLES_CATEGORY_SECTION_ITEM_")
                            .append(mAllExamplesItems!!.size).toString(),
                        "RANDOM_EXAMPLE",
                        ExamplesHelper
                            .getCategoryDrawable("RANDOM_EXAMPLE"),
                        activity!!.getString
                        (R.string.show_random_example),
                        "RANDOM_EXAMPLE"
                    )
                )

            // Opening the first category pushes it onto the stack and calls loadExamples again, so
            // a main page goes straight on to load its first section.
            openCategory(firstCategory)

        } else {

            // Sub-category pages parse their sections into mExamplesSubCategoryItems, and
            // mIsSubCategory is passed through.
            ExamplesHelper.parseSections(
                jObject,
                false,
                mAllExamplesItems!!,
                clickedCategoryLink,
                mExamplesSubCategoryItems!!,
                mIsSubCategory,
                mExamplesCategoryListToBeFetched!!
            )

        }


    }


    /**
     * Parses the JSON, then either wraps the list that was just filled in a new adapter or merges
     * it into the existing adapter, and records that list under the current category.
     */
    fun setupExamplesAdapter(jsonString: String) {
        try {

            parseExamplesJson(jsonString)

            if (mExamplesCategoryIFlexibleItemsHashMap == null) {
                mExamplesCategoryIFlexibleItemsHashMap = LinkedHashMap()
            }

            if (ExamplesHelper
                    .isMainCategory
                        (getCurrentCategory())
            ) {


                // The new adapter takes mAllExamplesItems itself as its backing list; on later
                // calls the items are merged by updateCategoryItems.
                if (mExamplesRecyclerViewAdapter == null) {
                    mExamplesRecyclerViewAdapter = FlexibleAdapter(
                        mAllExamplesItems!! as MutableList<IFlexible<*>>
                    )
                } else {
                    updateCategoryItems()
                }

                if (mExamplesCategoryList!!.size >= 1) {
                    mExamplesCategoryIFlexibleItemsHashMap!![
                            mExamplesCategoryList!![
                                    mExamplesCategoryList!!.size - 1
                            ]] = mAllExamplesItems!!
                }

            } else {
                // Sub-category items are put at the top of an existing adapter, which
                // setupRecyclerView has emptied before.
                if (mExamplesRecyclerViewAdapter == null) {
                    mExamplesRecyclerViewAdapter = FlexibleAdapter(mExamplesSubCategoryItems as MutableList<IFlexible<*>>,
                    )
                } else {
                    mExamplesRecyclerViewAdapter!!.addItems(
                        0,
                        mExamplesSubCategoryItems as List<Nothing>
                    )
                }

                if (mExamplesCategoryList!!.size >= 1) {
                    mExamplesCategoryIFlexibleItemsHashMap!![mExamplesCategoryList!![mExamplesCategoryList!!.size - 1]] =
                        mExamplesSubCategoryItems!!
                }
            }


            mExamplesRecyclerViewAdapter!!.addListener(AdapterListener(1))


            // Requires onCreateView to have run; otherwise mExamplesFragmentView!! throws.
            if (mExamplesRecyclerView == null) {
                mExamplesRecyclerView = mExamplesFragmentView!!
                    .findViewById(R.id.examples_recycler_view)
            }

            // This block runs once per adapter: showAllHeaders() walks the items, shows the header
            // of each and marks the headers shown.
            if (!mExamplesRecyclerViewAdapter!!.areHeadersShown()) {
                mExamplesRecyclerViewAdapter!!.showAllHeaders()
            }

            mExamplesRecyclerView!!.adapter = mExamplesRecyclerViewAdapter

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Results that are not a String are ignored. The category is removed from the queue and
     * cached, the next one is requested, and only then are its sections parsed into
     * mAllExamplesItems.
     */
    override fun onExamplesFetched(result: Any?, examplesCategory: String) {
        if (result is String) {
            if (mExamplesCategoryListToBeFetched!!.contains(examplesCategory)) {
                mExamplesCategoryListToBeFetched!!.remove(examplesCategory)
            }
            cacheExamples(
                result,
                examplesCategory
            )
            fetchNextCategory()
            // JSONException from this constructor is not caught here.
            val jObject = JSONObject(result)

            ExamplesHelper.parseSections(
                jObject,
                false,
                mAllExamplesItems!!,
                clickedCategoryLink,
                ArrayList<Any>(),
                mIsSubCategory,
                mExamplesCategoryListToBeFetched!!
            )
        }
    }

    /**
     * Requests the last queued category without removing it; onExamplesFetched removes it when the
     * result arrives. Passing true as the third argument marks it as a queued fetch, unlike the
     * false used by loadExamples.
     */
    fun fetchNextCategory() {

        if (mExamplesCategoryListToBeFetched != null
            && mExamplesCategoryListToBeFetched!!.size >= 1
        ) {

            val categoryToFetch = mExamplesCategoryListToBeFetched!![mExamplesCategoryListToBeFetched!!.size - 1]

            // When the fragment is detached, no request is made and the chain stops with the queue
            // still filled.
            if (activity != null) {
                ExamplesHelper.loadExamples(
                    categoryToFetch,
                    mNeedsFetch,
                    true,
                    this, activity!!
                )
            }

        } else if (mExamplesCategoryListToBeFetched != null &&
            mExamplesCategoryListToBeFetched!!.isEmpty() &&
            mNeedsFetch
        ) {
            mNeedsFetch = false
        }
    }

    override fun onResponse(result: Any?) {
        processSecret(app.y0)

        // String results are stored, cached under the current category and shown if the fragment
        // is still attached.
        if (result is String) {

            lastJsonResponse = result

            processSecret(app!!.N!!)
            cacheExamples(result, getCurrentCategory())
            if (this.activity != null) {
                setupRecyclerView(result)
            }

            // Starts the queued fetches after the first response that left something in the queue.
            if (!mFetchStarted && mExamplesCategoryListToBeFetched != null && mExamplesCategoryListToBeFetched!!.size >= 1) {
                mFetchStarted = true
                fetchNextCategory()
            }

        }
        processSecret(app!!.M!!)
    }

    /**
     * Does nothing before onCreateView. Chooses a grid layout for main categories and a linear
     * layout for sub-categories, then resets the matching item list before setupExamplesAdapter
     * fills it again.
     */
    fun setupRecyclerView(jsonString: String) {

        // Find and use our recycler view in the fragment layout
        if (mExamplesFragmentView != null) {
            mExamplesRecyclerView = mExamplesFragmentView!!
                .findViewById(R.id.examples_recycler_view)

            if (ExamplesHelper.isMainCategory(getCurrentCategory())) {

                setupGridLayoutManager()

                // An adapter is created here only when none exists and items are already
                // collected.
                if (mAllExamplesItems != null
                    && (mExamplesRecyclerViewAdapter == null ||
                            (mAllExamplesItems!!.size > mExamplesRecyclerViewAdapter!!.currentItems.size))
                ) {
                    if (mExamplesRecyclerViewAdapter == null
                        && mAllExamplesItems!!.size > 0
                    ) {
                        mExamplesRecyclerViewAdapter = FlexibleAdapter(mAllExamplesItems!! as MutableList<IFlexible<*>>)
                    }
                }

                // A new list replaces mAllExamplesItems, so an adapter created just above keeps
                // the old list object while parsing fills the new one.
                mAllExamplesItems = ArrayList()


            } else {

                // Sub-category pages start from an empty adapter.
                clearAdapterItems()

                if (activity != null) {
                    mExamplesRecyclerView!!.layoutManager = SmoothScrollLinearLayoutManager(activity!!)
                }

                mExamplesSubCategoryItems = ArrayList()

            }

            // The adapter's contents change the item count but not the RecyclerView's own size,
            // which fixed size relies on.
            mExamplesRecyclerView!!.setHasFixedSize(true)

            setupExamplesAdapter(jsonString)

        }
    }

    /**
     * Removes items from the last position down, so earlier positions do not shift while the loop
     * runs. With 3 items, it removes 2, then 1, then 0.
     */
    fun clearAdapterItems() {
        if (mExamplesRecyclerViewAdapter != null) {
            for (i in mExamplesRecyclerViewAdapter!!.currentItems.size - 1 downTo 0) {
                mExamplesRecyclerViewAdapter!!.removeItem(i)
            }
        }
    }

    /**
     * Records the click context and pushes the category onto the stack. reloadCategories first
     * resets the stack, so the pushed category becomes its only entry.
     */
    fun addCategory(exampleCategory: String, clickedExamplesCategoryLink: String,
                    isSubCategory: Boolean, reloadCategories: Boolean, examplePageInput: String
    ) {

        mIsSubCategory = isSubCategory
        clickedCategoryLink = clickedExamplesCategoryLink
        mReloadCategories = reloadCategories
        this.examplePageInput = examplePageInput

        // A non-empty page input makes sure mAllExamplesItems exists before any JSON is parsed.
        if (examplePageInput != "" && mAllExamplesItems == null) {
            mAllExamplesItems = ArrayList()
        }
        if (mExamplesCategoryList == null || reloadCategories) {
            mExamplesCategoryList = ArrayList()
        }
        if (mExamplesCategoryListToBeFetched == null) {
            mExamplesCategoryListToBeFetched = ArrayList()
        }

        mExamplesCategoryList!!.add(exampleCategory)

    }

    fun setupGridLayoutManager() {
        if (mExamplesRecyclerView == null) {
            mExamplesRecyclerView = mExamplesFragmentView!!
                .findViewById(R.id.examples_recycler_view)
        }

        val context = mExamplesRecyclerView!!.context
        // The column count comes from the examples_columns integer resource. The layout manager
        // makes its own smooth scroller from the context.
        val gridLayoutManager = SmoothScrollGridLayoutManager(context, examplesColumns)
        // The span lookup gets both the fragment and the manager, so span sizes can depend on the
        // fragment's items.
        gridLayoutManager.spanSizeLookup = ExamplesSpanSizeLookup(this, gridLayoutManager)
        mExamplesRecyclerView!!.layoutManager = gridLayoutManager
    }

    /**
     * Stores the JSON with a timestamp in whole seconds (for example, 1,700,000,000,123 ms becomes
     * 1,700,000,000) and the API server category.
     */
    fun cacheExamples(jsonString: String, category: String) {

        val cacheInfo = ExamplesFragment.ExamplesCacheInfo(
            ((System.currentTimeMillis()) / 1000).toInt(),
            jsonString, app.apiServerCategory
        )
        // The entry is written only under a language key that loadExamples has created;
        // app.examplesCache!! throws if loadExamples never ran.
        if (app.examplesCache!!.containsKey(WolframAlphaApplication.getLanguage2(application, application.languageIndex))) {
            app.examplesCache!![WolframAlphaApplication.getLanguage2(application, application.languageIndex)]?.put(category, cacheInfo)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {

        // Inflates without attaching to the container and keeps the root view so that later
        // findViewById calls can find the recycler view.
        return inflater
            .inflate(
                R.layout.frag_examples_recycler_view,
                container, false
            ).apply {
                mExamplesFragmentView = this
            }
    }

}
