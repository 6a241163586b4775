package model

import java.net.URLDecoder

/**
 * Plain class, not a data class, so equality compares references.
 */
class ImageMapButtonTag(
    var waQueryInput: String,
    var webUrl: String,
    var title: String
) {
    companion object {
        /** The input of an image-map rect's query, a URL-encoded query string ("input%3Dsin"); other text is the input itself. */
        @JvmStatic
        fun inputOf(query: String): String {
            val params = URLDecoder.decode(query, "UTF-8").split("&")
            return params.firstOrNull { it.startsWith("input=") }?.substring(6) ?: params[0]
        }
    }
}
