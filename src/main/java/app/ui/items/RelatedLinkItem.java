/*
 * Turns one related link into a selectable card row in a FlexibleAdapter. bindViewHolder fills the
 * title, source and optional excerpt from the WARelatedLinkImpl. It also stores the link as the
 * row tag, which RelatedLinkViewHolder.onClick reads to open the link. Rows are matched by key
 * only.
 */
package app.ui.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public final class RelatedLinkItem extends AbstractFlexibleItem<RelatedLinkViewHolder> {
  @NonNull public final String key;
  @NonNull public final WARelatedLink link;

  public RelatedLinkItem(@NonNull String key, @NonNull WARelatedLink link) {
    super();
    // Set in the constructor, so the row is selectable from the moment it reaches the adapter.
    setSelectable(true);
    this.key = key;
    this.link = link;
  }

  @Override public boolean equals(final Object obj) {
    if (obj instanceof RelatedLinkItem) {
      RelatedLinkItem item = (RelatedLinkItem) obj;
      return key.equals(item.key);
    }
    return false;
  }

  @Override public int hashCode() {
    return key.hashCode();
  }

  @Override
  public int getLayoutRes() {
    return R.layout.relatedlinks_view;
  }

  @Override
  public RelatedLinkViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
    return new RelatedLinkViewHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RelatedLinkViewHolder holder, final int position, List<Object> payloads) {
    RelatedLinkViewHolder viewHolder = (RelatedLinkViewHolder) holder;

    View view = viewHolder.itemView;
    AppCompatTextView excerptView = viewHolder.excerptView;

    // Carries the link to RelatedLinkViewHolder.onClick.
    view.setTag(link);
    WARelatedLinkImpl linkImpl = (WARelatedLinkImpl) link;
    viewHolder.titleView.setText(linkImpl.getTitle());
    // A source "news" is shown as "(news)".
    viewHolder.sourceView.setText("(" + linkImpl.getSource() + ")");

    // set excerpt only for items with excerpt
    if (linkImpl.getExcerpt() != null) {
      excerptView.setText(linkImpl.getExcerpt());
      excerptView.setVisibility(View.VISIBLE);
    } else {
      excerptView.setVisibility(View.GONE);
    }
  }
}
