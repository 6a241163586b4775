/*
 * Loads a bitmap off the main thread, either from a WAImage or, when no image is given, by
 * fetching the query string through the application's HTTP client. It then hands the bitmap to the
 * callback with the target ImageView if that view still exists. The view is held weakly so a
 * pending load does not keep it alive, and the callback is called even when the bitmap is null.
 */
package app.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.io.File;
import java.lang.ref.WeakReference;

import app.image.ImageTarget;
import u6.w_2;

public final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public final String prefix = "";
    public final String query;
    public final WAImage image;
    public final ImageTarget callback;
    public final WeakReference<ImageView> viewRef;
    
    public ImageLoadTask(ImageLoadCallback callback, WAImage image, ImageView view, String parts) {
        this.query = parts;
        this.callback = (ImageTarget) callback;
        this.image = image;
        this.viewRef = new WeakReference<ImageView>(view);
    }
    
    @Override
    public final Bitmap doInBackground(Void... params) {
        File file = null;
        Bitmap bitmap = null;
        // With an image, file comes from d() and bitmap stays null, so the file decode below runs.
        // Without one, file stays null and only the stream decode can produce a bitmap.
        if (image != null) {
            WACallbackImpl callback = app.callback;
            ((WAImageImpl)image).a(callback);
            file = ((WAImageImpl)image).d();
        } else {
            Object results = app.getHttpClient().fetch(prefix, query, false, false);
            if (results instanceof w_2) {
                w_2 response = (w_2) results;
                bitmap = BitmapFactory.decodeStream(response.m.h().u());
            }
        }
        if (file != null && bitmap == null) {
            int[] intSize = (image != null) ? ((WAImageImpl)image).c() : null;
            // Decode without density scaling; scaling is applied below from the image's own size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap != null && intSize != null) {
                // Target size is the image's own size from c() times screen density, truncated to
                // int; for a size of 100 by 50 at density 2.0 the bitmap becomes 200 by 100.
                bitmap = Bitmap.createScaledBitmap(bitmap,
                    (int)((float)intSize[0] * app.getDensity()),
                    (int)((float)intSize[1] * app.getDensity()),
                    true);
            }
        }
        return bitmap;
    }
    
    @Override
    public final void onPostExecute(Bitmap result) {
        // A collected view means the result is silently dropped.
        if (viewRef.get() != null) {
            final ImageView view = viewRef.get();
            ((ImageLoadCallback) callback).onImageLoaded(result, view);
        }
    }
}
