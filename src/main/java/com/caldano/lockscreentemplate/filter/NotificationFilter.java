package com.caldano.lockscreentemplate.filter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.telephony.SmsManager;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;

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

    /** The notification's action that takes a typed reply, or null. */
    private static NotificationCompat.Action getReplyAction(StatusBarNotification sbn) {
        for (int i = 0; i < NotificationCompat.getActionCount(sbn.getNotification()); i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(sbn.getNotification(), i);
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0)
                return action;
        }
        return null;
    }

    /** The pending intent of the notification's action that takes a typed reply, or null. */
    public static PendingIntent getReplyIntent(StatusBarNotification sbn) {
        NotificationCompat.Action action = getReplyAction(sbn);
        return action == null ? null : action.getActionIntent();
    }

    /** The key the reply action reads the typed reply under, or null. */
    public static String getReplyKey(StatusBarNotification sbn) {
        NotificationCompat.Action action = getReplyAction(sbn);
        return action == null ? null : action.getRemoteInputs()[0].getResultKey();
    }

    /**
     * Sends a quick reply: to an app's notification through its reply action, to an SMS
     * conversation as an SMS to its phone number.
     */
    public static void sendReply(BaseNotification notification, Context context, String message) {
        if (notification instanceof ReplyMessageNotification) {
            SmsManager.getDefault().sendTextMessage(((ReplyMessageNotification) notification).phoneNumber, null, message, null, null);
        } else if (notification instanceof Notification) {
            Notification appNotification = (Notification) notification;
            Intent intent = new Intent();
            Bundle results = new Bundle();
            results.putCharSequence(appNotification.remoteInputKey, message);
            RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(appNotification.remoteInputKey).build()}, intent, results);
            try {
                appNotification.remoteActionPendingIntent.send(context, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
