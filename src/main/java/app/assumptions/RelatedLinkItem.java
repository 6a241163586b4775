/*
 * Shows one WARelatedLink as a card with title, source and optional excerpt. Method h makes a
 * RelatedLinkViewHolder. Method e fills it and tags the row with the link, which the holder's
 * click handler reads back to open the URL. equals and hashCode use only id.
 */
package app.assumptions;

import android.view.View;

import androidx.annotation.NonNull;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alpha.R;

import i1.c1_2;

/**
 * Represents a related link to be included with the result.
 */
public final class RelatedLinkItem extends t5.a_2 {

    @NonNull
    public final String id;
    @NonNull
    public final WARelatedLink link;

    public RelatedLinkItem(@NonNull final String identifier, @NonNull final WARelatedLink related) {
        super();
        b = true;
        id = identifier;
        link = related;
    }

    @Override
    public int a() {
        return R.layout.relatedlinks_view;
    }

    @Override
    public void e(@NonNull final c1_2 holder,
                  final int position) {
        final RelatedLinkViewHolder rHolder = (RelatedLinkViewHolder) holder;
        // RelatedLinkViewHolder.onClick reads this tag to find the URL and title.
        rHolder.itemView.setTag(link);
        // The link must be a WARelatedLinkImpl; any other WARelatedLink throws ClassCastException
        // here.
        final WARelatedLinkImpl linkImpl = (WARelatedLinkImpl) link;
        rHolder.titleView.setText(linkImpl.getTitle());
        // The source is wrapped in parentheses; for example, a source of "Atlas" shows as
        // "(Atlas)".
        rHolder.sourceView.setText("(" + linkImpl.getSource() + ")");

        // Visibility is set in both branches because a reused holder may carry the state of an
        // earlier link.
        if (linkImpl.getExcerpt() != null) {
            rHolder.excerptView.setText(linkImpl.getExcerpt());
            rHolder.excerptView.setVisibility(View.VISIBLE);
        } else {
            rHolder.excerptView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof RelatedLinkItem) {
            final RelatedLinkItem inItem = (RelatedLinkItem) obj;
            return id.equals(inItem.id);
        } else {
            return false;
        }
    }

    @Override
    public c1_2 h(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.a_2 adapter) {
        return new RelatedLinkViewHolder(view, adapter);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }


}
