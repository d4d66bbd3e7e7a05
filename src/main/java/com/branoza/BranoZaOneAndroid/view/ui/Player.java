/*
 * Video view that registers itself for prepare, completion and error events and keeps the prepared
 * MediaPlayer so mute and unmute can change its volume.
 */
package com.branoza.BranoZaOneAndroid.view.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class Player extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public MediaPlayer getMediaPlayer(){
        return this.mediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Until this runs, or setMediaPlayer is called, mediaPlayer is null and mute and unmute
        // have no effect.
        this.mediaPlayer = player;

    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    public void mute() {
        setVolume(0);
    }

    public void unmute() {
        setVolume(100);
    }

    // Maps a 0..100 volume onto a logarithmic 0..1 scale.
    private void setVolume(int volume) {
        // Example: volume 50 gives remaining 50, and log(50)/log(100) ≈ 0.85, so the result is
        // 0.15. Volume 0 gives 0, and volume 100 gives 1, since remaining 0 skips the log.
        final int remaining = 100 - volume;
        float scaledVolume = (float) (1 - (remaining > 0 ? Math.log(remaining) : 0) / Math.log(100));
        if (mediaPlayer != null)
            mediaPlayer.setVolume(scaledVolume, scaledVolume);
    }
}
