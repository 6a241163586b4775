package app.assumptions;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;

import i1.c1_2;

/**
 * Item for a favorite query record.
 */
public final class FavoritesItem extends t5.a_2 {

    @NonNull
    public final String id;
    @NonNull
    public final FavoritesRecord record;

    public FavoritesItem(@NonNull final String identifier, @NonNull final FavoritesRecord FR) {
        super();
        b = true;
        id = identifier;
        record = FR;
    }

    @Override
    public int a() {
        return R.layout.favorites_query_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void e(@NonNull final c1_2 holder,
                  final int position) {
        final FavoritesViewHolder fHolder = (FavoritesViewHolder) holder;
        // Only a record with an uploaded image URI shows the image view. A URI that fails to load
        // is skipped without stopping the bind.
        if (record.uploadedImageUriString != null && fHolder != null && fHolder.queryImageView != null) {
            fHolder.queryImageView.setVisibility(View.VISIBLE);
            try {
                fHolder.queryImageView.setImageURI(Uri.parse(record.uploadedImageUriString));
            } catch (Exception e) {
                // an image that cannot be loaded is left out
            }
        }
        if (fHolder != null && fHolder.queryTextView != null) {
            fHolder.queryTextView.setText(record.input);
            // The tag is the record that FavoritesViewHolder.onClick reads back.
            fHolder.itemView.setTag(record);
        }
        // Assumption labels are filled by the same panel method that history items use.
        HistoryItem.populateAssumptions(fHolder.assumptionsPanel, record.assumptionsLabels);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality uses id only; the record is ignored.
        if (obj instanceof FavoritesItem) {
            final FavoritesItem inItem = (FavoritesItem) obj;
            return id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public c1_2 h(@NonNull final View view,
                  @NonNull final eu.davidea.flexibleadapter.a_2 adapter) {
        return new FavoritesViewHolder(view, adapter);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
