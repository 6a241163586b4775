/*
 * Resets a sound pod's play button when playback ends and frees the player. The button must be an
 * ImageButton, and the player released is the stored one, not the callback's argument.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.fenvetra.alpha.WASound;
import com.fenvetra.android.alpha.R;

public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener
{

    public final View button;
    public final WASound sound;
    public final MediaPlayer player;

    public SoundCompletionListener(View button, WASound sound, MediaPlayer player) {
        this.button = button;
        this.sound = sound;
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Restores the play button and releases the player once playback ends.
        ((ImageButton)button).setImageResource(R.drawable.pod_music_play_button_vector_drawable);
        button.setTag(sound);
        // A released MediaPlayer can't be started again, so later playback needs a new player.
        player.release();
    }
}
