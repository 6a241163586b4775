/*
 * Routes taps on the controls of a pod view, with the type given at construction choosing the
 * action and the tapped view's tag, or its parent's tag, carrying the data. Type 0 hands the view
 * to the query fragment's pod action, 1 plays or pauses sound, 2 and 3 show info, 4 opens a map
 * and 5 opens a link in a web view. Every other type re-runs the query from a pod state. Each
 * action reaches the query fragment and activity through the pod view it was built with.
 */
package podlisteners;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.impl.WALinkImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WebViewFragment;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.view.PodView;

import app.query.SoundPlayTask;
import pod.PodSelection;

public final class PodClickListener implements View.OnClickListener {
    public final PodView podView;
    public final int type;

    public PodClickListener(PodView view, int i) {
        this.type = i;
        this.podView = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                QueryFragment2 queryFragment = podView.queryFragment;
                if (queryFragment != null) {
                    queryFragment.onPodAction(view);
                }
                return;
            case 1:
                QueryFragment2 queryFragment2 = podView.queryFragment;
                // A WASound tag is handed to SoundPlayTask with the fragment and view; any other
                // tag is cast to MediaPlayer, so the view must carry one of those two types.
                if (view.getTag() instanceof WASound) {
                    new SoundPlayTask(queryFragment2, (WASound) view.getTag(), view).execute(new Void[0]);
                } else {
                    MediaPlayer mediaPlayer = (MediaPlayer) view.getTag();
                    // Toggles playback and sets the button's icon to the action the next tap
                    // takes: pausing shows play, starting shows pause.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ((ImageButton) view).setImageResource(R.drawable.pod_music_play_button_vector_drawable);
                    } else {
                        mediaPlayer.start();
                        ((ImageButton) view).setImageResource(R.drawable.pod_music_pause_button_vector_drawable);
                    }
                }
                return;
            case 2:
                podView.queryFragment.showInfo(view);
                return;
            case 3:
                podView.queryFragment.showInfo(view);
                return;
            case 4:
                QueryFragment2.showMapFragment(view, (WolframAlphaActivity) podView.queryFragment.getMainActivity());
                return;
            case 5:
                QueryFragment2 queryFragment22 = podView.queryFragment;
                WALink link = (WALink) view.getTag();
                WolframAlphaActivity appContext = queryFragment22.getMainActivity();
                WebViewFragment webViewDialogFragment = queryFragment22.getWebViewFragment();
                FragmentManager fragmentManager = appContext.getSupportFragmentManager();
                WALinkImpl linkImpl = (WALinkImpl) link;
                // The web view fragment that showWebViewFragment returns is stored back on the
                // query fragment, so the next link tap passes it in again as the existing one.
                queryFragment22.setWebViewFragment(WolframAlphaActivity.showWebViewFragment(appContext, webViewDialogFragment, fragmentManager, linkImpl.getUrl(), linkImpl.getText(), 0));
                return;
            default:
                QueryFragment2 queryFragment23 = podView.queryFragment;
                if (queryFragment23 != null) {
                    // The PodSelection is read from the parent view group's tag, not the tapped
                    // view, so the button must sit directly inside the group tagged by the pod
                    // state row.
                    queryFragment23.queryFromPodState((PodSelection) ((ViewGroup) view.getParent()).getTag(), 0);
                    return;
                }
                return;
        }
    }
}
