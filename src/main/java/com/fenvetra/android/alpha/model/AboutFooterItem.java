package com.fenvetra.android.alpha.model;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.Calendar;
import java.util.List;

/**
 * {@link AboutFooterItem} defines a holder {@link AboutFooterViewHolder}
 * , an ID and a layout resource file.
 * <p>
 *
 *
 * FlexibleAdapter users can create their own items by extending {@link AbstractFlexibleItem}
 * ({@link eu.davidea.flexibleadapter.items.IFlexibleItem}) abstract class and implement the
 * required methods.
 *
 */
public class AboutFooterItem extends AbstractFlexibleItem<AboutFooterItem.AboutFooterViewHolder>  {

    /**
     * Equality and hash use only mId. A null id makes equals and hashCode throw
     * NullPointerException.
     */
    private String mId;

    public AboutFooterItem(String id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AboutFooterItem) {
            AboutFooterItem inItem = (AboutFooterItem) o;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }


    @Override
    public AboutFooterViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AboutFooterViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AboutFooterViewHolder holder, int position, List list) {

        holder.copyrightTextView.setText(String.format("%s Wolfram Alpha LLC", WolframAlphaApplication.getWolframAlphaApplication().getResources().getString(R.string.copyright_text).concat(" " + Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.about_footer_view;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     * Also, each item may handle clicks on the current view, for this reason
     * the implementations of FlexibleViewHolder in your FlexibleAdapter class
     * may contain some logic.
     */
    static class AboutFooterViewHolder extends FlexibleViewHolder {

        TextView copyrightTextView;


        AboutFooterViewHolder(View aboutFooterView, FlexibleAdapter adapter) {
            super(aboutFooterView, adapter);

            copyrightTextView = aboutFooterView.findViewById(R.id.copyright_text);
        }




    }
}
