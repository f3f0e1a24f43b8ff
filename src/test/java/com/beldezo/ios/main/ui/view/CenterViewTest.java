/*
 * Tests of CenterView, which lists notifications that arrive as broadcasts, runs quick replies,
 * shows a media row, handles camera and flashlight swipes, shows time and date, and places ads.
 * Before each test, show() attaches a new 480 by 1600 px view through TestSupport, with a
 * LockScreenCallback that appends every call to calls. Tests then assert on the order of callbacks
 * and on the intents or pending intents the view asked to open. post() sends a posted-notification
 * broadcast and idles 100 ms so the row appears. row() always reads the first child of the list,
 * which is the newest notification whenever several are posted.
 */
package com.beldezo.ios.main.ui.view;

import android.Manifest;
import android.app.PendingIntent;
import android.content.*;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadata;
import android.media.session.*;
import android.provider.MediaStore;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.*;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.*;
import com.beldezo.ios.main.util.AppPrefs;
import com.caldano.lockscreentemplate.budle.NotificationCancelBundle;
import com.caldano.lockscreentemplate.domain.notification.*;
import com.caldano.lockscreentemplate.listener.LockScreenCallback;
import com.caldano.lockscreentemplate.util.*;
import com.lomo.iphonex.lock.screen.R;
import com.lomo.iphonex.lock.screen.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.*;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CenterViewTest {
    private final Context context = TestSupport.context();
    /**
     * The list holds intents, pending intents and strings such as "new" or "swiping true", in the
     * order the callbacks were called.
     */
    private final List<Object> calls = new ArrayList<>();
    private CenterView view;
    private RecyclerView list;

    @Before
    public void show() {
        view = TestSupport.show(new CenterView(context, new LockScreenCallback() {
            public void open(Intent intent) { calls.add(intent); }
            public void open(PendingIntent pendingIntent) { calls.add(pendingIntent); }
            public void onNewNotification() { calls.add("new"); }
            public void notificationRemoved() { calls.add("removed"); }
            public void setInteracting(boolean interacting) { calls.add("interacting " + interacting); }
            public void setSwiping(boolean swiping) { calls.add("swiping " + swiping); }
            public void onQuickReplyClosed() { calls.add("closed"); }
            public void onAdClicked() { calls.add("ad"); }
        }), 480, 1600);
        list = view.findViewById(R.id.v_center_notification_recycler);
    }

    private static void idle(long millis) {
        idleMainLooper(millis, MILLISECONDS);
    }

    private void post(BaseNotification notification) {
        context.sendBroadcast(IntentFactory.createNotificationPostedIntent(notification));
        idle(100);
    }

    /**
     * The id serves as the pending intent's request code, the notification id and the key suffix.
     * Different ids therefore give PendingIntents that compare unequal.
     */
    private Notification chat(int id, String title) {
        return new Notification(0, null, title, "Hello", "com.chat", PendingIntent.getActivity(context, id, new Intent(),
                PendingIntent.FLAG_IMMUTABLE), null, id, null, "key" + id, "Chat", null, null);
    }

    private View row(int id) {
        return list.getChildAt(0).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Object last(List<?> items) {
        return items.get(items.size() - 1);
    }

    private int cancelledId() {
        // This reads the latest broadcast the application sent, which is the cancel the view
        // issues when a row is opened or cleared.
        Intent cancel = (Intent) last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        return ((NotificationCancelBundle) cancel.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION_CANCEL)).id;
    }

    /** A finger moved 440 px right (step 40) or left (step -40), between x 10 and 450. */
    private void drag(View target, int step) {
        // There are twelve events 16 ms apart at y 20, with x = 230 + (2i - 11) * step / 2. For
        // step 40, i = 0 gives 10 and i = 11 gives 450. The 2000 ms idle lets any settling
        // animation finish.
        for (int i = 0; i <= 11; i++)
            target.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 230 + (2 * i - 11) * step / 2, 20, 0));
        idle(2000);
    }

    @Test
    public void aPostedNotificationShowsUntilRemovedAndIsAnnouncedAfterTheDelay() {
        ViewGroup window = (ViewGroup) view.getParent();
        window.removeView(view); // the lock hidden and shown again
        window.addView(view);
        // This post comes after the reattach, so it checks that rows still arrive.
        post(chat(1, "Ann"));
        assertEquals("Ann Hello Chat", text(row(R.id.notification_title)) + " " + text(row(R.id.notification_text))
                + " " + text(row(R.id.notification_app_name)));
        // Ann's announcement fires during this 4 s wait. Bob comes and Ann is removed only 100 ms
        // before the check, so a single "new" is recorded.
        idle(4000);
        post(chat(2, "Bob"));
        // The removal carries id 1 and key1 with a different title, so the row must be matched by
        // id or key and not by its text.
        context.sendBroadcast(IntentFactory.createNotificationRemovedIntent(chat(1, " ")));
        idle(100);

        assertEquals(1, list.getChildCount());
        assertEquals("Bob", text(row(R.id.notification_title)));
        assertEquals("[new, removed, interacting false]", calls.toString());
    }

    @Test
    public void aTapOrARightSwipeOpensARowAndTheClearButtonDismissesIt() {
        Notification ann = chat(1, "Ann"), bob = chat(2, "Bob");
        post(ann);
        post(bob);
        // Tapping the top row opens Bob's pending intent and cancels id 2.
        row(R.id.notification_foreground).performClick();
        assertEquals(bob.pendingIntent, calls.get(0));
        assertEquals(2, cancelledId());

        // A right drag opens the only remaining row, Ann's. Swiping is reported first, and the
        // list is then empty.
        drag(list, 40);
        assertEquals("[swiping true, " + ann.pendingIntent + "]", calls.subList(1, 3).toString());
        assertEquals(0, list.getChildCount());

        post(chat(3, "Cy"));
        post(chat(4, "Di"));
        // A left drag slides Di's row aside instead of opening it.
        drag(list, -40);
        list.draw(new Canvas()); // a frame: Di's row is drawn slid away, CLEAR at its right end
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 440, 20, 0));
        idle(100);
        assertEquals("Cy", text(row(R.id.notification_title)));
        assertEquals(1, list.getChildCount());
        assertEquals(4, cancelledId());
    }

    /** Answers the first row in the quick reply window. */
    private void reply(String message) {
        // With quick reply on, the tap hides the whole CenterView and adds a reply window, which
        // is the last view the window manager holds.
        row(R.id.notification_foreground).performClick();
        assertEquals(View.GONE, view.getVisibility());
        View window = (View) last(((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews());
        ((EditText) window.findViewById(R.id.quick_reply_input)).setText(message);
        window.findViewById(R.id.quick_reply_send).performClick();
        idle(100);
        assertFalse(window.isAttachedToWindow());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, list.getChildCount());
        // After sending, the window is detached, the view is shown again and the row is gone.
        // "closed" comes just before the final callback.
        assertEquals("closed", calls.get(calls.size() - 2));
    }

    @Test
    public void quickReplySendsThroughTheReplyActionOrBySmsOrOpensItsSettings() {
        PreferenceUtils.setQuickReplyEnabled(context, true);
        Notification chat = chat(1, "Ann");
        // A reply action and a remote input key make the reply go through that broadcast, with the
        // text "Soon" under the key "text".
        chat.remoteActionPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        chat.remoteInputKey = "text";
        post(chat);
        reply("Soon");
        Intent sent = (Intent) last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        assertEquals("Soon", RemoteInput.getResultsFromIntent(sent).getCharSequence("text").toString());

        // A ReplyMessageNotification from +111 takes the SMS path instead, and the shadow
        // SmsManager records the destination and text.
        post(new ReplyMessageNotification(0, null, "+111", "Hi", "sms", null, null, 7, null, "1", "+111", "SMS", null));
        reply("On my way");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+111 On my way", sms.getDestinationAddress() + " " + sms.getText());

        PreferenceUtils.setQuickReplyEnabled(context, false);
        post(chat);
        row(R.id.notification_foreground).performClick();
        // With quick reply off, tapping the row asks the callback to open QuickReplySettings.
        assertEquals(QuickReplySettings.class.getName(), ((Intent) last(calls)).getComponent().getClassName());
    }

    @Test
    public void anActiveMediaSessionShowsItsRowWithProgressAndControlsIt() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        List<String> controls = new ArrayList<>();
        ISessionController session = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    controls.add(method.getName());
                    return method.getName().equals("hashCode") ? 0 : null;
                });
        MediaController controller = new MediaController(context, new MediaSession.Token(0, session));
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200000).build());
        // 125000 ms is 2 minutes 5 seconds, which shows as 02:05. A half-hour zone offset would
        // change the minutes if the position were formatted as a local clock time.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 125000, 0).build());
        view.showPremiumAd(); // the list hides before it lays out the media row: the first tick finds no row
        shadowOf(context.getSystemService(MediaSessionManager.class)).addController(controller);
        // The first second of ticks runs while the ad hides the list. After the ad is closed, the
        // next second lays out the media row.
        idle(1000);
        view.findViewById(R.id.close_ad).performClick();
        idle(1000);

        assertEquals("Song 02:05", text(row(R.id.vh_music_title)) + " " + text(row(R.id.vh_music_currentTime)));
        assertEquals(125000, ((ProgressBar) row(R.id.vh_music_progress_bar)).getProgress());
        // Earlier calls are cleared, so only the three presses are compared. While the state is
        // PLAYING, the play button sends pause.
        controls.clear();
        row(R.id.vh_music_prev).performClick();
        row(R.id.vh_music_play).performClick();
        row(R.id.vh_music_next).performClick();
        assertEquals("[previous, pause, next]", controls.toString());
        // setDefault(null) goes back to the JVM's own default zone for the tests that follow.
        TimeZone.setDefault(null);
    }

    @Test
    public void theCameraSwipeOpensTheCameraAndTheFlashSwipeTogglesTheTorchWithPermission() {
        drag(view.findViewById(R.id.v_center_camera), 40);
        // A right swipe on the camera icon asks the callback to open the still-image camera
        // action.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, ((Intent) calls.get(0)).getAction());

        ShadowCameraManager camera = shadowOf(context.getSystemService(CameraManager.class));
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        View flash = view.findViewById(R.id.v_center_flash);
        drag(flash, 40); // no permission: nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once CAMERA is granted, each flash swipe flips the torch on camera "0": on, then off.
        drag(flash, 40);
        assertTrue(camera.getTorchMode("0"));
        drag(flash, 40);
        assertFalse(camera.getTorchMode("0"));
    }

    @Test
    public void timeAndDateFollowTheStoredFormatAndTheUnlockBarItsSetting() {
        TimeDateView clock = view.findViewById(R.id.v_center_time_date);
        for (String format : new String[]{"HH:mm", "h:mm"}) {
            // Both a 24-hour and a 12-hour format are stored in turn, and updateTime must apply
            // each one.
            PreferenceUtils.setTimeFormat(context, format);
            view.updateTime();
            assertEquals(new SimpleDateFormat(format).format(new Date()), text(clock.getChildAt(0)));
        }
        view.updateDate();
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()), text(clock.getChildAt(1)));
        View bar = view.findViewById(R.id.v_center_unlock_bar);
        // Visibility and text are joined into one string, so one assertion covers both.
        assertEquals(View.VISIBLE + " Swipe up to unlock", bar.getVisibility() + " " + text(bar));

        PreferenceUtils.setUnlockBarEnabled(context, false);
        // A view built after the setting is disabled reads it at construction and hides the bar.
        // This view is given a null callback.
        View hidden = TestSupport.show(new CenterView(context, null), 480, 1600);
        assertEquals(View.GONE, hidden.findViewById(R.id.v_center_unlock_bar).getVisibility());
    }

    @Test
    public void adsOfferPremiumOnTheSixthShowAndRequestANativeAdPastTheLaunchLimit() {
        View ads = view.findViewById(R.id.adsLayout);
        // Five shows keep the ad layout hidden and the list visible, and a native ad request logs
        // "No fill".
        for (int i = 1; i <= 5; i++)
            view.onShow();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(ShadowLog.getLogs().toString().contains("No fill"));

        // The sixth show offers premium: its layout is visible and the list hidden. Buying goes to
        // InAppBilling, and closing restores the list.
        view.onShow();
        assertEquals(View.VISIBLE, view.findViewById(R.id.buy_premium_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        view.findViewById(R.id.buy_premium).performClick();
        assertEquals(InAppBilling.class.getName(), ((Intent) calls.get(0)).getComponent().getClassName());
        view.findViewById(R.id.close_ad).performClick();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        AppPrefs.setPremium(context, true);
        ShadowLog.clear();
        // The log is cleared first so the "No fill" check sees only this show. With premium set
        // and a show count of 45, no ad is shown or requested.
        PreferenceUtils.setAdShowCount(context, 45);
        view.onShow();
        assertEquals(View.GONE, ads.getVisibility());
        assertFalse(ShadowLog.getLogs().toString().contains("No fill"));
    }
}
