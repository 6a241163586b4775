/*
 * Decides where the examples screen gets its JSON and turns that JSON into list items.
 * loadExamples either reads a bundled asset for the current language through readExampleAsset and
 * hands the text straight to the fragment, or, when isCacheValid finds no fresh cache entry,
 * builds a server URL and constructs a tablet or phone loader coroutine. parseSections walks a
 * parsed examples document. For main categories it makes category tiles with icons from
 * getCategoryDrawable; otherwise it makes subcategory sections holding example inputs grouped by
 * caption. It also records each input text in the application's per-language example list. Every
 * method that needs context reads it from ExamplesListFragment.application, chiefly the current
 * language index, so results depend on the language selected at call time.
 */
package examples

import android.content.Context
import app.assumptions.ExamplesCategoryItem
import app.assumptions.SubcategorySectionItem
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alpha.fragment.ExamplesFragment.ExamplesCacheInfo
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.coroutines.ExamplesErrorCoroutine
import com.fenvetra.android.alphalibrary.coroutines.ExamplesLoadCoroutine
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The examples screen's own helpers: loading, parsing and caching the examples documents.
 */
class ExamplesHelper {

    companion object {
        /**
         * Returns true when it has either delivered bundled examples synchronously or constructed
         * a server loader, and false when isCacheValid reports a fresh cache entry, in which case
         * it does nothing. isTablet picks both the fragment callback for bundled data and the
         * loader class for server data; appContext is used only to look up the error message
         * handed to the loaders.
         */
        @JvmStatic
        fun loadExamples(
            category: String,
            showStaticExamples: Boolean,
            isTablet: Boolean,
            examplesListFragment: ExamplesListFragment,
            appContext: Context
        ): Boolean {
            val app = ExamplesListFragment.application
            var needResponse = false
            // Bundled mode ignores the cache entirely: the asset named after the category, e.g.
            // "Math.json", is read and passed on even if readExampleAsset returned an empty string
            // after a failure.
            if (showStaticExamples) {
                if (isTablet) {
                    // Tablets get the category along with the text through onExamplesFetched;
                    // phones get only the text through onResponse.
                    examplesListFragment.onExamplesFetched(
                        readExampleAsset("$category.json"), category
                    )
                } else {
                    examplesListFragment.onResponse(
                        readExampleAsset("$category.json")
                    )
                }
                return true
            } else if (!isCacheValid(category)) {
                // For language code "en" and category "Math" the URL ends in
                // "n/v1/api/examples/en/Math.json", appended directly to the string from
                // getServerUrl(false), so that string has to end with a separator.
                val server = app.getServerUrl(false)
                val examplesUrl = server + "n/v1/api/examples/" +
                    WolframAlphaApplication.getLanguage2(app, app.languageIndex) + "/" + category + ".json"

                if (isTablet) {
                    // The tablet loader also receives the category, matching the onExamplesFetched
                    // path above; both loaders take the localized server-communication error text.
                    ExamplesLoadCoroutine(
                        examplesListFragment,
                        category,
                        examplesUrl,
                        appContext.getString(R.string.issue_communicating_with_wolfram_alpha_server)
                    )
                } else {
                    ExamplesErrorCoroutine(
                        examplesListFragment,
                        examplesUrl,
                        appContext.getString(R.string.issue_communicating_with_wolfram_alpha_server)
                    )
                }
                needResponse = true
            }
            return needResponse
        }

        /**
         * Exact, case-sensitive comparison against "index" and four top-level category names; any
         * other string, including one with stray whitespace, returns false.
         */
        @JvmStatic
        fun isMainCategory(category: String): Boolean {
            return category == "index" ||
                category == "Math" ||
                category == "ScienceAndTechnology" ||
                category == "SocietyAndCulture" ||
                category == "EverydayLife"
        }

        /**
         * Fills the caller's lists in place rather than returning a result; the in-projected
         * ArrayLists accept lists of the named item types or of any supertype. Header fields are
         * read first, so a document lacking a required key throws JSONException before any item is
         * added, while a failure inside the section loop leaves the items of earlier sections
         * already appended.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseSections(
            examplesObject: JSONObject,
            isMainCategory: Boolean,
            categoryItems: ArrayList<in ExamplesCategoryItem>,
            category: String,
            subcategoryItems: ArrayList<in SubcategorySectionItem>,
            showNewBubble: Boolean,
            examplesCategoryNames: ArrayList<String>
        ) {
            val app = ExamplesListFragment.application
            // These reads only check that the expected keys are present.
            if (examplesObject.optBoolean("category")) {
                examplesObject.getBoolean("category")
            }
            // sections is required and must be an array; the loop below walks it in order, so item
            // order in the output lists follows the document.
            val sections = examplesObject.getJSONArray("sections")
            examplesObject.getString("metaDescription")
            examplesObject.getString("displayURL")
            // optBoolean yields false when the key is missing or not a boolean, so templateType is
            // required only for documents flagged as a category.
            if (examplesObject.optBoolean("category")) {
                examplesObject.getString("templateType")
            }
            if (examplesObject.has("regularTemplateColor")) {
                examplesObject.getString("regularTemplateColor")
            }
            // isPro, links.columns and primaryTrail.colorTrail are required on every document,
            // whereas regularTemplateColor is read only when present.
            examplesObject.getBoolean("isPro")
            examplesObject.getJSONObject("links").getJSONArray("columns")
            examplesObject.getJSONObject("primaryTrail").getString("colorTrail")
            for (sectionIndex in 0 until sections.length()) {
                val example = sections.getJSONObject(sectionIndex)
                val title = example.getString("title")
                // Trimming with it <= ' ' strips spaces and control characters from both ends, so
                // a title of " Algebra " becomes "Algebra" before the comparisons below and is
                // stored in that trimmed form.
                val section_title = title.trim { it <= ' ' }
                // Sections with these three titles are skipped whole and produce no item of either
                // kind.
                if (section_title != "Data Input" && section_title != "File Upload" && section_title != "Image Input") {
                    // sectionLink may be a string or another JSON value, and only a string is
                    // shortened and can become a category link. Everything from the last dot
                    // onward is cut, so "Algebra.json" becomes "Algebra", while a link without a
                    // dot is kept unchanged.
                    var section_link = example.get("sectionLink")
                    if (section_link is String) {
                        if (section_link.contains(".")) {
                            section_link = section_link.substring(0, section_link.lastIndexOf("."))
                        }
                    }
                    // sectionCaption is required and may be an array or a boolean; for an array
                    // the first element must be a string, otherwise the cast throws
                    // ClassCastException, which is not a JSONException, and an empty array makes
                    // get(0) throw JSONException.
                    val section_caption = example.get("sectionCaption")
                    if (section_caption is JSONArray) {
                        val caption = section_caption.get(0) as String
                    } else if (section_caption is Boolean) {
                        example.getBoolean("sectionCaption")
                    }
                    // subsections is required even for sections that end up as category tiles,
                    // where it is not walked.
                    val sub_sections = example.getJSONArray("subsections")
                    // A section becomes a category tile only in main-category mode and only when
                    // its link is a string; in main-category mode a section whose link is not a
                    // string still falls through to a subcategory item with an empty link.
                    if (isMainCategory && section_link is String) {
                        val section_link_str = section_link.toString()
                        val icon_res = getCategoryDrawable(section_link_str)
                        // Item ids are numbered from the list's current size, so if the caller's
                        // list already holds three items the next id ends in _3. The trimmed link
                        // also goes into examplesCategoryNames, so the names are added in the same
                        // order as these tiles.
                        categoryItems.add(
                            ExamplesCategoryItem(
                                "EXAMPLES_CATEGORY_SECTION_ITEM_" + categoryItems.size,
                                category, icon_res, section_title, section_link_str
                            )
                        )
                        examplesCategoryNames.add(section_link_str)
                    } else {
                        // One subcategory item is built per section and is appended after all of
                        // its subsections are walked, even if none yielded an example; its id
                        // suffix likewise comes from subcategoryItems.size at creation time.
                        val subcategory_item = SubcategorySectionItem(
                            "EXAMPLES_SUB_CATEGORY_SECTION_ITEM_" + subcategoryItems.size,
                            category,
                            section_title,
                            if (section_link is String) section_link else "",
                            showNewBubble
                        )
                        // Each subsection must have a caption and an inputs array; the caption
                        // becomes the key under which its inputs are grouped on the section's
                        // item.
                        for (i in 0 until sub_sections.length()) {
                            val sub_section = sub_sections.getJSONObject(i)
                            val title_str = sub_section.getString("caption")
                            val inputs = sub_section.getJSONArray("inputs")
                            when (section_title) {
                                "Image Input", "File Upload", "Data Input" -> {
                                    val pro_input = inputs.getJSONObject(0).getJSONObject("proInput")
                                    pro_input.getString("exampleText")
                                    pro_input.getString("fileType")
                                    pro_input.getString("fileName")
                                }
                                else -> {
                                    for (j in 0 until inputs.length()) {
                                        val examples_object = inputs.getJSONObject(j)
                                        // Inputs without a text key are skipped silently.
                                        if (examples_object.has("text")) {
                                            val example_input = examples_object.getString("text")
                                            // The per-language list in examplesByLanguage is
                                            // looked up for every input. If the current language
                                            // has no list, nothing is recorded there, and an input
                                            // already present is not added again, so that list
                                            // holds each text once across all parsed documents.
                                            val languageExamples = app.examplesByLanguage.get(
                                                WolframAlphaApplication.getLanguage2(
                                                    app,
                                                    app.languageIndex
                                                )
                                            ) as MutableList<String>?
                                            if (languageExamples != null && !languageExamples.contains(example_input)) {
                                                languageExamples.add(example_input)
                                            }
                                            // Two subsections sharing a caption merge into one
                                            // list under that key, and unlike the language list
                                            // above, repeated texts are kept here. Subsections
                                            // "Basics" with input a and "Basics" with input b
                                            // leave the item with Basics -> [a, b].
                                            if (subcategory_item.examples.containsKey(title_str)) {
                                                val example_inputs = subcategory_item.examples.get(title_str) as MutableList<String>
                                                example_inputs.add(example_input)
                                            } else {
                                                val example_inputs = ArrayList<String>()
                                                example_inputs.add(example_input)
                                                subcategory_item.examples.put(title_str, example_inputs)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        subcategoryItems.add(subcategory_item)
                    }
                }
            }
        }

        /**
         * Trims the name, then matches it exactly against a fixed set of names. Several spellings
         * share one drawable, e.g. "Words & Linguistics" and "WordsAndLinguistics", or "Sports &
         * Games" and "Sports". Any name not listed, including a differently cased one, falls
         * through to the generic mathematics drawable.
         */
        @JvmStatic
        fun getCategoryDrawable(category: String): Int {
            when (category.trim { it <= ' ' }) {
                "CommonCoreMath" -> return R.drawable.common_core_math_examples_vector_drawable
                "ShogakuSansuu" -> return R.drawable.mathematics_school_elementary_examples_ja_vector_drawable
                "ChugakuSugaku" -> return R.drawable.mathematics_school_middle_examples_ja_vector_drawable
                "KoukouSugaku" -> return R.drawable.mathematics_school_high_examples_ja_vector_drawable
                "Algebra" -> return R.drawable.algebra_mathematics_examples_vector_drawable
                "AppliedMath" -> return R.drawable.math_applied_mathematics_examples_vector_drawable
                "Calculus" -> return R.drawable.calclulus_mathematics_examples_vector_drawable
                "ComplexAnalysis" -> return R.drawable.complex_analysis_mathematics_examples_vector_drawable
                "ContinuedFractions" -> return R.drawable.continued_fractions_examples_vector_drawable
                "DiscreteMath" -> return R.drawable.discrete_math_mathematics_examples_vector_drawable
                "DifferentialEquations" -> return R.drawable.differential_equations_mathematics_examples_vector_drawable
                "ElementaryMath" -> return R.drawable.elementary_mathematics_mathematics_examples_vector_drawable
                "FamousMathProblems" -> return R.drawable.famous_math_mathematics_examples_vector_drawable
                "Geometry" -> return R.drawable.geometry_mathematics_examples_vector_drawable
                "LinearAlgebra" -> return R.drawable.linear_algebra_mathematics_examples_vector_drawable
                "LogicSetTheory" -> return R.drawable.mathlogic_mathematics_examples_vector_drawable
                "MathematicalDefinitions" -> return R.drawable.definitions_mathematics_examples_vector_drawable
                "Numbers" -> return R.drawable.numbers_mathematics_examples_vector_drawable
                "NumberTheory" -> return R.drawable.number_theory_mathematics_examples_vector_drawable
                "MathematicalFunctions" -> return R.drawable.functions_mathematics_examples_vector_drawable
                "Probability" -> return R.drawable.probability_mathematics_examples_vector_drawable
                "PlottingAndGraphics" -> return R.drawable.plotting_mathematics_examples_vector_drawable
                "Statistics" -> return R.drawable.statistics_mathematics_examples_vector_drawable
                "Trigonometry" -> return R.drawable.trignometry_mathematics_examples_vector_drawable
                "Computational Sciences" -> return R.drawable.computationalsciences_examples_vector_drawable
                "Earth Sciences" -> return R.drawable.earth_science_science_and_technology_examples_vector_drawable
                "Life Sciences" -> return R.drawable.lifescience_science_and_technology_examples_vector_drawable
                "Physics" -> return R.drawable.physics_science_and_technology_examples_vector_drawable
                "Chemistry" -> return R.drawable.chemistry_science_and_technology_examples_vector_drawable
                "Dates & Times" -> return R.drawable.datestimes_examples_vector_drawable
                "Arts & Media" -> return R.drawable.culturemedia_examples_vector_drawable
                "Organizations" -> return R.drawable.organizations_examples_vector_drawable
                "Words & Linguistics" -> return R.drawable.wordslinguistics_examples_vector_drawable
                "WordsAndLinguistics" -> return R.drawable.wordslinguistics_examples_vector_drawable
                "Units & Measures" -> return R.drawable.units_science_and_technology_examples_vector_drawable
                "Places & Geography" -> return R.drawable.placesgeography_examples_vector_drawable
                "Space & Astronomy" -> return R.drawable.astronomy_examples_vector_drawable
                "Food & Nutrition" -> return R.drawable.food_and_nutrition_society_and_culture_examples_vector_drawable
                "Sports & Games" -> return R.drawable.sports_society_and_culture_examples_vector_drawable
                "PersonalHealth" -> return R.drawable.personal_health_everyday_life_examples_vector_drawable
                "Hobbies" -> return R.drawable.hobbies_everyday_life_examples_vector_drawable
                "HouseholdScience" -> return R.drawable.household_science_everyday_life_examples_vector_drawable
                "TodaysWorld" -> return R.drawable.todays_world_everyday_life_examples_vector_drawable
                "PoliticalGeography" -> return R.drawable.political_geography_society_and_culture_examples_vector_drawable
                "Music" -> return R.drawable.music_examples_vector_drawable
                "Art & Design" -> return R.drawable.art_and_design_society_and_culture_examples_vector_drawable
                "FoodAndNutrition" -> return R.drawable.food_and_nutrition_society_and_culture_examples_vector_drawable
                "Money & Finance" -> return R.drawable.moneyfinance_examples_vector_drawable
                "InstitutionsAndOrganizations" -> return R.drawable.institutions_and_organizations_society_and_culture_examples_vector_drawable_examples_vector_drawable
                "Sports" -> return R.drawable.sports_society_and_culture_examples_vector_drawable
                "EconomicData" -> return R.drawable.economic_data_society_and_culture_examples_vector_drawable_examples_vector_drawable
                "History" -> return R.drawable.history_society_and_culture_examples_vector_drawable
                "People" -> return R.drawable.people_society_and_culture_examples_vector_drawable
                "DemographicsAndSocialStatistics" -> return R.drawable.demostats_society_and_culture_examples_vector_drawable
                "GamesAndPuzzles" -> return R.drawable.games_and_puzzles_society_and_culture_examples_vector_drawable
                "ArtAndDesign" -> return R.drawable.art_and_design_society_and_culture_examples_vector_drawable
                "ArtsAndMedia" -> return R.drawable.media_society_and_culture_examples_vector_drawable
                "PointsOfInterest" -> return R.drawable.points_interest_everyday_life_examples_vector_drawable
                "PersonalFinance" -> return R.drawable.personal_finance_everyday_life_examples_vector_drawable
                "HouseholdMath" -> return R.drawable.household_math_everyday_life_examples_vector_drawable
                "Surprises" -> return R.drawable.surprises_everyday_life_examples_vector_drawable
                "Travel" -> return R.drawable.transportation_science_and_technology_examples_vector_drawable
                "Shopping" -> return R.drawable.shopping_examples_vector_drawable
                "Entertainment" -> return R.drawable.entertainment_everday_life_examples_vector_drawable
                "DatesAndTimes" -> return R.drawable.datestimes_examples_vector_drawable
                "DatesAndAnniversaries" -> return R.drawable.datestimes_examples_vector_drawable
                "People & History" -> return R.drawable.people_society_and_culture_examples_vector_drawable
                "MoneyAndFinance" -> return R.drawable.moneyfinance_examples_vector_drawable
                "Education" -> return R.drawable.education_examples_vector_drawable
                "HealthAndMedicine" -> return R.drawable.healthmedicine_examples_vector_drawable
                "Health & Medicine" -> return R.drawable.healthmedicine_examples_vector_drawable
                "Transportation" -> return R.drawable.transportation_science_and_technology_examples_vector_drawable
                "Weather & Meteorology" -> return R.drawable.weather_science_and_technology_examples_vector_drawable
                "WeatherAndMeteorology" -> return R.drawable.weather_science_and_technology_examples_vector_drawable
                "UnitsAndMeasures" -> return R.drawable.units_science_and_technology_examples_vector_drawable
                "Materials" -> return R.drawable.materials_science_and_technology_examples_vector_drawable
                "Engineering" -> return R.drawable.engineering_science_and_technology_examples_vector_drawable
                "TechnologicalWorld" -> return R.drawable.tech_world_science_and_technology_examples_vector_drawable
                "ComputationalScience" -> return R.drawable.computationalsciences_examples_vector_drawable
                "EarthSciences" -> return R.drawable.earth_science_science_and_technology_examples_vector_drawable
                "FoodScience" -> return R.drawable.food_science_science_and_technology_examples_vector_drawable
                "LifeSciences" -> return R.drawable.lifescience_science_and_technology_examples_vector_drawable
                "PhysicalGeography" -> return R.drawable.physical_geography_science_and_technology_examples_vector_drawable
                "SpaceAndAstronomy" -> return R.drawable.space_astronomy_science_and_technology_examples_vector_drawable
                "Technological World" -> return R.drawable.tech_world_science_and_technology_examples_vector_drawable
                "RANDOM_EXAMPLE" -> return R.drawable.random_category_examples_vector_drawable
                "Web & Computer Systems" -> return R.drawable.webcomputersystems_examples_vector_drawable
                "Socioeconomic Data" -> return R.drawable.socioeconomicdata_examples_vector_drawable
            }
            // Reached for every unmatched name, so the method always returns some drawable id
            // rather than failing.
            return R.drawable.mathematics_examples_vector_drawable
        }

        /**
         * Checks a two-level cache held by the application: language code, then category name,
         * then an ExamplesCacheInfo with a save time in seconds and the server category it came
         * from. An entry counts only if its age is at most cacheTimeoutSeconds and the current
         * apiServerCategory still matches, so changing the server category makes every stored
         * entry fail this check.
         */
        @JvmStatic
        fun isCacheValid(category: String): Boolean {
            val app = ExamplesListFragment.application
            // A missing language key, a missing category or a null entry each lead to the false at
            // the end.
            if (app.examplesCache.containsKey(WolframAlphaApplication.getLanguage2(app, app.languageIndex))) {
                val cachedCategories = app.examplesCache.get(
                    WolframAlphaApplication.getLanguage2(
                        app,
                        app.languageIndex
                    )
                ) as HashMap<String, ExamplesCacheInfo>?
                if (cachedCategories != null && cachedCategories.containsKey(category) && cachedCategories[category] != null) {
                    // Current time in whole seconds as an Int, the same unit as dateInSeconds.
                    // With dateInSeconds 1000 and a timeout of 3600, a check at 4600 still passes
                    // (3600 <= 3600) and one at 4601 fails.
                    val nowSeconds = (System.currentTimeMillis() / 1000L).toInt()
                    if (nowSeconds - cachedCategories[category]!!.dateInSeconds <= app.cacheTimeoutSeconds) {
                        // Even a fresh entry is rejected when it was stored for a different server
                        // category.
                        if (app.apiServerCategory == cachedCategories[category]!!.serverCategory) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Reads a bundled asset as text for the current language, closing the reader through use.
         * Any exception, such as a missing file, is printed and turns into an empty string, so
         * callers receive "" rather than an error.
         */
        @JvmStatic
        fun readExampleAsset(filename: String): String {
            try {
                val app = ExamplesListFragment.application
                // Language codes without their own folder fall back to English.
                val language = WolframAlphaApplication.getLanguage2(app, app.languageIndex)
                // Bundled examples live in one asset folder per language.
                val folder = when (language) {
                    "en" -> "English"
                    "es" -> "Spanish"
                    "ja" -> "Japanese"
                    "ko" -> "Korean"
                    "zh-CN" -> "SimplifiedChinese"
                    else -> "English"
                }
                // For language "ja" and filename "Math.json" this opens
                // "Examples/Japanese/Math.json".
                return app.assets.open("Examples/" + folder + "/" + filename).bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }
    }
}
