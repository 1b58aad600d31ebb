/*
 * A shared, stateless listener that resets a MediaPlayer when playback completes, which returns it
 * to the idle state so it can be set up again.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.media.MediaPlayer;

final class MediaPlayerResetListener implements MediaPlayer.OnCompletionListener {
    public static final MediaPlayerResetListener INSTANCE = new MediaPlayerResetListener();

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
    }
}
