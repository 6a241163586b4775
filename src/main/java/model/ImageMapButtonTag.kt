/*
 * Holds the query input, web link and title of one image map button.
 */
package model

class ImageMapButtonTag(
    var waQueryInput: String,
    var webUrl: String,
    var title: String
)
