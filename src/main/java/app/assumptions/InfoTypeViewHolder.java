/*
 * Holds the views of an info card: label, image, progress bar and button flow layout. The fields
 * stay null after construction until InfoTypeItem.createViewHolder looks them up and assigns them.
 */
package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class InfoTypeViewHolder extends FlexibleViewHolder
{
	public AppCompatTextView label;
	public View itemView;
	public ImageView imageView;
	public ProgressBar progressBar;
	public CustomFlowLayout flowLayout;

	public InfoTypeViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean stickyHeader)
	{
		super(view, adapter, stickyHeader);
	}
}
