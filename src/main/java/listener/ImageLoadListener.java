package listener;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener for a subpod image view (SubpodView.createImageView). The tree holds no copy of
 * the original: this one only lets Glide go on, so Glide sets the image into the view itself, or
 * leaves the view empty when the load fails.
 */
public final class ImageLoadListener implements RequestListener<Drawable> {
    /**
     * When set, SubpodView.showSubpod adds no image map buttons. Nothing in the tree sets it.
     */
    public static boolean mapsInline = false;

    public final View view;

    public ImageLoadListener(View view) {
        this.view = view;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
