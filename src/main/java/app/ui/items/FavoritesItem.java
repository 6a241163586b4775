/*
 * Presents one saved favorite query as a list row bound to a FavoritesViewHolder. bindViewHolder
 * shows the record's uploaded image or hides the image view, and writes the input text. It stores
 * the record as the row's tag for the holder's click handling and fills the assumptions panel
 * through HistoryQueryItem.populateAssumptions. Equality and hashing use only key, so the adapter
 * matches rows by key even when their records differ.
 */
package app.ui.items;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import listitems.ImageTarget;
import recycler.BaseViewHolder;

public final class FavoritesItem extends ImageTarget {
  @NonNull public final FavoritesRecord record;
  @NonNull public final String key;

  public FavoritesItem(@NonNull String key, @NonNull FavoritesRecord record) {
    super();
    // Marks each favorite as selectable, unlike the header items, which report false.
    selectable = true;
    this.key = key;
    this.record = record;
  }

  @Override public boolean equals(final Object obj) {
    if (obj instanceof FavoritesItem) {
      FavoritesItem item = (FavoritesItem) obj;
      return key.equals(item.key);
    }
    return false;
  }

  @Override public int hashCode() {
    return key.hashCode();
  }

  @Override
  public int getLayoutId() {
    return R.layout.favorites_query_view;
  }

  @Override
  public BaseViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new FavoritesViewHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(BaseViewHolder holder, final int position) {
    FavoritesViewHolder viewHolder = (FavoritesViewHolder) holder;
    FavoritesRecord item = record;

    // Sets the Extra query image if there is one.
    if (item.uploadedImageUriString != null && viewHolder != null) {
      // Only records with an uploaded image URI reach this point; other records hide the image
      // view.
      ImageView imageView = viewHolder.imageView;
      if (imageView != null) {
        imageView.setVisibility(View.VISIBLE);

        String uriString = item.uploadedImageUriString;
        // Parse or load exceptions are caught and dropped, so binding still goes on to the title
        // and assumptions.
        try {
          Uri extraImageUri = Uri.parse(uriString);
          imageView.setImageURI(extraImageUri);
        } catch (Exception ignored) {
        }
      }
    } else if (viewHolder != null && viewHolder.imageView != null) {
      // Clearing the drawable and hiding the view matters because holders are reused: a row that
      // last showed a favorite with an image would otherwise keep its picture.
      viewHolder.imageView.setImageDrawable(null);
      viewHolder.imageView.setVisibility(View.GONE);
    }

    // Sets the input.
    if (viewHolder != null) {
      TextView titleView = viewHolder.titleView;
      if (titleView != null) {
        String input = item.input;
        titleView.setText(input);

        // FavoritesViewHolder.onClick casts this tag back to FavoritesRecord, so it must be the
        // record and not the text.
        viewHolder.itemView.setTag(item);
      }
    }

    // Any assumptions the user may have chosen when they created this favorite query.
    LinearLayout assumptionsPanel = viewHolder.assumptionsPanel;
    HistoryQueryItem.populateAssumptions(assumptionsPanel, item.assumptionsLabels);
  }
}
