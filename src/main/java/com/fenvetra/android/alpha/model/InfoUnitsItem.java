/*
 * Renders a list row that shows the single image of a units object, loaded through SubpodView's
 * Glide helper on each bind. Equality and hashing use only the id. The class also acts as the
 * image-decode callback, which hides a progress bar found among the image view's siblings and then
 * sets the bitmap if one arrived.
 */
package com.fenvetra.android.alpha.model;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvetra.alpha.WAUnits;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.asynctask.FetchAndDecodeImageTask;
import com.fenvetra.android.alpha.view.SubpodView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class InfoUnitsItem extends AbstractFlexibleItem<InfoUnitsItem.InfoItemViewHolder> implements FetchAndDecodeImageTask.FetchAndDecodeImageInterface {

    /**
     * Caches the root view and the units image view so each bind only starts the image load.
     */
    class InfoItemViewHolder extends FlexibleViewHolder {

        View infoView;
        ImageView unitsImageView;

        InfoItemViewHolder(View infoView, FlexibleAdapter adapter) {
            super(infoView, adapter);

            this.infoView = infoView;
            unitsImageView = infoView.findViewById(R.id.units_image);

        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

    }

    private String mId;
    /**
     * Must be non-null when the row is bound, since bindViewHolder reads its image directly.
     */
    private WAUnits mWAUnits;
    private LayoutInflater mLayoutInflater;
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

    public InfoUnitsItem(String id, WAUnits waUnits) {
        mId = id;
        mWAUnits = waUnits;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof InfoUnitsItem) {
            InfoUnitsItem inItem = (InfoUnitsItem) inObject;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public InfoItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new InfoItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, InfoItemViewHolder viewHolder, int position, List list) {

        WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity) viewHolder.infoView.getContext();
        // Called on every bind, so a recycled holder starts loading this item's image into the
        // same ImageView.
        SubpodView.useGlideToDownloadImages(mWAUnits.getImage(), viewHolder.unitsImageView);
    }

    /**
     * Needs the image's parent to contain a view with this progress bar id; if the lookup returns
     * null, setVisibility throws NullPointerException. A null bitmap only hides the spinner.
     */
    @Override
    public void onFetchAndDecodeImagePostExecute(Bitmap bitmap, ImageView imageView) {
        if (imageView != null) {
            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            ProgressBar progressBar = viewGroup.findViewById(R.id.info_type_1_item_view_progressbar);
            progressBar.setVisibility(View.GONE);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public int getLayoutRes() {
        // The adapter inflates this layout for the row and passes the result to createViewHolder.
        return R.layout.info_units_item_view;
    }
}
