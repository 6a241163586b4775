package app.assumptions

import android.view.View
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import eu.davidea.flexibleadapter.FlexibleAdapter
import i1.c1_2
import t5.a_2

class ExamplesCategoryItem(
    val itemId: String,
    private val headerText: String,
    private val imageResId: Int,
    title: String,
    private val tag: String
) : a_2<c1_2?>() {

    private val title: String
    val app: WolframAlphaApplication

    init {
        this.app = WolframAlphaApplication.instance
        // The title is cut at the last "·". For example, "Physics · Science" becomes "Physics ",
        // keeping the trailing space. Titles without "·" are used whole.
        this.title = if (title.contains("·")) title.substring(0, title.lastIndexOf("·")) else title
    }

    override fun a(): Int {
        return R.layout.examples_category_section_item_1_view
    }

    override fun e(holder: c1_2?, index: Int) {
        // The holder must be a non-null ExampleSectionItemViewHolder, or this throws.
        val viewHolder = holder as ExampleSectionItemViewHolder?
        viewHolder!!.itemView.let { itemView ->
            viewHolder.image.setImageDrawable(app.getDrawable(imageResId))
            viewHolder.image.let { examplesCategoryImage ->
                val context = examplesCategoryImage.context
                // The trim drops every char up to ' ', control chars included. Names not listed
                // fall back to the default selector.
                val backgroundDrawable = when(headerText.trim { it <= ' ' }) {
                    "Math.html" -> R.drawable.examples_mathematics_category_section_item_image_background_selector
                    "EverydayLife.html" -> R.drawable.examples_everyday_life_category_section_item_image_background_selector
                    "SocietyAndCulture.html" -> R.drawable.examples_society_and_culture_category_section_item_image_background_selector
                    "ScienceAndTechnology.html" -> R.drawable.examples_science_and_technology_category_section_item_image_background_selector
                    "RANDOM_EXAMPLE" -> R.drawable.examples_random_category_section_item_image_background_selector
                    else -> R.drawable.examples_category_section_item_image_background_selector
                }
                val backgroundSelector = context.getDrawable(backgroundDrawable)
                examplesCategoryImage.background = backgroundSelector
            }
            viewHolder.label.text = title
            itemView.tag = tag
            // The untrimmed headerText is stored here, not the trimmed form used for matching
            // above.
            itemView.setTag(R.integer.clicked_examples_category_key, headerText)
        }
    }

    override fun h(view: View, adapter: FlexibleAdapter<*>): c1_2 {
        return ExampleSectionItemViewHolder(view, adapter)
    }

    /**
     * Equality uses only itemId, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ExamplesCategoryItem) {
            val inItem = other as ExamplesCategoryItem?
            return this.itemId == inItem!!.itemId
        }
        return false
    }

    override fun hashCode(): Int {
        return itemId.hashCode()
    }
}
