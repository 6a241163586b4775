/*
 * Shows the units image of a result. Each bind starts an ImageLoadTask with this item as the
 * callback, and the bitmap comes back through onBitmapLoaded together with the target image view.
 * equals and hashCode use a fixed itemId, so any two UnitsItem instances count as the same item,
 * whatever their units.
 */
package app.assumptions;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAUnitsImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import app.query.BitmapCallback;
import app.query.ImageLoadTask;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * Item showing the units image of a result.
 */
public final class UnitsItem extends AbstractFlexibleItem<UnitsViewHolder> implements BitmapCallback {

    /**
     * Every instance has the same value, so equality never depends on units.
     */
    @NonNull
    public final String itemId = "INFO_UNITS_ITEM_";
    @NonNull
    public final WAUnits units;

    /**
     * Read once when the object is created; bindViewHolder uses it to fetch the error message
     * text.
     */
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;

    public UnitsItem(@NonNull final WAUnits units) {
        super();
        this.units = units;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.info_units_item_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, @NonNull final UnitsViewHolder holder,
                  final int position, List<Object> payloads) {
        final UnitsViewHolder unitsHolder = (UnitsViewHolder) holder;
        // The row's context must be a WolframAlphaActivity, or this cast throws
        // ClassCastException.
        final WolframAlphaActivity context = (WolframAlphaActivity) unitsHolder.itemView.getContext();

        // The units object must be a WAUnitsImpl; any other WAUnits throws ClassCastException.
        final WAImage unitsImage = ((WAUnitsImpl) units).getImage();
        // Each bind starts a new task. The task is given the holder's image view and a message
        // string for the case where it cannot reach the server.
        new ImageLoadTask(this,
                unitsImage,
                unitsHolder.unitsImage,
                application.getStringRes(context, R.string.issue_communicating_with_wolfram_alpha_server)
        ).execute();
    }

    @Override
    public void onBitmapLoaded(@Nullable final Bitmap bitmap, @Nullable final ImageView imageView) {
        // A null bitmap or view leaves the image view unchanged.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof UnitsItem) {
            final UnitsItem inItem = (UnitsItem) obj;
            // Always true for two UnitsItem objects, since both hold the same constant.
            return itemId.equals(inItem.itemId);
        }
        return false;
    }

    @Override
    public UnitsViewHolder createViewHolder(@NonNull final View view, @NonNull final FlexibleAdapter<IFlexible> adapter) {
        return new UnitsViewHolder(view, adapter);
    }


    @Override
    public int hashCode() {
        return itemId.hashCode();
    }


}
