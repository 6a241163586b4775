/*
 * Prepares a sound in the background and, back on the main thread, plays its file with a
 * MediaPlayer if the button view still exists. The started player is stored as the view's tag and
 * the button shows the pause drawable. A SoundCompletionListener for the view, sound and player is
 * then attached.
 */
package app.async;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WASoundImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragmentHelper;
import com.fenvetra.android.alphalibrary.fragment.SoundCompletionListener;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public final class SoundPlayTask extends AsyncTask<Void, Void, Void> {
    
    public final AssumptionsFragmentHelper fragment;
    public final WASound sound;
    public final WeakReference<View> viewRef;

    public SoundPlayTask(AssumptionsFragmentHelper fragment, WASound sound, View view) {
        this.fragment = fragment;
        this.sound = sound;
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    public final Void doInBackground(Void... params) {
        WACallbackImpl callback = WolframAlphaApplication.instance.callback;
        ((WASoundImpl)sound).a(callback);
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // If the view has been collected, the sound is prepared but never played.
        if (viewRef != null && viewRef.get() != null) {
            WASound sound = this.sound;
            View view = viewRef.get();
            MediaPlayer player = new MediaPlayer();
            FileInputStream stream = null;
            try {
                WASoundImpl soundImpl = (WASoundImpl) sound;
                stream = new FileInputStream(soundImpl.c());
                // The player reads from the stream's file descriptor and is prepared synchronously
                // on the main thread before starting.
                player.setDataSource(stream.getFD());
                player.setAudioStreamType(3);
                player.prepare();
                view.setTag(player);
                player.start();
                ((ImageButton) view).setImageResource(R.drawable.pod_music_pause_button_vector_drawable);
                player.setOnCompletionListener(new SoundCompletionListener(view, soundImpl, player));
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
