package util

object CommonUtils {

    /** The text with its first character in upper case, for example "radius" gives "Radius". */
    @JvmStatic
    fun capitalize(text: String): String = text.replaceFirstChar { it.uppercaseChar() }
}
