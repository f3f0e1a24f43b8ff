/*
 * Wraps a MediaController. It reads title, artist, duration and play state from the metadata and
 * playback state, treating a missing one as empty. It sends skip, play and pause through the
 * transport controls.
 */
package com.beldezo.ios.remotecontroller.media;

import android.annotation.TargetApi;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.SystemClock;

/** A player's media session as the lock screen shows and controls it. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RemoteMediaController {
    /**
     * Public, so callers can reach the session directly.
     */
    public final MediaController controller;

    public RemoteMediaController(MediaController controller) {
        this.controller = controller;
    }

    private String text(String key) {
        MediaMetadata metadata = controller.getMetadata();
        // No metadata yet gives null, not an exception.
        return metadata == null ? null : metadata.getString(key);
    }

    public String getTitle() {
        return text(MediaMetadata.METADATA_KEY_TITLE);
    }

    public String getArtist() {
        return text(MediaMetadata.METADATA_KEY_ARTIST);
    }

    /** In milliseconds, 0 when unknown. */
    public long getDuration() {
        MediaMetadata metadata = controller.getMetadata();
        return metadata == null ? 0 : metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
    }

    public boolean isPlaying() {
        PlaybackState state = controller.getPlaybackState();
        // No playback state counts as not playing.
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    /** In milliseconds: the last reported position, advanced by the time played since. */
    public long getPosition() {
        PlaybackState state = controller.getPlaybackState();
        if (state == null) {
            return 0;
        }
        long position = state.getPosition();
        if (isPlaying()) {
            // Example: position 10000 reported 2000 ms ago at speed 1.0 gives 12000, and at speed
            // 2.0 gives 14000. A paused state returns the stored position unchanged.
            position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
        }
        return position;
    }

    public void previous() {
        controller.getTransportControls().skipToPrevious();
    }

    public void playPause() {
        // The choice follows the state at the moment of the press.
        if (isPlaying()) {
            controller.getTransportControls().pause();
        } else {
            controller.getTransportControls().play();
        }
    }

    public void next() {
        controller.getTransportControls().skipToNext();
    }
}
