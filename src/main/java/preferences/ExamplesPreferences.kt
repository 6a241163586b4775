package preferences

/**
 * The example groups the examples screen was set up with when ExamplesListFragment was first used.
 */
object ExamplesPreferences {

    var groups: Array<String> = emptyArray()

    @JvmStatic
    fun of(groups: Array<String>) {
        this.groups = groups
    }
}
