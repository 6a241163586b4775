package app.ui.items;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.Calendar;
import java.util.List;

public final class AboutFooterItem extends AbstractFlexibleItem<FlexibleViewHolder> {
	
	@Override
	public final int getLayoutRes() {
		return R.layout.about_footer_view;
	}
	
	/**
	 * Every AboutFooterItem equals every other, so the adapter sees one footer no matter which
	 * instance is passed; the constant hashCode keeps hashing consistent with that.
	 */
	@Override
	public final boolean equals(final Object what) {
		boolean answer;
		
		if (what instanceof AboutFooterItem) {
			answer = true;
		}
		else {
			answer = false;
		}
		
		return answer;
	}
	
	@Override
	public final int hashCode() {
		return 246177750;
	}
	
	@Override
	public final FlexibleViewHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
	    final AboutFooterHolder holder = new AboutFooterHolder(view, adapter, false);
	    
	    if (view == null) {
	        throw new NullPointerException("rootView");
	    }
	    
	    // The layout root itself is cast, so about_footer_view must have a TextView as its root
	    // element.
	    holder.footerText = (TextView) view;
	    
	    return holder;
	}

	@Override
	public final void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder h, final int withPosition, final List<Object> payloads) {
	    final AboutFooterHolder holder = (AboutFooterHolder) h;
	    
	    final WolframAlphaApplication app = WolframAlphaApplication.instance;
        final String copyrightText = app.getResources().getString(R.string.copyright_text);
        // The year and the suffix each start with a space, so the three parts join into one line
        // without extra separators.
        final String year = " " + Calendar.getInstance().get(Calendar.YEAR);
        final String companyName = " Example Corp";
	    
        holder.footerText.setText(copyrightText + year + companyName);
	}
}
