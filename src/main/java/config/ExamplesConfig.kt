package config

import android.content.Context
import com.fenvetra.android.alpha.R

/**
 * The example groups: the main categories of the examples index, in its order.
 */
object ExamplesConfig {

    @JvmStatic
    fun getExamplesGroupList(context: Context): List<String> {
        return context.resources.getStringArray(R.array.examples_groups).toList()
    }
}
