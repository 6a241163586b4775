/*
 * Shows one result subpod as a RelativeLayout. bindSubpod sorts the subpod's visitables into
 * image, plain text, image map and Mathematica input fields. showSubpod then places the image with
 * createImageView, attaches long-click listeners and, unless maps are shown inline, overlays
 * image-map buttons. addImageMapButtons turns each clickable rectangle into a button positioned by
 * top-left margins, merges neighbouring regions that share a query, and adds an underline strip
 * plus optional outline bars. The view also serves as its own context-menu info.
 */
package com.fenvetra.android.alphalibrary.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import app.ui.handlers.ClickHandler

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvetra.alpha.WAImage
import com.fenvetra.alpha.WAImageMap
import com.fenvetra.alpha.WAMathematicaInput
import com.fenvetra.alpha.WAPlainText
import com.fenvetra.alpha.WASubpod
import com.fenvetra.alpha.impl.WAImageImpl
import com.fenvetra.alpha.impl.WAImageMapImpl
import com.fenvetra.alpha.impl.WASubpodImpl
import com.fenvetra.alpha.visitor.Visitable
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity

import model.ImageMapButtonTag

import java.net.URLDecoder

import listener.ConsumeClickListener
import listener.ImageLoadListener
import listener.SubpodLongClickListener
import listener.TouchHighlightListener

import uk.co.senab.photoview.PhotoView

class SubpodView : RelativeLayout, ContextMenu.ContextMenuInfo {
    /*same app as a member field*/
    @JvmField
    val app = WolframAlphaApplication.instance
    /**
     * Filled from the constructor's context outside edit mode; showSubpod fills it again from
     * context if it is still null.
     */
    var activity: WolframAlphaActivity? = null

