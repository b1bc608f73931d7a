/*
 * Turns on looping when a MediaPlayer reports that it is prepared, so playback repeats; a null
 * player is ignored.
 */
package app.nfc;

import android.media.MediaPlayer;

public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
    }
}
