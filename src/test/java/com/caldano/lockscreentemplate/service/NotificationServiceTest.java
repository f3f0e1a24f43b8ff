/*
 * Robolectric tests of the notification listener service and the broadcasts it sends. Setup binds
 * the service as a listener and registers a receiver that collects posted and removed
 * notifications into two lists. An allow request names the packages to forward; posted, removed
 * and already active notifications from those packages are then sent on, while SMS notifications
 * are rebuilt from a fake SMS inbox cursor. Tests also cover cancelling, hiding media players and
 * attaching big pictures.
 */
package com.caldano.lockscreentemplate.service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.service.notification.*;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.domain.notification.*;
import com.caldano.lockscreentemplate.filter.NotificationFilter;
import com.caldano.lockscreentemplate.listener.NotificationListener;
import com.caldano.lockscreentemplate.receiver.NotificationReceiver;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.lomo.iphonex.lock.screen.TestSupport;

import net.grandcentrix.tray.AppPreferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = TestSupport.context();
    private final List<BaseNotification> posted = new ArrayList<>();
    private final List<BaseNotification> removed = new ArrayList<>();
    private NotificationService service;

    @Before
    public void bind() {
        service = Robolectric.buildService(NotificationService.class).create().get();
        // Calling onBind with the listener interface action mirrors the system binding a listener
        // service.
        service.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        // Only broadcasts matching the notification filter reach the two lists.
        context.registerReceiver(new NotificationReceiver(new NotificationListener() {
            public void onNotificationPosted(BaseNotification notification) { posted.add(notification); }
            public void onNotificationRemoved(BaseNotification notification) { removed.add(notification); }
        }), IntentFactory.createNotificationFilter());
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled after each broadcast.
        idleMainLooper();
    }

    private void allow(String... packages) {
        send(new Intent(IntentFactory.ACTION_NOTIFICATION_REQUEST)
                .putExtra(IntentFactory.EXTRA_NOTIFICATION_REQUEST, new NotificationRequestBundle(Arrays.asList(packages))));
    }

    private void post(StatusBarNotification... notifications) {
        for (StatusBarNotification sbn : notifications)
            service.onNotificationPosted(sbn);
        // One idle after all the posts delivers every resulting broadcast.
        idleMainLooper();
    }

    private StatusBarNotification sbn(String packageName, int id, long postTime, NotificationCompat.Builder builder) {
        // Package and op package are the same, the tag is null and uid, pid and score are 0; each
        // built notification gets a small icon.
        return new StatusBarNotification(packageName, packageName, id, null, 0, 0, 0,
                builder.setSmallIcon(android.R.drawable.star_on).build(), Process.myUserHandle(), postTime);
    }

    private NotificationCompat.Builder text(String title, String text) {
        return new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text);
    }

    @Test
    public void anAllowedAppsClearableNotificationArrives() {
        allow("com.chat", context.getPackageName());
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent("open"), 0);
        PendingIntent reply = PendingIntent.getBroadcast(context, 0, new Intent("reply"), 0);
        StatusBarNotification chat = sbn("com.chat", 1, 10, text("Ann", "Hello").setContentIntent(open).addAction(
                new NotificationCompat.Action.Builder(0, "Reply", reply).addRemoteInput(new RemoteInput.Builder("text").build()).build()));
        // A large icon in the extras gives the forwarded notification icon bytes.
        chat.getNotification().extras.putParcelable("android.largeIcon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Only the first of four posts passes: com.other is not allowed, the app's own package is
        // dropped even though allowed, and the ongoing one is not clearable.
        post(chat, sbn("com.other", 2, 10, text("Bob", "Hi")), sbn(context.getPackageName(), 3, 10, text("Own", "Hi")),
                sbn("com.chat", 4, 10, text("Ongoing", "Hi").setOngoing(true)));

        assertEquals(1, posted.size());
        Notification notification = (Notification) posted.get(0);
        // The app name for com.chat is chat, and the reply action's intent and remote input key
        // are copied.
        assertEquals(Arrays.asList("Ann", "Hello", "chat", chat.getKey(), open, reply, "text"), Arrays.asList(notification.title,
                notification.message, notification.appName, notification.key, notification.pendingIntent,
                notification.remoteActionPendingIntent, notification.remoteInputKey));
        // The icon bytes must differ from the bytes of the text null.
        assertFalse(Arrays.equals("null".getBytes(), notification.iconBytes));
    }

    @Test
    public void aRemovedNotificationArrivesAsARemoval() {
        allow("com.chat");
        StatusBarNotification chat = sbn("com.chat", 1, 10, text("Ann", "Hello"));
        // Removals are filtered by the allowed packages too, so the com.other one is dropped.
        service.onNotificationRemoved(chat);
        service.onNotificationRemoved(sbn("com.other", 2, 10, text("Bob", "Hi")));
        idleMainLooper();

        assertEquals(1, removed.size());
        assertEquals(chat.getKey(), removed.get(0).key);
        assertEquals(0, posted.size());
    }

    @Test
    public void aRequestSetsTheAllowedAppsAndPostsTheActiveNotificationsOldestFirst() {
        // Post times 20, 5 and 10; only com.chat is allowed, so the request sends the one at 10,
        // then the one at 20.
        shadowOf(service).addActiveNotification(sbn("com.chat", 1, 20, text("Newer", "b")));
        shadowOf(service).addActiveNotification(sbn("com.other", 2, 5, text("Other", "c")));
        shadowOf(service).addActiveNotification(sbn("com.chat", 3, 10, text("Older", "a")));
        allow("com.chat");

        assertEquals(2, posted.size());
        assertEquals("Older Newer", posted.get(0).title + " " + posted.get(1).title);
    }

    @Test
    public void aCancelBundleCancelsThatNotification() {
        StatusBarNotification chat = sbn("com.chat", 1, 10, text("Ann", "Hello"));
        shadowOf(service).addActiveNotification(chat);
        shadowOf(service).addActiveNotification(sbn("com.chat", 2, 10, text("Bob", "Hi")));
        // The cancel intent names the package, a null tag, id 1 and the key, so only id 1 leaves
        // the active list.
        send(IntentFactory.createCancelIntent("com.chat", null, 1, chat.getKey()));

        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(2, service.getActiveNotifications()[0].getId());
    }

    /** The SMS provider's unread messages, newest first. */
    private void inbox(Object[]... rows) {
        // Each row is thread_id, address, body and date, served for the inbox URI.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("thread_id", "address", "body", "date"));
        cursor.setResults(rows);
        shadowOf(context.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), cursor);
    }

    @Test
    public void anSmsPostPostsEachConversationOnceAndThenEachNewMessage() {
        // Quick reply on and READ_SMS granted; no allow request is sent, yet SMS notifications are
        // still forwarded.
        new AppPreferences(context).put("sms_quick_reply", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Object[] yo = {2L, "+222", "Yo", 200L};
        Object[] stillThere = {1L, "+111", "Still there?", 300L};
        StatusBarNotification sms = sbn("com.android.mms", 7, 300, text("+111", "Still there?"));
        // Thread 1 has messages at 300 and 100 and thread 2 one at 200, so the first post sends
        // one notification per thread, each with its newest message.
        inbox(stillThere, yo, new Object[]{1L, "+111", "Hi", 100L});
        post(sms);
        inbox(stillThere, yo);
        // The same inbox again holds nothing new, so this post adds nothing.
        post(sms);

        assertEquals(2, posted.size());
        ReplyMessageNotification first = (ReplyMessageNotification) posted.get(0);
        // Title and phone number are both the sender address, and the date is the message's 300.
        assertEquals("+111 Still there? +111 300", first.title + " " + first.message + " " + first.phoneNumber + " " + first.date);
        assertEquals("+222", ((ReplyMessageNotification) posted.get(1)).phoneNumber);

        // A newer message in thread 2 at 400 adds exactly one notification with that body.
        inbox(new Object[]{2L, "+222", "New", 400L}, stillThere, yo);
        post(sms);
        assertEquals(3, posted.size());
        assertEquals("New", posted.get(2).message);
    }

    @Test
    public void aPlayersNotificationIsHiddenAndABigPictureIsAttached() {
        allow("com.player", "com.photos");
        NotificationCompat.Builder player = text("Song", "Artist");
        // The media-session key is present with a null value, and with it the player's
        // notification is not forwarded.
        player.getExtras().putParcelable(NotificationCompat.EXTRA_MEDIA_SESSION, null);
        post(sbn("com.player", 1, 10, player), sbn("com.photos", 2, 10, text("Photo", "shared")
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))));

        assertEquals(1, posted.size());
        Notification photo = (Notification) posted.get(0);
        // The big picture style's bitmap becomes an image attachment.
        assertEquals(NotificationFilter.ATTACHMENT_IMAGE, photo.attachmentType);
        assertNotNull(photo.attachment);
    }
}
