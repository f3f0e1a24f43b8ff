/*
 * Listens to system notifications and forwards selected ones as broadcasts limited to this app's
 * own package. A receiver registered while the listener is bound takes requests that set the
 * allowed packages and replay the active notifications, and requests that cancel a notification.
 * Posted SMS notifications can instead be expanded into one reply notification per SMS
 * conversation. Resent conversations are suppressed with a list of phone-number and date keys.
 * Other notifications are filtered by clearability, package and NotificationFilter before being
 * sent, and removals are forwarded as well.
 */
package com.caldano.lockscreentemplate.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.debug.log.Logger;
import com.caldano.lockscreentemplate.filter.NotificationFilter;
import com.caldano.lockscreentemplate.budle.NotificationCancelBundle;
import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.NotificationKey;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.util.DeviceUtils;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.MessageSource;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.caldano.lockscreentemplate.util.SmsConversation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(18)
public class NotificationService extends NotificationListenerService {

    /**
     * Guards the allowedPackages reference, which is replaced from the receiver and read while
     * notifications are posted or removed.
     */
    private final Object lock = new Object();
    private NotificationActionReceiver receiver;
    private Set<String> allowedPackages;
    /**
     * Keys of reply notifications already broadcast; pruned on each SMS post to the conversations
     * that still exist.
     */
    private List<NotificationKey> sentNotifications;

    public NotificationService() {
        super();
        allowedPackages = new HashSet<>();
        sentNotifications = new ArrayList<>();
    }

