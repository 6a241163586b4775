package com.fenvetra.android.alpha.model;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * {@link AboutSection2Item} defines a holder {@link AboutSection2ItemViewHolder}
 * , an ID and a layout resource file.
 * <p>
 *
 *
 * FlexibleAdapter users can create their own items by extending {@link AbstractFlexibleItem}
 * ({@link eu.davidea.flexibleadapter.items.IFlexibleItem}) abstract class and implement the
 * required methods.
 *
 */
public class AboutSection2Item extends AbstractFlexibleItem<AboutSection2Item.AboutSection2ItemViewHolder> implements ISectionable<AboutSection2Item.AboutSection2ItemViewHolder, AboutHeaderItem>
{

    /**
     * Equality and hash use only mId. Two items with the same id but different texts or headers
     * compare equal. A null id throws NullPointerException.
     */
    private String mId;
    /**
     * The constructor only sets the initial header; the adapter may replace it later through
     * setHeader.
     */
    private AboutHeaderItem mAboutHeaderItem;
    private String mAboutSection2ItemText1;
    private String mAboutSection2ItemText2;



    public AboutSection2Item(String id, AboutHeaderItem aboutHeaderItem, String aboutSection2ItemText1, String aboutSection2ItemText2) {
        mId = id;
        mAboutHeaderItem = aboutHeaderItem;

        mAboutSection2ItemText1 = aboutSection2ItemText1;
        mAboutSection2ItemText2 = aboutSection2ItemText2;
    }



    // Each AboutSection2Item belongs to a section headed by an AboutHeaderItem, so we
    // override the header getter and setter.

    @Override
    public AboutHeaderItem getHeader()
    {
        return mAboutHeaderItem;
    }

    @Override
    public void setHeader(AboutHeaderItem header)
    {
        mAboutHeaderItem = header;
    }



    @Override
    public boolean equals(Object o) {
        if (o instanceof AboutSection2Item) {
            AboutSection2Item inItem = (AboutSection2Item) o;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }


    @Override
    public AboutSection2ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AboutSection2ItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AboutSection2ItemViewHolder holder, int position, List list) {

        // Both texts are set on every bind because holders are recycled between items.
        holder.aboutSection2ItemTextView1.setText(mAboutSection2ItemText1);

        holder.aboutSection2ItemTextView2.setText(mAboutSection2ItemText2);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.about_section_2_item_view;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     * Also, each item may handle clicks on the current view, for this reason
     * the implementations of FlexibleViewHolder in your FlexibleAdapter class
     * may contain some logic.
     */
    class AboutSection2ItemViewHolder extends FlexibleViewHolder {


        View aboutSection2ItemView;
        TextView aboutSection2ItemTextView1;
        TextView aboutSection2ItemTextView2;


        AboutSection2ItemViewHolder(View aboutSection2ItemView, FlexibleAdapter adapter) {
            super(aboutSection2ItemView, adapter);
            this.aboutSection2ItemView = aboutSection2ItemView;
            // Both ids must exist in about_section_2_item_view, or setText in bindViewHolder
            // throws NullPointerException.
            aboutSection2ItemTextView1 = aboutSection2ItemView.findViewById(R.id.about_section_2_item_text_1);
            aboutSection2ItemTextView2 = (TextView) aboutSection2ItemView.findViewById(R.id.about_section_2_item_text_2);
        }

    }
}
