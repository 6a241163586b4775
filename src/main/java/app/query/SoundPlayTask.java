/*
 * Fetches a pod's sound in the background and plays it on the main thread if the button that
 * started it still exists. The MediaPlayer is stored as the button's tag, the button switches to
 * its pause icon, and a SoundCompletionListener is attached with the view, sound and player.
 */
package app.query;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.impl.WASoundImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.fragment.SoundCompletionListener;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public final class SoundPlayTask extends AsyncTask<Void, Void, Void> {
	public final QueryFragment2 fragment;
	public final WASound sound;
	public final WeakReference viewRef;

	public SoundPlayTask(QueryFragment2 queryFragment, WASound wASound, View button) {
		this.fragment = queryFragment;
		this.sound = wASound;
		this.viewRef = new WeakReference((Object)button);
	}

	@Override
	public final Void doInBackground(Void... voidArr) {
		WolframAlphaApplication app = WolframAlphaApplication.instance;
		WASoundImpl wASoundImpl = (WASoundImpl) this.sound;
		wASoundImpl.acquireSound(app.callback);

		return null;
	}

	@Override
	public final void onPostExecute(Void unused) {
		if (this.viewRef != null && this.viewRef.get() != null) {
			WASound wASound = this.sound;
			View view = (View) this.viewRef.get();

			MediaPlayer mediaPlayer = new MediaPlayer();
			FileInputStream fileInputStream = null;
			try {
			    WASoundImpl sound = (WASoundImpl) wASound;
				fileInputStream = new FileInputStream(sound.getFile());
				// MediaPlayer does not need the descriptor after setDataSource returns, so the
				// finally block closes the stream even on success.
				mediaPlayer.setDataSource(fileInputStream.getFD());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();

				view.setTag(mediaPlayer);
				mediaPlayer.start();
				((ImageButton) view).setImageResource(R.drawable.pod_music_pause_button_vector_drawable);
				mediaPlayer.setOnCompletionListener(new SoundCompletionListener(view, sound, mediaPlayer));
			} catch (Exception e) {
				e.printStackTrace();
				// Clears the tag only if it still holds this player, so a failure never detaches a
				// different player, then releases this one.
				if (view.getTag() == mediaPlayer) {
					view.setTag(null);
				}
				mediaPlayer.release();
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
