package helpers;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alpha.R;

/**
 * The views of R.layout.two_line_list_item: a row with a first and a second line.
 */
public final class TwoLineItemBinding {
	public final View root;
	public final AppCompatTextView firstLine;
	public final AppCompatTextView secondLine;

	private TwoLineItemBinding(View root) {
		this.root = root;
		this.firstLine = root.findViewById(R.id.first_line);
		this.secondLine = root.findViewById(R.id.second_line);
	}

	public static TwoLineItemBinding bind(View root) {
		return new TwoLineItemBinding(root);
	}
}
