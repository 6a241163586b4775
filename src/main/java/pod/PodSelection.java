package pod;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetra.alpha.impl.WAPodStateImpl;

/**
 * The tag of a pod-state button or spinner: the state, the row of its pod in the results list, the
 * pod id ("" for a banner) and the views that show the pod-state query running.
 */
public class PodSelection {

    public WAPodStateImpl podState;
    public String podStateInput;
    public int positionInAdapter = 0;
    public String podId = null;
    public ProgressBar progressBar;
    public ImageView toggleviewOffImageView;
    public ImageView toggleviewOnImageView;
    public TextView podStateText;
    public ProgressBar podStateProgressBar;

    public PodSelection(WAPodStateImpl podState, int positionInAdapter, String podId, ProgressBar progressBar, ImageView toggleOff, ImageView toggleOn, TextView text, ProgressBar podStateProgressBar) {
        this.podState = podState;
        // The input of the state as it is shown: its selected choice, or its only input.
        this.podStateInput = podState.getInputs()[podState.getCurrentIndex()];
        this.positionInAdapter = positionInAdapter;
        this.podId = podId;
        this.progressBar = progressBar;
        this.toggleviewOffImageView = toggleOff;
        this.toggleviewOnImageView = toggleOn;
        this.podStateText = text;
        this.podStateProgressBar = podStateProgressBar;
    }
}
