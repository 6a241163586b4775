/*
 * Holds a locked Glide request option that decodes a resource as a GifDrawable, and the private
 * constructor keeps the class from being instantiated.
 */
package com.fenvetra.android.alpha.glide;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

public class WolframAlphaAppGlideExtension {

    private static final RequestOptions DECODE_TYPE_GIF = RequestOptions.decodeTypeOf(GifDrawable.class).lock();

    private WolframAlphaAppGlideExtension() {
        // utils class
    }
}
