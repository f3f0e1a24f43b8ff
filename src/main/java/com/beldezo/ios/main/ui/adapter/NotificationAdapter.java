/*
 * Backs the lock screen's RecyclerView with an optional media row followed by the notifications.
 * Positions shift by mediaRows(): with a media controller set, position 0 is the music row and
 * position p shows notifications.get(p - 1); without one, positions map straight onto the list.
 * Every add, remove and media change calls notifyDataSetChanged, except updateMedia, which
 * refreshes only row 0. Clicks go out through the two listener interfaces, and notification rows
 * expose their foreground, background and swipe width for swipe handling.
 */
package com.beldezo.ios.main.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.NotificationStyle;
import com.beldezo.ios.main.ui.view.RoundedCornerRelaiveLayout;
import com.beldezo.ios.remotecontroller.media.RemoteMediaController;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The lock screen's list: the media row (view type 1) first while a player has a session, then
 * the notifications, newest first, each in the chosen notification style, rounded when rounded
 * corners are on.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns TYPE_MUSIC for position 0 while media is set, and onCreateViewHolder
     * picks the layout from it.
     */
    public static final int TYPE_NOTIFICATION = 0, TYPE_MUSIC = 1;
    /** The media row's buttons, in the order of MediaPresenter's BUTTON_ numbers. */
    private static final int[] MEDIA_BUTTONS = {R.id.vh_music_prev, R.id.vh_music_play, R.id.vh_music_next};

    public interface NotificationActionListener {
        void onNotificationClicked(BaseNotification notification);

        void onNotificationDismissed(BaseNotification notification);
    }

    public interface MediaActionListener {
        void onMediaButtonClicked(int position);
    }

    private final Context context;
    private final NotificationActionListener actionListener;
    private final MediaActionListener mediaListener;
    /**
     * Newest at index 0, because addNotification inserts at the front.
     */
    private final List<BaseNotification> notifications = new ArrayList<>();
    /**
     * Null when no session is current. When set, it adds one row to the count.
     */
    private RemoteMediaController media;
    /** The row tapped last. */
    public SwipeViewHolder selection;

    public NotificationAdapter(Context context, NotificationActionListener actionListener, MediaActionListener mediaListener) {
        this.context = context;
        this.actionListener = actionListener;
        this.mediaListener = mediaListener;
    }

    /** A notification posted again (same app, id and key) takes its old row's place. */
    public void addNotification(BaseNotification notification) {
        // Removing any matching row before inserting moves a re-posted notification to the top
        // instead of showing it twice.
        removeNotification(notification);
        notifications.add(0, notification);
        notifyDataSetChanged();
    }

    public void removeNotification(BaseNotification notification) {
        for (Iterator<BaseNotification> it = notifications.iterator(); it.hasNext(); ) {
            BaseNotification shown = it.next();
            // A row matches on equal id, package name and key. TextUtils.equals treats two nulls
            // as equal, so notifications without a key still match on id and package. Every
            // matching row is removed, not just the first.
            if (shown.id == notification.id && TextUtils.equals(shown.packageName, notification.packageName)
                    && TextUtils.equals(shown.key, notification.key)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return notifications.isEmpty();
    }

    public void setMedia(RemoteMediaController media) {
        this.media = media;
        notifyDataSetChanged();
    }

    public void updateMedia() {
        if (media != null) {
            // Only row 0 is refreshed, so title, artist, play label and duration update without
            // rebinding the notifications. With no media there is no row 0 to refresh.
            notifyItemChanged(0);
        }
    }

    public void removeMedia() {
        media = null;
        notifyDataSetChanged();
    }

    private int mediaRows() {
        return media == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return mediaRows() + notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with media set, position 0 is TYPE_MUSIC and position 1 onward is
        // TYPE_NOTIFICATION. With no media, every position is a notification.
        return position < mediaRows() ? TYPE_MUSIC : TYPE_NOTIFICATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MUSIC) {
            return new FixedViewHolder(inflater.inflate(R.layout.view_music_row, parent, false));
        }
        return new SwipeViewHolder(inflater.inflate(R.layout.notification_swipe, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            ((FixedViewHolder) holder).bind();
        } else {
            ((SwipeViewHolder) holder).bind(notifications.get(position - mediaRows()));
        }
    }

    private static void setText(View row, int id, CharSequence text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    /** A notification row: the style's layout in front, the clear button behind it. */
    public class SwipeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View foregroundView;
        public final View backgroundView;
        private BaseNotification notification;

        SwipeViewHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.notification_background);
            RoundedCornerRelaiveLayout foreground = (RoundedCornerRelaiveLayout) itemView.findViewById(R.id.notification_foreground);
            foregroundView = foreground;
            // The style is read when each holder is created, so a changed style appears only on
            // holders created afterwards. Recycled holders keep the layout they were inflated
            // with.
            int styleIndex = PreferenceUtils.getNotificationStyleIndex(context, R.layout.notification_default);
            View style = LayoutInflater.from(context).inflate(NotificationStyle.values()[styleIndex].getLayout(), foreground, false);
            foreground.addView(style);
            // With rounded corners on, the style's root background must be a ColorDrawable, or the
            // cast below throws.
            if (PreferenceUtils.isRoundedCorners(context)) {
                // The style's colour moves into the rounded shape the layout paints.
                foreground.setOverlayColor(((ColorDrawable) style.getBackground()).getColor());
                style.setBackground(null);
            }
            foregroundView.setOnClickListener(this);
            itemView.findViewById(R.id.notification_clear).setOnClickListener(this);
        }

        /** How far a left swipe goes until the clear button shows in full. */
        public int getSwipeWidth() {
            // Reads the laid-out width, so it is 0 until the row has been measured.
            return itemView.findViewById(R.id.notification_clear).getWidth();
        }

        public BaseNotification getNotification() {
            return notification;
        }

        void bind(BaseNotification notification) {
            this.notification = notification;
            // A recycled holder may come back still swiped, so the foreground slides back to 0 and
            // the clear button behind it turns invisible before new content is bound.
            foregroundView.setTranslationX(0);
            backgroundView.setAlpha(0);
            byte[] icon = notification.iconBytes;
            ((ImageView) itemView.findViewById(R.id.notification_icon))
                    .setImageBitmap(icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
            setText(itemView, R.id.notification_app_name, notification.appName);
            // The pattern is read on every bind, so a new time format shows as rows are rebound.
            // The date is passed to Date as milliseconds since the epoch.
            setText(itemView, R.id.notification_time,
                    new SimpleDateFormat(PreferenceUtils.getTimeFormat(context)).format(new Date(notification.date)));
            setText(itemView, R.id.notification_title, notification.title);
            setText(itemView, R.id.notification_text, notification.message);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.notification_clear) {
                actionListener.onNotificationDismissed(notification);
            } else {
                // Only a foreground tap records the row in selection. The clear button sends a
                // dismissal and leaves selection unchanged.
                selection = this;
                actionListener.onNotificationClicked(notification);
            }
        }
    }

    /** The media row, which is not swiped. */
    public class FixedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FixedViewHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < MEDIA_BUTTONS.length; i++) {
                // Each button's tag is its index 0, 1 or 2, matching MediaPresenter's
                // BUTTON_PREVIOUS, BUTTON_PLAY_PAUSE and BUTTON_NEXT. onClick passes the tag on
                // unchanged.
                itemView.findViewById(MEDIA_BUTTONS[i]).setTag(i);
                itemView.findViewById(MEDIA_BUTTONS[i]).setOnClickListener(this);
            }
        }

        void bind() {
            // Bound only for row 0 while media is set, so media is not null here. The duration is
            // cast to int to become the progress bar's maximum.
            setText(itemView, R.id.vh_music_title, media.getTitle());
            setText(itemView, R.id.vh_music_artist, media.getArtist());
            ((Button) itemView.findViewById(R.id.vh_music_play)).setText(media.isPlaying() ? R.string.pause : R.string.play);
            ((ProgressBar) itemView.findViewById(R.id.vh_music_progress_bar)).setMax((int) media.getDuration());
        }

        @Override
        public void onClick(View v) {
            mediaListener.onMediaButtonClicked((Integer) v.getTag());
        }
    }
}
