/*
 * Loads a bitmap on an AsyncTask worker thread and passes it, with its target ImageView, to a
 * BitmapCallback on the main thread. With a WAImage, the image is acquired through the app's
 * callback and decoded from its local file. Without one, the query service requests url and the
 * response body is decoded as a stream. The ImageView is held weakly, and the callback is skipped
 * once the view has been collected.
 */
package app.query;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Response;

public final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	public final WolframAlphaApplication app = WolframAlphaApplication.instance;
	
	public final BitmapCallback callback ;
	public final String url = "";
	public final String errorMessage ;
	/**
	 * Weak so a pending load does not keep a discarded view alive; onPostExecute checks it before
	 * calling back.
	 */
	public final WeakReference viewRef ;
	
	public final WAImage image ;

	public ImageLoadTask(BitmapCallback cb, WAImage image, ImageView imageView, String errorMessage) {
		this.errorMessage = errorMessage;
		this.callback = cb;
		this.image = image;
		this.viewRef = new WeakReference(imageView);
	}

	@Override
	public final Bitmap doInBackground(Void... voidArr) {
		Bitmap decodeStream = null;
		File file = null;

		if (image != null) {
			WAImageImpl imageImpl = (WAImageImpl) image;
			imageImpl.acquireImage(this.app.callback);

			file = imageImpl.getFile();
		} else {
			Object response = this.app.getQueryService().request(this.url, this.errorMessage, false, false);
			if (response instanceof Response) {
				try {
					// The response is closed in finally even if decoding throws; a non-Response
					// result leaves decodeStream null, so the task returns null.
					decodeStream = BitmapFactory.decodeStream(((Response) response).body().byteStream());
				} finally {
					((Response) response).close();
				}
			}
		}
		if ((file != null) && (decodeStream == null)) {
			int[] dimensions = null;
			if (image != null)
				dimensions = ((WAImageImpl) image).getDimensions();
			// Decode without density scaling, then scale to the image's reported size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bitmap != null && dimensions != null) {
				// Target size is density times the reported size: density 2.0 and dimensions
				// 120x40 give a filtered 240x80 bitmap; without dimensions the unscaled decode is
				// returned.
				return Bitmap.createScaledBitmap(bitmap, (int) (this.app.getDensity() * dimensions[0]),
						(int) (this.app.getDensity() * dimensions[1]), true);
			}
			return bitmap;
		}

		return decodeStream;
	}

	@Override
	public final void onPostExecute(Bitmap bitmap) {
		if (viewRef.get() != null) {
			ImageView imageView =  (ImageView) this.viewRef.get();
			this.callback.onBitmapLoaded(bitmap, imageView);
		}
	}

}