    /**
     * The secure setting holds the enabled listener components as flattened names, so a substring
     * match on this component's flattened name tells whether the user granted access.
     */
    public static boolean isEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        Log.e("NotificationService", "isEnabled: " + Boolean.toString(flat != null && flat.contains(cn.flattenToString())));
        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder iBinder = super.onBind(intent);
        registerActionReceiver();
        return iBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        registerActionReceiver();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterActionReceiver();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        unregisterActionReceiver();
        super.onDestroy();
    }

    /**
     * The null check makes repeated bind and rebind calls register only one receiver, and
     * unregisterActionReceiver resets it so a later rebind can register again.
     */
    private void registerActionReceiver() {
        if (receiver == null) {
            receiver = new NotificationActionReceiver();
            // Only senders holding the app's signature permission (the app itself) are heard.
            registerReceiver(receiver, IntentFactory.createNotificationServiceFilter(), getPackageName() + ".NOTIFICATION_ACTION", null);
        }
    }

    private void unregisterActionReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns the shared set itself, not a copy; the receiver always installs a new HashSet rather
     * than changing the current one.
     */
    public Set<String> getAllowedPackages() {
        synchronized (lock) {
            return allowedPackages;
        }
    }

    public void setAllowedPackages(Set<String> packages) {
        synchronized (lock) {
            allowedPackages = packages;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // SMS notifications take the reply path only when SMS reply is enabled and READ_SMS is
        // granted, because building the replies reads the SMS conversations.
        if (MessageSource.isSmsPackage(sbn.getPackageName()) && PreferenceUtils.isSmsReplyEnabled(getApplicationContext())
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
            postReplyNotifications(sbn);
        else
            postNotification(sbn);
    }

    /**
     * Each conversation gets its own id and tag by adding the loop index. For example, id 7 and
     * tag "t" give id 9 and tag "t2" for i = 2; the id is integer addition, while the tag is
     * string concatenation, so a null tag becomes "null2".
     */
    private void postReplyNotifications(StatusBarNotification sbn) {
        List<SmsConversation> conversations = MessageSource.getConversations(this);
        String appName = getAppLabel(sbn.getPackageName());
        // Pruning before the loop keeps the sent list limited to conversations that still exist,
        // so a key removed here would be broadcast again if that conversation reappears.
        pruneSentNotifications(conversations);

        for (int i = 0; i < conversations.size(); i++) {
            SmsConversation conversation = conversations.get(i);
            ReplyMessageNotification rmn =
                    new ReplyMessageNotification(
                            conversation.date,
                            "message".getBytes(),
                            conversation.name,
                            conversation.body,
                            sbn.getPackageName(),
                            sbn.getNotification().contentIntent,
                            MessageSource.getLaunchIntent(getApplicationContext(), sbn.getPackageName()),
                            sbn.getId() + i,
                            sbn.getTag() + i,
                            "" + conversation.getId(),
                            conversation.phoneNumber,
                            appName,
                            conversation.getAttachmentType());

            postIfNew(rmn);
        }
    }

    /**
     * The key is recorded only after broadcasting, so the same phone number and date are not
     * resent on the next SMS notification.
     */
    private void postIfNew(ReplyMessageNotification rmn) {
        if (isNew(rmn)) {
            broadcastNotification(rmn);
            sentNotifications.add(new NotificationKey(rmn.phoneNumber, rmn.date));
        }
    }

    // Forget sent messages that are no longer among the current conversations
    private void pruneSentNotifications(List<SmsConversation> conversations) {
        List<NotificationKey> keys = new ArrayList<>();
        for (SmsConversation conversation : conversations) {
            keys.add(new NotificationKey(conversation.phoneNumber, conversation.date));
        }
        sentNotifications.retainAll(keys);
    }

    /**
     * Scans every stored key and returns false if any key compares equal to the reply
     * notification.
     */
    private boolean isNew(ReplyMessageNotification rmn) {
        boolean retVal = true;
        for (NotificationKey key : sentNotifications)
            retVal = key.equals(rmn) ? false : retVal;
        return retVal;
    }

    private void postNotification(StatusBarNotification sbn) {
        // Only clearable notifications from other apps that are in the allowed set are forwarded;
        // the set stays empty until a request broadcast fills it.
        if (sbn.isClearable() && !isOwnPackage(sbn.getPackageName()) && isAllowedPackage(sbn.getPackageName())) {
            String key = "";

            String currentAppName = getAppLabel(sbn.getPackageName());

            // Devices without notification keys send an empty key, and cancelling then uses
            // package, tag and id instead.
            if (DeviceUtils.supportsNotificationKeys())
                key = sbn.getKey();

            Bundle extras = sbn.getNotification().extras;

            String title = getBundleText("android.title", extras);
            String message = getBundleText("android.text", extras);
            Bitmap icon = null;

            try {
                // getParcelable can throw ClassCastException when the stored large icon is not a
                // Bitmap, and the notification is then sent without an icon.
                icon = extras.getParcelable("android.largeIcon");
                if (icon != null && (icon.getHeight() > 200 || icon.getWidth() > 200)) {
                    icon = scaleBitmap(icon);
                }
            } catch (ClassCastException ignored) {
            }

            // Without an icon, the bytes of the text "null" are sent in place of PNG data.
            byte[] iconBytes = "null".getBytes();

            if (icon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                iconBytes = stream.toByteArray();
            }
            if (NotificationFilter.shouldDisplay(sbn.getPackageName(), NotificationFilter.getAttachmentType(sbn))) {
                Notification notification = new Notification(sbn.getPostTime(),
                        iconBytes,
                        title,
                        message,
                        sbn.getPackageName(),
                        sbn.getNotification().contentIntent,
                        MessageSource.getLaunchIntent(getApplicationContext(), sbn.getPackageName()),
                        sbn.getId(), sbn.getTag(), key,
                        currentAppName, NotificationFilter.getAttachment(sbn), NotificationFilter.getAttachmentType(sbn));
                notification.remoteActionPendingIntent = NotificationFilter.getReplyIntent(sbn);
                notification.remoteInputKey = NotificationFilter.getReplyKey(sbn);

                broadcastNotification(notification);
                // The bitmap is recycled only after its PNG bytes are taken, and only on this
                // branch, so a filtered-out notification leaves its icon alone.
                if (icon != null)
                    icon.recycle();
            }
        }
    }

    /**
     * Fits the longer side to 200 and keeps the aspect ratio. For example, 400x300 gives scale 0.5
     * and 200x150, and 300x600 gives scale 1/3 and 100x200.
     */
    private Bitmap scaleBitmap(Bitmap icon) {
        Log.e("NotificationService", "bmpWidth: " + icon.getWidth());
        int h = 200;
        int w = 200;
        float scale;
        if (icon.getWidth() >= icon.getHeight()) {
            scale = (float) w / icon.getWidth();
            h = (int) (icon.getHeight() * scale);
        } else {
            scale = (float) h / icon.getHeight();
            w = (int) (icon.getWidth() * scale);

        }
        Log.e("NotificationService", "scale: " + scale);
        Log.e("NotificationService", "h: " + h + " w: " + w);
        return Bitmap.createScaledBitmap(icon, w, h, true);
    }

    private void broadcastNotification(BaseNotification n) {
        Intent intent = IntentFactory.createNotificationPostedIntent(n);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private String getAppLabel(String pkgName) {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        String currentAppName = "";

        try {
            applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            currentAppName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (final PackageManager.NameNotFoundException | NullPointerException e) {
            // Falls back to the last segment of the package name, so "com.example.chat" becomes
            // "chat"; if the split yields no parts, the label stays empty.
            String[] pkg = pkgName.split("\\.");
            if (pkg.length > 0) {
                currentAppName = pkg[pkg.length - 1];
            } else {
                if (pkg.length == 1)
                    currentAppName = pkg[0];
            }
        }

        return currentAppName;
    }


    /**
     * A missing key makes getCharSequence return null, and the resulting exception is caught, so
     * absent title or text comes back as "".
     */
    public String getBundleText(String key, Bundle extras) {
        String result = "";
        try {
            result = extras.getCharSequence(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.e("NotificationService", "removed: " + sbn.getPackageName());
        if (sbn.isClearable() && !isOwnPackage(sbn.getPackageName()) && isAllowedPackage(sbn.getPackageName())) {
            String key = "";
            String appTitle = " ";
            String appName = getAppLabel(sbn.getPackageName());

            if (sbn.getPackageName().equals("com.htc.sense.mms"))
                Log.e("NotificationService", "id: " + sbn.getId());

            if (DeviceUtils.supportsNotificationKeys())
                key = sbn.getKey();

            // Removal sends placeholder " " text and no icon or attachment; receivers get the post
            // time, id, tag, key and package to match it against.
            Intent removedIntent = IntentFactory.createNotificationRemovedIntent(
                    new Notification(
                            sbn.getPostTime(),
                            null,
                            appTitle,
                            appTitle,
                            sbn.getPackageName(),
                            sbn.getNotification().contentIntent,
                            MessageSource.getLaunchIntent(getApplicationContext(), sbn.getPackageName()),
                            sbn.getId(),
                            sbn.getTag(),
                            key,
                            appName,
                            null, null));
            removedIntent.setPackage(getPackageName());
            sendBroadcast(removedIntent);
        }
    }

    /**
     * Replays current notifications oldest first through onNotificationPosted, so they pass the
     * same filters as new ones under the newly set allowed packages.
     */
    private void postActiveNotifications() {
        Logger.trace();
        StatusBarNotification[] activeNotifications = getActiveNotifications();
        if (activeNotifications != null && activeNotifications.length > 0) {
            ArrayList<StatusBarNotification> notifications =
                    new ArrayList<StatusBarNotification>(Arrays.asList(activeNotifications));
            Collections.sort(notifications, new Comparator<StatusBarNotification>() {
                @Override
                public int compare(StatusBarNotification lhs, StatusBarNotification rhs) {
                    return Long.valueOf(lhs.getPostTime()).compareTo(rhs.getPostTime());
                }
            });
            for (StatusBarNotification sbn : notifications) {
                onNotificationPosted(sbn);
            }
        }
    }

    private boolean isOwnPackage(String packageName) {
        return getPackageName().equals(packageName);
    }

    private boolean isAllowedPackage(String packageName) {
        return getAllowedPackages().contains(packageName);
    }

    /**
     * Registered with the signature-level permission in registerActionReceiver, so only senders
     * holding that permission reach these actions.
     */
    private class NotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(IntentFactory.ACTION_NOTIFICATION_REQUEST)) {
                NotificationRequestBundle extras = intent.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION_REQUEST);
                if (extras != null) {
                    // Installs a new set copied from the request rather than sharing the bundle's
                    // collection.
                    setAllowedPackages(new HashSet<>(extras.packages));
                    //post active notifications for allowed packages
                    postActiveNotifications();
                }
            } else if (action.equals(IntentFactory.ACTION_NOTIFICATION_CANCEL)) {
                NotificationCancelBundle extras = intent.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION_CANCEL);
                if (extras != null) {
                    try {
                        // Cancels by key where keys are supported, otherwise by package, tag and
                        // id; any exception from the cancel call is printed and ignored.
                        if (DeviceUtils.supportsNotificationKeys())
                            cancelNotification(extras.key);
                        else
                            cancelNotification(extras.packageName, extras.tag, extras.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
