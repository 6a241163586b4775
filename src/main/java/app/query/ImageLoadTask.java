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

import app.images.ImageViewBinder;
import w6.w_2;

/**
 * Decodes a bitmap off the main thread, either from a pod image's file or from a direct URL
 * request, and passes it on if the view still exists.
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	public final WolframAlphaApplication app = WolframAlphaApplication.instance;
	
	public final ImageViewBinder callback ;
	public final String query = "";
	public final String url ;
	/**
	 * Weak so that a pending load does not keep a detached view alive.
	 */
	public final WeakReference viewRef ;
	
	public final WAImage image ;

	public ImageLoadTask(BitmapCallback cb, WAImage image, ImageView imageView, String imageUrl) {
		this.url = imageUrl;
		// The callback must be an ImageViewBinder, or this cast throws.
		this.callback = (ImageViewBinder) cb;
		this.image = image;
		this.viewRef = new WeakReference((Object)imageView);
	}

	@Override
	public final Bitmap doInBackground(Void... voidArr) {
		Bitmap decodeStream = null;
		File file = null;

		if (image != null) {
			WAImageImpl r2;
			r2 = (WAImageImpl) image;
			r2.a(this.app.waCallback);

			file = r2.d();
		} else {
			Object response = this.app.getConnection().request(this.query, this.url, false, false);
			if (response instanceof w_2) {
				decodeStream = BitmapFactory.decodeStream(((w_2) response).m.h().t());
			}
		}
		// Only the pod image path sets a file, so a URL result is returned unchanged below.
		if ((file != null) && (decodeStream == null)) {
			int[] iArr = null;
			if (image != null)
				iArr = ((WAImageImpl) image).c();
			// Decode without density scaling, then scale to the image's reported size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bitmap != null && iArr != null) {
				// Truncating casts, e.g. scale 1.5 turns 201 by 100 into 301 by 150.
				return Bitmap.createScaledBitmap(bitmap, (int) (this.app.getImageScale() * (float) iArr[0]),
						(int) (this.app.getImageScale() * (float) iArr[1]), true);
			}
			return bitmap;
		}

		return decodeStream;
	}

	@Override
	public final void onPostExecute(Bitmap bitmapArr) {
		// The view may be collected while decoding; the bitmap is then dropped.
		if (viewRef.get() != null) {
			ImageView imageView =  (ImageView) this.viewRef.get();
			((BitmapCallback) this.callback).onBitmapLoaded(bitmapArr, imageView);
		}
	}

}
