/*
 * Finds the status text, progress bar and cancel button inside an inflated progress spinner root
 * and holds them, with the root, in final fields; the private constructor leaves bind as the only
 * entry point.
 */
package viewbinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alpha.R;

/**
 * View binding of R.layout.progress_spinner: the status text, the spinning bar and the cancel
 * button.
 */
public final class ProgressSpinnerBinding {
    public final View root;
    public final AppCompatTextView statusText;
    public final ProgressBar progressBar;
    public final Button cancelButton;

    private ProgressSpinnerBinding(View root, AppCompatTextView statusText, ProgressBar progressBar, Button cancelButton) {
        this.root = root;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.cancelButton = cancelButton;
    }

    /**
     * @throws NullPointerException when a view of the layout is missing
     */
    public static ProgressSpinnerBinding bind(View rootView) {
        // Each lookup first sets id, so a null result leaves id on the failing view and the
        // exception names it; unlike a typed root, the root here is kept as a plain View with no
        // cast.
        int id = R.id.label;
        AppCompatTextView statusText = rootView.findViewById(id);
        if (statusText != null) {
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar != null) {
                id = R.id.cancel_button;
                Button cancelButton = rootView.findViewById(id);
                if (cancelButton != null) {
                    return new ProgressSpinnerBinding(rootView, statusText, progressBar, cancelButton);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
