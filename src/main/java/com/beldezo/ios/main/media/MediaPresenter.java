/*
 * Tracks the top active media session and passes its changes to a Listener. attach registers for
 * session changes through the MusicService component and reads the current list at once.
 * onActiveSessionsChanged picks the first controller, and setMedia moves the MediaController
 * callback to it, tells the listener and restarts the progress runnable. The callback and the
 * progress runnable both run on the handler and share the single media field. detach unregisters
 * and clears the media, so attach must come before any session or button event can reach the
 * listener.
 */
package com.beldezo.ios.main.media;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;

import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.media.RemoteMediaController;
import com.caldano.lockscreentemplate.util.DeviceUtils;

import java.util.List;

/**
 * Follows the players' active media sessions (Android lists them to the enabled notification
 * listener MusicService) and tells its listener of the current one, its changes and, each second
 * while it plays, its position.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPresenter implements MediaSessionManager.OnActiveSessionsChangedListener {
    /** The media row's buttons, as onMediaButtonClicked gets them. */
    public static final int BUTTON_PREVIOUS = 0, BUTTON_PLAY_PAUSE = 1, BUTTON_NEXT = 2;

    /**
     * Calls arrive on the thread that built the presenter, because the controller callback and the
     * progress runnable both go through its handler.
     */
    public interface Listener {
        void onMediaRemoved();

        void onMediaChanged(RemoteMediaController mediaController);

        void onMediaUpdated();

        void onMediaProgress(long time);
    }

    private final Context context;
    private final Handler handler = new Handler();
    private MediaSessionManager sessionManager;
    private Listener listener;
    private RemoteMediaController media;

    /**
     * Registered only on the current controller. A playback state change also restarts the
     * one-second progress reports, which is how they resume after a pause.
     */
    private final MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            listener.onMediaUpdated();
            startProgress();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            listener.onMediaUpdated();
        }

        @Override
        public void onSessionDestroyed() {
            setMedia(null);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Reports the position once, then reposts itself a second later only while playing. A
            // paused player gets one last report, and the loop stays stopped until a state change
            // calls startProgress again.
            if (media != null) {
                listener.onMediaProgress(media.getPosition());
                if (media.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public MediaPresenter(Context context) {
        this.context = context;
    }

    /** Without notification access Android refuses the sessions, and no media shows. */
    public void attach(Listener listener) {
        if (!DeviceUtils.supportsMusicService()) {
            return;
        }
        this.listener = listener;
        ComponentName component = new ComponentName(context, MusicService.class);
        sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // Without the notification-listener grant this throws SecurityException. The exception
            // is printed, and the presenter keeps no media and no session listener.
            sessionManager.addOnActiveSessionsChangedListener(this, component);
            onActiveSessionsChanged(sessionManager.getActiveSessions(component));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void detach() {
        if (sessionManager != null) {
            sessionManager.removeOnActiveSessionsChangedListener(this);
        }
        setMedia(null);
    }

    /** The first session is the one Android ranks highest. */
    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        MediaController controller = controllers == null || controllers.isEmpty() ? null : controllers.get(0);
        // Replaces the media when either side is null or the session tokens differ. The same
        // session reported again keeps its callback and progress loop, while both null still
        // reaches setMedia(null) and repeats onMediaRemoved.
        if (media == null || controller == null || !media.controller.getSessionToken().equals(controller.getSessionToken())) {
            setMedia(controller);
        }
    }

    private void setMedia(MediaController controller) {
        if (media != null) {
            // The old controller's callback and any pending progress post are removed first, so a
            // gone session can no longer reach the listener.
            media.controller.unregisterCallback(callback);
            handler.removeCallbacks(progress);
        }
        media = controller == null ? null : new RemoteMediaController(controller);
        if (media != null) {
            controller.registerCallback(callback, handler);
            listener.onMediaChanged(media);
            startProgress();
        } else if (listener != null) {
            listener.onMediaRemoved();
        }
    }

    /** The first report waits a second, so that the list has laid out the media row. */
    private void startProgress() {
        // Removing first leaves one pending report, so repeated state changes never start parallel
        // one-second loops.
        handler.removeCallbacks(progress);
        handler.postDelayed(progress, 1000);
    }

    public void onMediaButtonClicked(int button) {
        // Clicks while no session is current are ignored, as are numbers other than the three
        // BUTTON_ values.
        if (media == null) {
            return;
        }
        if (button == BUTTON_PREVIOUS) {
            media.previous();
        } else if (button == BUTTON_PLAY_PAUSE) {
            media.playPause();
        } else if (button == BUTTON_NEXT) {
            media.next();
        }
    }
}
