/*
 * Shows a units image in a list card by starting an image load on each bind. bindViewHolder hands
 * this item, the units' WAImage, the holder's unitsImage view and an error string to an
 * ImageLoadTask. onImageLoaded sets the bitmap on the target when a load reports back. The key is
 * a fixed constant, so any two InfoUnitsItem instances are equal and hash alike.
 */
package app.ui.items;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.async.ImageLoadCallback;
import app.async.ImageLoadTask;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAUnitsImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import listitems.ImageTarget;
import recycler.BaseViewHolder;

public final class InfoUnitsItem extends ImageTarget implements ImageLoadCallback {
  public final WAUnits units;
  @NonNull public final WolframAlphaApplication app = WolframAlphaApplication.instance;
  /**
   * Identical for every instance, so equals below is true for any pair of these items.
   */
  @NonNull public final String key = "INFO_UNITS_ITEM_";

  public InfoUnitsItem(@NonNull WAUnits units) {
    this.units = units;
  }

  @Override public boolean equals(final Object obj) {
    if (obj instanceof InfoUnitsItem) {
      InfoUnitsItem item = (InfoUnitsItem) obj;
      return key.equals(item.key);
    }
    return false;
  }

  @Override public int hashCode() {
    return key.hashCode();
  }

  @Override
  public int getLayoutId() {
    return R.layout.info_units_item_view;
  }

  @Override
  public BaseViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new CommonCardHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(BaseViewHolder holder, final int position) {
    CommonCardHolder viewHolder = (CommonCardHolder) holder;

    // The error message is resolved against the activity that hosts the row.
    WolframAlphaActivity activity = (WolframAlphaActivity) viewHolder.itemView.getContext();
    WAImage image = ((WAUnitsImpl) units).getImage();
    ImageLoadTask task = new ImageLoadTask(this, image,
        viewHolder.unitsImage,
        app.getStringRes(activity, R.string.issue_communicating_with_wolfram_alpha_server));

    // A new task starts on every bind, including rebinds of a recycled holder.
    task.execute();
  }

  @Override
  @MainThread
  public void onImageLoaded(@Nullable Bitmap bitmap, @Nullable ImageView target) {
    // A null bitmap or target leaves the view's current image unchanged.
    if (target != null && bitmap != null) {
      target.setImageBitmap(bitmap);
    }
  }
}
