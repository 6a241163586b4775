package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;

import v5.a_2;

public final class InfoTypeViewHolder extends a_2
{
	/**
	 * The constructor leaves these fields null; InfoTypeItem.h fills them from the view binding
	 * before any bind.
	 */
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