    // contents
    var subpod: WASubpod? = null
    var image: WAImage? = null
    var imageMap: WAImageMap? = null
    var plainText: WAPlainText? = null
    var mathInput: WAMathematicaInput? = null
    /**
     * Reset to 1 on every bind, passed as the image view's id, and raised by one once an image has
     * been placed.
     */
    var viewCounter = 0
    var inputQuery: String? = null
    var subpodTitle: String? = null
    var imageView: View? = null
    /**
     * Only ever set to true here; getSubpodViewElements does not clear it on a later bind.
     */
    @JvmField
    var hasImageMap = false
    /**
     * The three lateinit fields are created only in the constructor and only outside edit mode, so
     * they are unset in a layout preview.
     */
    lateinit var imageMapButtons: ArrayList<Button>
    lateinit var imageMapViews: ArrayList<View>
    lateinit var inflater: LayoutInflater

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (!isInEditMode) {
            // The cast throws ClassCastException if the view is inflated from any context other
            // than WolframAlphaActivity.
            activity = context as WolframAlphaActivity?
            hasImageMap = false
            imageMapButtons = ArrayList()
            imageMapViews = ArrayList()
            inflater = LayoutInflater.from(getContext())
        }
    }

    companion object {
        @JvmField
        val DEFAULT_COUNTER = 0

        /** The input of an image-map rect's query, a URL-encoded query string ("input%3Dsin"); other text is the input itself. */
        @JvmStatic
        fun inputOf(query: String): String {
            // The whole string is decoded before splitting on "&". Example: "input%3Dsin%26x%3D1"
            // becomes "input=sin&x=1", and substring(6) drops the six characters of "input=" to
            // give "sin". Text without an input parameter, such as "hello", is returned decoded as
            // it stands.
            val params = URLDecoder.decode(query, "UTF-8").split("&")
            return params.firstOrNull { it.startsWith("input=") }?.substring(6) ?: params[0]
        }

        @JvmStatic
        fun createImageView(image: WAImage?, layout: RelativeLayout, id: Int): View {
            val application = WolframAlphaApplication.instance
            val context = layout.context
            var uri: Uri? = null
            var view: View? = null
            if (image != null) {
                val impl = image as WAImageImpl
                if (impl.getDimensions() != null) {
                    val params = RelativeLayout.LayoutParams(impl.getDimensions()[0], impl.getDimensions()[1])
                    if (id == 1) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    } else {
                        params.addRule(RelativeLayout.BELOW, id)
                    }
                    // The right margin is twice the subpod image view's end-padding dimension.
                    params.rightMargin = (WolframAlphaApplication.instance.resources
                        .getDimension(R.dimen.subpod_imageView_paddingEnd) * 2.0f).toInt()
                    val file = impl.getFile()
                    val hasFile = file != null
                    if (hasFile) {
                        uri = Uri.fromFile(file)
                    }
                    val hasImageFile = impl.getFile() != null
                    // Large images are shown with a subsampling view
                    val isLargeImage = hasImageFile &&
                        Math.max(impl.getDimensions()[0], impl.getDimensions()[1]) > WolframAlphaApplication.maxTextureSize / 2
                    if (hasImageFile && isLargeImage) {
                        val scaleImageView = SubsamplingScaleImageView(context)
                        if (uri != null) {
                            // The subsampling view reads its tiles from the file URI instead of
                            // decoding the whole bitmap.
                            scaleImageView.setImage(ImageSource.uri(uri.toString()))
                        }
                        view = scaleImageView
                    } else {
                        val zoomableView = PhotoView(context)
                        // When Glide is enabled, the file is loaded with no disk cache and resized
                        // to the exact dimensions, and ImageLoadListener gets the load callbacks.
                        // Otherwise the file URI is set directly.
                        if (!application.isGlideDisabled() && application.useGlide) {
                            val listener = ImageLoadListener(zoomableView)
                            Glide.with(zoomableView.context)
                                .load(impl.getFile())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .fitCenter()
                                .override(impl.getDimensions()[0], impl.getDimensions()[1])
                                .listener(listener)
                                .into(zoomableView)
                        } else if (hasFile) {
                            try {
                                zoomableView.setImageURI(uri)
                            } catch (e: Exception) {
                            }
                        }
                        view = zoomableView
                    }
                    // The id is assigned so that sibling views can position themselves relative to
                    // this one.
                    view.id = id
                    layout.addView(view, params)
                }
            }
            return view ?: SubsamplingScaleImageView(context)
        }
    }

    /**
     * Fills the content fields from the subpod's visitables. A later element of the same kind
     * overwrites an earlier one, and fields are not cleared, so values from a previous bind stay
     * when the new subpod lacks that kind. The !! throws NullPointerException when subpod is null.
     */
    private fun getSubpodViewElements() {
        viewCounter = 1
        val elements: List<Visitable> =
            (subpod as WASubpodImpl?)!!.getVisitables().toList()
        for (next in elements) {
            if (next is WAImage) {
                image = next
            } else if (next is WAPlainText) {
                plainText = next
            } else if (next is WAImageMap) {
                imageMap = next
                // Only a map with a non-zero element count enables image map buttons.
                if ((imageMap as WAImageMapImpl?)!!.getNumElements() != 0)
                    hasImageMap = true
            } else if (next is WAMathematicaInput) {
                mathInput = next
            }
        }
    }

    fun bindSubpod(
        subpod: WASubpod?,
        queryInput: String?,
        subpodTitle: String?
    ) {
        this.subpod = subpod
        this.subpodTitle = subpodTitle
        inputQuery = queryInput
        getSubpodViewElements()
    }

    /**
     * Binding runs first so that image and viewCounter are ready; the image then gets id 1 and is
     * aligned to the top. The image and the whole view get long-click listeners with modes 0 and
     * 1, and viewCounter moves to 2.
     */
    fun showSubpod(
        subpod: WASubpod?,
        queryInput: String?,
        subpodTitle: String?
    ) {
        bindSubpod(subpod, queryInput, subpodTitle)
        if (image != null) {
            imageView = createImageView(image, this, viewCounter)
            if (imageView is PhotoView) {
                (imageView as PhotoView?)!!.setZoomable(true)
            }

            if (activity == null)
                activity = context as WolframAlphaActivity?
            imageView!!.setOnLongClickListener(
                SubpodLongClickListener(activity!!, this, 0)
            )
            this.setOnLongClickListener(SubpodLongClickListener(activity!!, this, 1))
            viewCounter++
        }

        if(!ImageLoadListener.mapsInline) {
            if (hasImageMap) {
                // Called with true, so only the regions flagged in getOneClicks() get buttons
                // here.
                showSubpodWithMaps(
                    this.subpod,
                    this.inputQuery,
                    this.subpodTitle,
                    true
                )
            }
        }
    }

    /* @param initialPresent selects which image map regions get buttons: the one-click regions
     * when true, the other regions when false. */
    fun showSubpodWithMaps(
        subpod: WASubpod?,
        queryInput: String?,
        subpodTitle: String?,
        initialPresent: Boolean
    ) {
        this.subpod = subpod
        this.subpodTitle = subpodTitle
        inputQuery = queryInput
        // Rebinding resets viewCounter to 1 and refills the content fields before the buttons are
        // built.
        getSubpodViewElements()
        addImageMapButtons(initialPresent)
    }

    /**
     * Each region in getRectClickables() is read as [left, top, right, bottom]; getQueryUrls(),
     * getWebUrls(), getTitles() and getOneClicks() are indexed in parallel with it.
     */
    fun addImageMapButtons(initialPresent: Boolean) {
        // Extracts the content lazily when this is called without a prior bind.
        if (imageMap == null) {
            getSubpodViewElements()
        }
        if (imageMap != null) {
            if ((imageMap as WAImageMapImpl?)!!.getQueryUrls() != null) {
                val m = (imageMap as WAImageMapImpl?)!!.getRectClickables()

                var counter = 0
                while (counter < (imageMap as WAImageMapImpl?)!!.getQueryUrls()
                        .size
                ) {
                    // startIndex keeps the first region of a merged run; its query, web URL, title
                    // and one-click flag describe the whole button.
                    val startIndex = counter
                    // Throws if getRectClickables() is null while getQueryUrls() is not.
                    val yTop = m!![counter][1]
                    val yBottom = m[counter][3]
                    var xLeft = m[counter][0]
                    var xRight = m[counter][2]
                    // Following regions with the same non-empty query further right are merged into one button.
                    while ((counter < (imageMap as WAImageMapImpl?)!!.getQueryUrls().size
                                - 1)
                        &&
                        ((imageMap as WAImageMapImpl?)!!.getQueryUrls()[counter]
                                == (imageMap as WAImageMapImpl?)!!.getQueryUrls()[counter
                                + 1]) &&
                        ((imageMap as WAImageMapImpl?)!!.getQueryUrls()[counter]
                                != "") &&

                        (xLeft < m[counter + 1]!![0])) {
                        // Merge example: queries ["a","a","b"] with rects [0,0,10,5], [12,0,20,5]
                        // and [0,6,8,10]. Region 1 has the same query and lies right of xLeft 0,
                        // so counter becomes 1 and xRight becomes 20. "b" differs, so the button
                        // spans width 20 and height 5. Only the first region's top and bottom are
                        // used.
                        counter++
                        xRight = m[counter]!![2]
                    }
                    val xWidth = xRight - xLeft
                    val yHeight = yBottom - yTop

                    // A thin strip under the region that the button's touch listener highlights.
                    // Its ConsumeClickListener swallows taps on the strip.
                    val backgroundContainer = View(context)
                    backgroundContainer.tag = "Subpod View Image Map Buttons"
                    backgroundContainer.setBackground(context.getDrawable(R.drawable.imagemap_button_background_selector))
                    backgroundContainer.setOnClickListener(ConsumeClickListener())

                    val clickBlock =
                        inflater.inflate(R.layout.imagemap_button, this, false) as Button
                    val imageMapElementsData =
                        (imageMap as WAImageMapImpl?)!!.getOneClicks()
                    if (imageMapElementsData != null) {
                        val waQueryInput =
                            inputOf((imageMap as WAImageMapImpl?)!!.getQueryUrls()[startIndex])
                        val webUrl =
                            (imageMap as WAImageMapImpl?)!!.getWebUrls()[startIndex]
                        val title =
                            (imageMap as WAImageMapImpl?)!!.getTitles()[startIndex]
                        val buttonTag =
                            ImageMapButtonTag(waQueryInput, webUrl, title)
                        clickBlock.tag = buttonTag
                    }
                    clickBlock.setOnClickListener(
                        ClickHandler(
                            8,
                            this
                        )
                    )
                    // The tags record the first and last region indexes covered by this button, so
                    // a click handler can recover the merged range.
                    clickBlock.setTag(
                        R.integer.image_map_button_old_counter_key,
                        startIndex
                    )
                    clickBlock.setTag(
                        R.integer.image_map_button_new_counter_key,
                        counter
                    )
                    clickBlock.setOnTouchListener(TouchHighlightListener(0, backgroundContainer))
                    // Every button is collected here, including the ones the filter below does not
                    // add.
                    imageMapButtons.add(clickBlock)

                    val finalXWidth = xWidth
                    val finalYHeight = yHeight
                    var buttonParams: ViewGroup.MarginLayoutParams =
                        RelativeLayout.LayoutParams(finalXWidth, finalYHeight)
                    // With no alignment rules, the left and top margins place the button at
                    // (xLeft, yTop) from the layout's top-left corner.
                    buttonParams.setMargins(xLeft, yTop, 0, 0)
                    // Regions flagged true in getOneClicks() get buttons when initialPresent is
                    // true, the others when it is false; without that data no button is added.
                    if ((imageMapElementsData != null) && (imageMapElementsData!![startIndex] && initialPresent)) {
                        addView(clickBlock, buttonParams)
                    }
                    if ((imageMapElementsData != null) && (!(imageMapElementsData!![startIndex]) && !initialPresent)) {
                        addView(clickBlock, buttonParams)
                    }

                    // Continue buttons
                    var continueButtonParams: ViewGroup.MarginLayoutParams =
                        RelativeLayout.LayoutParams(finalXWidth, 2)
                    // The strip is 2 px tall, as wide as the button, and sits 2 px below the
                    // region's bottom edge.
                    continueButtonParams.setMargins(xLeft, yBottom + 2, 0, 4)
                    if (imageMapElementsData != null) {
                        if (((imageMapElementsData!![startIndex] && initialPresent) ||
                                    (!(imageMapElementsData!![startIndex]) && !initialPresent))
                        ) {
                            // Zooming is turned off once image map regions are laid over the image.
                            if (imageView != null && imageView is PhotoView) {
                                (imageView as PhotoView?)!!.setZoomable(false)
                            }
                            addView(backgroundContainer, continueButtonParams)
                        }
                    }
                    // Every strip is collected, whether or not it was added.
                    imageMapViews.add(backgroundContainer)

                    // The four 1 px outline bars are added whenever intermediate steps are on,
                    // whatever the one-click filter decided. Example: a region from x 0 to 20 and
                    // y 0 to 5 gets a left bar at x -1 and a right bar at x 20, each 7 px tall,
                    // and top and bottom bars 22 px wide at y -1 and y 5.
                    if (app.showIntermediateSteps) {
                        val stepByStepHighlightColor = activity!!.getColor(R.color.imagemap_button_background_color)

                        val drawable = context.getDrawable(R.drawable.step_by_step_solution_show_intermediate_single_step_background_selector)

                        val boundingLineWidth = 1
                        val boundingLineHeight = 1

                        // Left bar
                        val leftBoundingLine = ImageView(context)
                        leftBoundingLine.setBackgroundColor(stepByStepHighlightColor)

                        var boundingBoxParams: ViewGroup.MarginLayoutParams =
                            RelativeLayout.LayoutParams(boundingLineWidth, yHeight + 2)
                        boundingBoxParams.setMargins(
                            xLeft - boundingLineWidth,
                            yTop,
                            xLeft,
                            0
                        )
                        addView(leftBoundingLine, boundingBoxParams)


                        // Right bar
                        val rightBoundingLine = ImageView(context)
                        rightBoundingLine.setBackgroundColor(stepByStepHighlightColor)

                        boundingBoxParams =
                            RelativeLayout.LayoutParams(boundingLineWidth, yHeight + 2)
                        boundingBoxParams.setMargins(
                            xRight,
                            yTop,
                            boundingLineWidth,
                            0
                        )
                        addView(rightBoundingLine, boundingBoxParams)


                        // Top bar
                        val topBoundingLine = ImageView(context)
                        topBoundingLine.setBackgroundColor(stepByStepHighlightColor)

                        boundingBoxParams =
                            RelativeLayout.LayoutParams(xWidth + 2, boundingLineHeight)
                        boundingBoxParams.setMargins(
                            xLeft,
                            yTop - boundingLineHeight,
                            0,
                            0
                        )
                        addView(topBoundingLine, boundingBoxParams)


                        // Bottom bar
                        val bottomBoundingLine = ImageView(context)
                        bottomBoundingLine.setBackgroundColor(stepByStepHighlightColor)

                        boundingBoxParams =
                            RelativeLayout.LayoutParams(xWidth + 2, boundingLineHeight)
                        boundingBoxParams.setMargins(
                            xLeft,
                            yBottom,
                            0,
                            boundingLineHeight
                        )
                        addView(bottomBoundingLine, boundingBoxParams)

                        val stepByStepButton =
                            ImageView(context)
                        stepByStepButton.setImageDrawable(drawable)
                    }
                    // The counter moves past the last merged region, so each region ends up in
                    // exactly one button.
                    counter++
                }
            }
        }
    }

    /**
     * Returning the view itself lets context-menu handlers reach the bound subpod and its content.
     */
    public override fun getContextMenuInfo(): ContextMenu.ContextMenuInfo {
        return this
    }
}
