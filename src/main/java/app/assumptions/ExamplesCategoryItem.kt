/*
 * Shows one examples category in a FlexibleAdapter list. The constructor shortens the title.
 * Binding sets the image, a background selector picked from headerText, the label and two view
 * tags on an ExampleSectionItemViewHolder. Equality and hashing use only itemId, so two items with
 * the same id count as the same entry.
 */
package app.assumptions

import android.view.View
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

class ExamplesCategoryItem(
    val itemId: String,
    private val headerText: String,
    private val imageResId: Int,
    title: String,
    private val tag: String
) : AbstractFlexibleItem<RecyclerView.ViewHolder>() {

    private val title: String
    val app: WolframAlphaApplication

    init {
        this.app = WolframAlphaApplication.instance
        // Cuts from the last "·" onward; e.g. "Math · 12" becomes "Math " with its trailing space
        // kept, since nothing trims it.
        this.title = if (title.contains("·")) title.substring(0, title.lastIndexOf("·")) else title
    }

    override fun getLayoutRes(): Int {
        return R.layout.examples_category_section_item_1_view
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: RecyclerView.ViewHolder?, index: Int, payloads: MutableList<Any>) {
        // A null holder fails at the !! below.
        val viewHolder = holder as ExampleSectionItemViewHolder?
        viewHolder!!.itemView.let { itemView ->
            viewHolder.image.setImageDrawable(app.getDrawable(imageResId))
            viewHolder.image.let { examplesCategoryImage ->
                val context = examplesCategoryImage.context
                // Trimming every char up to ' ' drops spaces and control characters before the
                // match; any unknown name gets the default selector.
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
            // The plain tag holds tag, while the keyed tag keeps the untrimmed headerText.
            itemView.setTag(R.integer.clicked_examples_category_key, headerText)
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): RecyclerView.ViewHolder {
        return ExampleSectionItemViewHolder(view, adapter)
    }

    /**
     * Matches hashCode, which also uses only itemId.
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
