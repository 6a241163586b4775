package app.async;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback interface for image loading task.
 */
public interface ImageLoadCallback {
    /**
     * Receives the decoded bitmap, which may be null, and the view it was requested for.
     */
    public void onImageLoaded(Bitmap bitmap, ImageView imageView);
}
