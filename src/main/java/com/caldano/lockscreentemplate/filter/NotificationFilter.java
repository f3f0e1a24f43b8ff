package com.caldano.lockscreentemplate.filter;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import java.io.ByteArrayOutputStream;

/** Which notifications the lock screen shows, and what they carry beside their text. */
public class NotificationFilter {
    public static final String ATTACHMENT_IMAGE = "image";
    public static final String ATTACHMENT_MEDIA = "media";

    /** A player's notification is left to the lock screen's media controls. */
    public static boolean shouldDisplay(String packageName, String attachmentType) {
        return !ATTACHMENT_MEDIA.equals(attachmentType);
    }

    /** ATTACHMENT_MEDIA for a player's notification, ATTACHMENT_IMAGE for a big picture, else null. */
    public static String getAttachmentType(StatusBarNotification sbn) {
        if (sbn.getNotification().extras.containsKey(NotificationCompat.EXTRA_MEDIA_SESSION))
            return ATTACHMENT_MEDIA;
        return sbn.getNotification().extras.get(NotificationCompat.EXTRA_PICTURE) instanceof Bitmap ? ATTACHMENT_IMAGE : null;
    }

    /** The big picture as PNG bytes, or null. */
    public static byte[] getAttachment(StatusBarNotification sbn) {
        Object picture = sbn.getNotification().extras.get(NotificationCompat.EXTRA_PICTURE);
        if (!(picture instanceof Bitmap))
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap) picture).compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** The pending intent of the notification's action that takes a typed reply, or null. */
    public static PendingIntent getReplyIntent(StatusBarNotification sbn) {
        for (int i = 0; i < NotificationCompat.getActionCount(sbn.getNotification()); i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(sbn.getNotification(), i);
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0)
                return action.getActionIntent();
        }
        return null;
    }
}
