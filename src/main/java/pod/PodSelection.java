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
    public int position = 0;
    public String stateName = null;
    public ProgressBar progressBar;
    public ImageView iconView;
    public ImageView buttonView;
    public TextView label;
    public ProgressBar podProgressBar;

    public PodSelection(WAPodStateImpl podState, int position, String stateName, ProgressBar progressBar, ImageView linksOff, ImageView linksOn, TextView label, ProgressBar podProgressBar) {
        this.podState = podState;
        // The input of the state as it is shown: its selected choice, or its only input.
        this.podStateInput = podState.getInputs()[podState.getCurrentIndex()];
        this.position = position;
        this.stateName = stateName;
        this.progressBar = progressBar;
        this.iconView = linksOff;
        this.buttonView = linksOn;
        this.label = label;
        this.podProgressBar = podProgressBar;
    }
}
