/*
 * Shows one favorites record as a selectable recycler row with its input text and one label per
 * assumption, reusing HistoryQuerySectionItem.populateAssumptionsLabels for the labels. Binding
 * tags the row with its record; a tap reads the record back and passes it to
 * favoritesQueryClickHandler, while a long tap toggles the row's selection and shows the delete
 * menu item. Equality and hashing use the id alone.
 */
package com.fenvetra.android.alpha.model;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Query item in Favorites Fragment's Master-Detail recycler view.
 */
public class FavoritesQueryItem extends AbstractFlexibleItem<FavoritesQueryItem.FavoritesQueryItemViewHolder> {

    private String mId;
    private FavoritesRecord mFavoritesRecord;

    public FavoritesQueryItem(String id, FavoritesRecord favoritesRecord) {
        // Marks the item selectable for the adapter's selection mode, which onLongClick drives.
        setSelectable(true);
        mId = id;
        mFavoritesRecord = favoritesRecord;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FavoritesQueryItem) {
            FavoritesQueryItem otherFavoritesQueryItem = (FavoritesQueryItem) obj;
            return mId.equals(otherFavoritesQueryItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public FavoritesQueryItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FavoritesQueryItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FavoritesQueryItemViewHolder holder, int position, List payloads) {

        holder.favoritesQueryTextView.setText(mFavoritesRecord.input);
        // onClick reads the record back from this tag, so the tapped row always acts on the record
        // it last displayed.
        holder.favoritesQueryItemView.setTag(mFavoritesRecord);
        HistoryQuerySectionItem.populateAssumptionsLabels(
                holder.favoritesQueryAssumptionsPanel, mFavoritesRecord.assumptionsLabels);
    }

    class FavoritesQueryItemViewHolder extends FlexibleViewHolder {

        View favoritesQueryItemView;
        TextView favoritesQueryTextView;
        LinearLayout favoritesQueryAssumptionsPanel;
        private WolframAlphaActivity mWolframAlphaActivity;

        FavoritesQueryItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Captured once when the holder is built and used by onLongClick; onClick instead
            // casts the tapped view's context.
            mWolframAlphaActivity = (WolframAlphaActivity) view.getContext();
            this.favoritesQueryItemView = view;
            favoritesQueryTextView = view.findViewById(R.id.favorites_query_text);
            favoritesQueryAssumptionsPanel = view.findViewById(R.id.favorites_query_assumptions_panel);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            FavoritesRecord favoritesRecord = (FavoritesRecord) v.getTag();
            WolframAlphaActivity activity = (WolframAlphaActivity) v.getContext();
            activity.favoritesQueryClickHandler(favoritesRecord);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true below marks the long press as handled, so Android fires no ordinary
            // click after it.
            super.onLongClick(v);
            // Long click selects this row and shows the delete menu item
            mAdapter.toggleSelection(getAdapterPosition());
            // Brings the row's activated look in line with the selection state just toggled in the
            // adapter.
            toggleActivation();
            mWolframAlphaActivity.setVisibilityOfDeleteMenuItemInFavoritesFragment(true);
            return true;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.favorites_query_view;
    }
}
