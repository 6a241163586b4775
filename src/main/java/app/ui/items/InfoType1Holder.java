/*
 * A plain holder whose fields are all left null by its constructor; InfoType1Item.createViewHolder
 * assigns them from a view binding, so none may be read before that call returns.
 */
package app.ui.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;

import holders.FlexibleViewHolder;

public final class InfoType1Holder extends FlexibleViewHolder  {
	
	public AppCompatTextView textView;
	
	public CustomFlowLayout flowLayout;
	
	public ProgressBar progressBar;
	
	public ImageView image;
	
	public View itemView;
	
	public InfoType1Holder(final View view, final eu.davidea.flexibleadapter.a_2 adapter, final boolean useDefaultSelection) {
		super(view, adapter, useDefaultSelection);
	}
}
