/*
 * Binds one tile of an examples category, an icon and a label, and stores the tile's reference
 * string as the view's tag. The holder's click handler reads that tag back and passes it to the
 * activity, so the reference travels through the view and not through the item.
 */
package com.fenvetra.android.alpha.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ExamplesCategorySectionItem extends AbstractFlexibleItem<ExamplesCategorySectionItem.ExamplesCategorySectionItemViewHolder> {

    /**
     * Used for resources: the top-spacing dimension and the vector drawable for the icon.
     */
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

    private String mId;
    private int mExamplesCategorySectionItemImageResId;
    private String mExamplesCategorySectionItemLabel;
    private String mExamplesCategorySectionItemRef;

    public ExamplesCategorySectionItem(
            String id,
            int examplesCategorySectionItemImageResId,
            String examplesCategorySectionItemLabel,
            String examplesCategorySectionItemRef
    ) {
        mId  = id;
        mExamplesCategorySectionItemImageResId = examplesCategorySectionItemImageResId;
        mExamplesCategorySectionItemLabel = examplesCategorySectionItemLabel;
        mExamplesCategorySectionItemRef = examplesCategorySectionItemRef;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ExamplesCategorySectionItem) {
            ExamplesCategorySectionItem item = (ExamplesCategorySectionItem) o;
            return this.mId.equals(item.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.examples_category_section_item_view;
    }

    @Override
    public ExamplesCategorySectionItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ExamplesCategorySectionItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               ExamplesCategorySectionItemViewHolder holder,
                               int position,
                               List payloads)
    {
        // Positions 0 to 2 get the top spacing and every later position gets zero. The else branch
        // is needed because holders are recycled, and a view that once sat in the first three
        // would otherwise keep its margin.
        if (position < 3) {
            int spacing = (int) mWolframAlphaApplication.getResources().getDimension(R.dimen.frag_examples_recycler_view_paddingTopBottom);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams)holder.examplesCategorySectionItemView.getLayoutParams());
            params.topMargin = spacing;
        } else {
            ((RecyclerView.LayoutParams)holder.examplesCategorySectionItemView.getLayoutParams()).topMargin = 0;
        }

        holder.examplesCategorySectionItemImageView.setImageDrawable(mWolframAlphaApplication.getVectorDrawable(mExamplesCategorySectionItemImageResId));
        holder.examplesCategorySectionItemLabelView.setText(mExamplesCategorySectionItemLabel);
        // The reference is kept as the view's tag so the holder's onClick can recover it from the
        // clicked view.
        holder.examplesCategorySectionItemView.setTag(mExamplesCategorySectionItemRef);
    }

    class ExamplesCategorySectionItemViewHolder extends FlexibleViewHolder {

        private WolframAlphaActivity mWolframAlphaActivity;

        View examplesCategorySectionItemView;
        ImageView examplesCategorySectionItemImageView;
        TextView examplesCategorySectionItemLabelView;

        ExamplesCategorySectionItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            // The cast requires the view to be inflated in a WolframAlphaActivity; any other
            // context throws ClassCastException when the holder is created.
            mWolframAlphaActivity = (WolframAlphaActivity)view.getContext();
            examplesCategorySectionItemView = view;

            examplesCategorySectionItemImageView =
                    (ImageView)view.findViewById(R.id.examples_category_section_item_image);

            examplesCategorySectionItemLabelView =
                    (TextView)view.findViewById(R.id.examples_category_section_item_label);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            String tag = (String)v.getTag();
            // The tag set in bindViewHolder goes to the activity with false as the second
            // argument.
            mWolframAlphaActivity.examplesCommonSectionItemClickHandler(tag, false);
        }
    }
}
