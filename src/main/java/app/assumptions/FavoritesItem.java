/*
 * Shows one saved favorite query: its text, an optional uploaded image and its assumption labels.
 * createViewHolder makes a FavoritesViewHolder. bindViewHolder fills that holder and stores the
 * record as the row's tag, which FavoritesViewHolder.onClick reads back to run the favorite.
 * equals and hashCode use only id.
 */
package app.assumptions;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

/**
 * Item for a favorite query record.
 */
public final class FavoritesItem extends AbstractFlexibleItem<FavoritesViewHolder> {

    @NonNull
    public final String id;
    @NonNull
    public final FavoritesRecord record;

    public FavoritesItem(@NonNull final String identifier, @NonNull final FavoritesRecord FR) {
        super();
        // Marked selectable so the adapter's selection can include it;
        // FavoritesViewHolder.onLongClick toggles that selection.
        setSelectable(true);
        id = identifier;
        record = FR;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.favorites_query_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, @NonNull final FavoritesViewHolder holder,
                  final int position, List payloads) {
        final FavoritesViewHolder fHolder = (FavoritesViewHolder) holder;
        // The image is shown only when the record has an uploaded image URI string.
        if (record.uploadedImageUriString != null && fHolder != null && fHolder.queryImageView != null) {
            fHolder.queryImageView.setVisibility(View.VISIBLE);
            // Any exception while parsing or loading is swallowed, so a bad URI does not stop the
            // text and labels from being bound.
            try {
                fHolder.queryImageView.setImageURI(Uri.parse(record.uploadedImageUriString));
            } catch (Exception e) {
                // an image that cannot be loaded is left out
            }
        } else if (fHolder != null && fHolder.queryImageView != null) {
            // Clears the drawable because a reused holder may still show a previous row's image.
            fHolder.queryImageView.setImageDrawable(null);
            fHolder.queryImageView.setVisibility(View.GONE);
        }
        if (fHolder != null && fHolder.queryTextView != null) {
            fHolder.queryTextView.setText(record.input);
            // The record stored here is what FavoritesViewHolder.onClick casts the tag back to.
            fHolder.itemView.setTag(record);
        }
        // Rebuilds the assumption labels in the holder's panel from the record's label list.
        HistoryItem.populateAssumptions(fHolder.assumptionsPanel, record.assumptionsLabels);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof FavoritesItem) {
            final FavoritesItem inItem = (FavoritesItem) obj;
            return id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public FavoritesViewHolder createViewHolder(@NonNull final View view,
                  @NonNull final FlexibleAdapter adapter) {
        return new FavoritesViewHolder(view, adapter);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
