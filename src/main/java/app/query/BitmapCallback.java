/*
 * Callback that receives a decoded bitmap together with its target image view.
 */
package app.query;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap, ImageView imageView);

}
