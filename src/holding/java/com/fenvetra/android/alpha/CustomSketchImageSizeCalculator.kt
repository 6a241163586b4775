/*
 * Supplies Sketch's decoder with an ImageSizeCalculator whose inSampleSize override yields the
 * same value as the library's default calculation.
 */
package com.fenvetra.android.alpha

import me.panpf.sketch.decode.ImageSizeCalculator

class CustomSketchImageSizeCalculator : ImageSizeCalculator() {
    override fun calculateInSampleSize(
        outWidth: Int,
        outHeight: Int,
        targetWidth: Int,
        targetHeight: Int,
        smallerThumbnails: Boolean
    ): Int {
        // All five arguments pass through unchanged, including smallerThumbnails.
        var sampleSize = super.calculateInSampleSize(
            outWidth,
            outHeight,
            targetWidth,
            targetHeight,
            smallerThumbnails
        )

        return sampleSize
    }
}
