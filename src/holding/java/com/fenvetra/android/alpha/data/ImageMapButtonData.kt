package com.fenvetra.android.alpha.data

/**
 * Plain class, not a data class, so equality compares references.
 */
class ImageMapButtonData(
    var waQueryInput: String,
    var webUrl: String,
    var title: String
)
