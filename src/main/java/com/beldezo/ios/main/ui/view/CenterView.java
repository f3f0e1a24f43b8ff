/*
 * Builds the lock screen's center panel: a clock, a swipeable notification list fed by a broadcast
 * receiver, media controls fed by a MediaPresenter, camera and torch shortcuts, and either a
 * premium banner or a native ad in place of the list. Notifications arrive through
 * onNotificationPosted and onNotificationRemoved and go into NotificationAdapter. Taps, swipes and
 * dismissals come back through the adapter listeners and become pending intents, cancel broadcasts
 * or a quick-reply overlay, reported to the LockScreenCallback. The receiver, presenter and a 4000
 * ms delay timer are set up in the constructor, released on detach and set up again on attach. Ad
 * choices depend on counters kept in PreferenceUtils, updated each time onShow calls loadAds.
 */
package com.beldezo.ios.main.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.debug.log.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.caldano.lockscreentemplate.filter.NotificationFilter;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.listener.ClockListener;
import com.caldano.lockscreentemplate.listener.LockScreenCallback;
import com.caldano.lockscreentemplate.listener.NotificationListener;
import com.caldano.lockscreentemplate.receiver.NotificationReceiver;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.caldano.lockscreentemplate.util.WindowUtils;
import com.caldano.lockscreentemplate.ui.view.NotificationRecyclerView;
import com.beldezo.ios.main.media.MediaPresenter;
import com.beldezo.ios.main.ui.adapter.NotificationAdapter;
import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.QuickReplySettings;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.beldezo.ios.main.ui.slidingpanel.SlidingPanels;
import com.beldezo.ios.main.ui.view.swipe.SwipeHelper;
import com.beldezo.ios.main.util.FixLinearLayoutManager;
import com.beldezo.ios.remotecontroller.media.RemoteMediaController;
import com.lomo.iphonex.lock.screen.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the adapter, presenter, clock, receiver and quick-reply listener interfaces itself,
 * so this one instance is handed to each of them as the listener.
 */
public class CenterView extends RelativeLayout implements NotificationListener, ClockListener,
        MediaPresenter.Listener, NotificationAdapter.NotificationActionListener,
        NotificationAdapter.MediaActionListener, QuickReplyView.SendButtonListener,
        QuickReplyView.CloseButtonListener {

    private RoundedCornerRelaiveLayout buyPremiumLayout;
    private LinearLayout adsLayout, adRoot;
    private TimeDateView timeDateView;
    private NotificationRecyclerView notificationRecyclerView;
    private NotificationAdapter notificationAdapter;
    private View tintView;
    private NotificationReceiver notificationReceiver;
    private Handler handler;
    private Runnable delayRunnable;
    private QuickReplyView quickReplyView;
    /**
     * The ad from the latest loadNativeAd call; showNativeAd ignores any other Ad instance.
     */
    private NativeAd nativeAd;
    private MediaView adMedia;
    private MediaPresenter presenter;
    private ExpandingImageView cameraView;
    private ExpandingImageView flashView;
    /**
     * Result of the last shouldShowPremiumAd call, kept for loadAds.
     */
    private boolean showAd;
    private FirebaseAnalytics analytics;

    /**
     * Tracks what the flash swipe last asked for; it flips on every permitted swipe, whatever the
     * camera call did, since turnTorchOn and turnTorchOff swallow their errors.
     */
    private boolean torchOn = false;
    // Camera kept open while the torch is on (pre-Marshmallow devices)
    private Camera torchCamera;
    // While set, touches on the notification list are consumed; cleared when a view is recycled
    private AtomicBoolean touchBlocked = new AtomicBoolean(false);

    private LockScreenCallback callback;
    /**
     * Set by delayRunnable 4000 ms after the timer starts; until then posted notifications are
     * added without calling callback.onNewNotification.
     */
    private boolean delayPassed = false;
    /**
     * isLaunchLimitExceeded returns true once the stored count is above this, that is from the
     * fifth call after the count is 0.
     */
    private int launchLimit = 3;

    /**
     * fbAdLoaded becomes true only in onAdLoaded and is never cleared; it gates resetLaunchCount.
     */
    private boolean launchCountExceeded = false;
    private boolean fbAdLoaded = false;

    /**
     * Builds everything at once: views, adapter, the first receiver and presenter registration,
     * and the 4000 ms timer. new Handler() binds to the constructing thread's Looper, so the view
     * must be created on a thread that has one, normally the main thread.
     */
    public CenterView(Context context, LockScreenCallback callback) {
        super(context);
        this.callback = callback;
        init();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again what onDetachedFromWindow released; the first attach finds both set.
        registerNotificationReceiver();
        if (presenter == null) {
            initPresenter();
        }
        // So is a delay timer that a detach removed before it fired.
        if (!delayPassed) {
            handler.removeCallbacks(delayRunnable);
            handler.postDelayed(delayRunnable, 4000);
        }
        updateUnlockBarVisibility();
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    /**
     * Order matters: views must be inflated before the recycler is found, the adapter must exist
     * before initRecyclerView sets it, and startDelayTimer creates the handler that
     * onAttachedToWindow and onDetachedFromWindow use.
     */
    private void init() {
        Log.e("CenterView", "INIT");
        initViews();
        notificationAdapter = new NotificationAdapter(getContext(), this, this);
        initRecyclerView();
        updateTime();
        updateDate();
        startDelayTimer();
    }

    private void initPresenter() {
        presenter = new MediaPresenter(getContext());
        presenter.attach(this);
    }

    /**
     * While the stored count is 3 or less it stores the count plus one and returns false; with 4
     * stored it returns true without counting further. From 0, calls one to four return false and
     * the fifth returns true, until resetLaunchCount writes 0.
     */
    private boolean isLaunchLimitExceeded() {
        int launchCount = PreferenceUtils.getLaunchCount(getContext());
        if (launchCount > launchLimit) {
            return true;
        }
        PreferenceUtils.setLaunchCount(getContext(), ++launchCount);
        return false;
    }

    /**
     * Both counters are updated on every call, even for ad-free users. The premium banner wins
     * over the native ad, and the native ad is only requested once the launch limit is passed.
     */
    public void loadAds() {
        launchCountExceeded = isLaunchLimitExceeded();
        showAd = shouldShowPremiumAd();

        if (!PurchaseManager.getInstance().isAdFree()) {
            if (showAd) {
                showPremiumAd();
            } else if (launchCountExceeded) {
                loadNativeAd();
            }
        }
    }

    /**
     * Increments the stored count first, so the banner is chosen when the new count is 6, 46, 86
     * and so on. Any other count hides both ad views and shows the list, and this happens before
     * loadAds checks the purchase state.
     */
    private boolean shouldShowPremiumAd() {
        int counter = PreferenceUtils.getAdShowCount(getContext());
        PreferenceUtils.setAdShowCount(getContext(), ++counter);
        Logger.log(counter);
        if (counter % 40 == 6) {
            return true;
        } else {
            hideAds();
            return false;
        }
    }

    /**
     * Swaps the notification list for the premium banner and hides the native ad block that shares
     * the same container. Click listeners are set again on each call; closing returns to the list
     * through hideAds.
     */
    public void showPremiumAd() {
        buyPremiumLayout.setVisibility(VISIBLE);
        adsLayout.setVisibility(VISIBLE);

        notificationRecyclerView.setVisibility(GONE);
        findViewById(R.id.ad_fb_root).setVisibility(GONE);
        findViewById(R.id.buy_premium).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InAppBilling.class);
                callback.open(intent);
            }
        });

        findViewById(R.id.close_ad).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAds();
            }
        });

    }

    /**
     * Only after a native ad has loaded in this instance does this write 0, so the next four
     * loadAds calls request no native ad.
     */
    public void resetLaunchCount() {
        if (fbAdLoaded) PreferenceUtils.setLaunchCount(getContext(), 0);
    }

    /**
     * Loading is asynchronous; the ad is shown only from onAdLoaded, and an error is just logged,
     * leaving the list that shouldShowPremiumAd already made visible.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getContext(), "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Marks the load for resetLaunchCount and hides the list before the ad views are
                // filled.
                fbAdLoaded = true;
                notificationRecyclerView.setVisibility(GONE);
                showNativeAd(ad);
                Logger.trace();
            }

            @Override
            public void onAdClicked(Ad ad) {
                callback.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.log("onLoggingImpression");
            }
        });
        nativeAd.loadAd();
    }

    public void showNativeAd(Ad ad) {
        // Drops a callback for any Ad other than the current nativeAd, such as one from an earlier
        // loadNativeAd call that was replaced.
        if (ad != nativeAd) {
            return;
        }

        adsLayout.setVisibility(VISIBLE);
        buyPremiumLayout.setVisibility(GONE);
        findViewById(R.id.ad_fb_root).setVisibility(VISIBLE);
        String title = nativeAd.getAdTitle();
        String adBody = nativeAd.getAdBody();
        adRoot = (LinearLayout) findViewById(R.id.ad_fb_root);
        TextView nativeAdTitle = (TextView) findViewById(R.id.ad_title);
        TextView nativeAdBody = (TextView) findViewById(R.id.native_ad_body);
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.ad_icon);
        TextView sponsoredLabel = (TextView) findViewById(R.id.native_ad_call_to_action);

        // The close count is read before it is incremented, so stored values 0, 5, 10 and so on
        // take the first branch, where showPremiumAd runs and adsLayout is then hidden; any other
        // value returns to the list.
        findViewById(R.id.fbAdClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int counter = PreferenceUtils.getAdCloseCount(getContext());
                Logger.log(counter);
                if (counter % 5 == 0) {
                    showPremiumAd();
                    adsLayout.setVisibility(GONE);
                } else {
                    hideAds();
                }
                PreferenceUtils.setAdCloseCount(getContext(), ++counter);
            }
        });
        adMedia = (MediaView) findViewById(R.id.native_ad_media);

        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd);
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        // Cleared first so repeated showNativeAd calls do not stack several AdChoices views.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView);

        nativeAdBody.setText(adBody);
        nativeAdTitle.setText(title);
        sponsoredLabel.setText(nativeAd.getAdCallToAction());

        Picasso
                .with(getContext())
                .load(nativeAd.getAdIcon().getUrl())
                .into(nativeAdIcon);
        adMedia.setNativeAd(nativeAd);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adMedia);
        clickableViews.add(sponsoredLabel);
        // Registers adRoot with the SDK, passing only the media view and the call-to-action label
        // as the clickable views.
        nativeAd.registerViewForInteraction(adRoot, clickableViews);
    }

    /**
     * Returns to the normal state: banner and ad container hidden, notification list shown.
     */
    private void hideAds() {
        buyPremiumLayout.setVisibility(GONE);
        notificationRecyclerView.setVisibility(VISIBLE);
        adsLayout.setVisibility(GONE);
    }

    /**
     * Creates the handler used by every later postDelayed and removeCallbacks call;
     * onDetachedFromWindow depends on it being non-null.
     */
    private void startDelayTimer() {
        handler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                delayPassed = true;
            }
        };
        // The delay is 4000 ms, from init and again from each attach until it has passed.
        handler.postDelayed(delayRunnable, 4000);
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_center, this);

        buyPremiumLayout = (RoundedCornerRelaiveLayout) findViewById(R.id.buy_premium_layout);
        timeDateView = (TimeDateView) findViewById(R.id.v_center_time_date);
        tintView = findViewById(R.id.v_center_tint_view);
        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        flashView = (ExpandingImageView) findViewById(R.id.v_center_flash);
        cameraView = (ExpandingImageView) findViewById(R.id.v_center_camera);
        // A completed swipe on the camera icon hands the camera intent from SlidingPanels to the
        // callback.
        cameraView.setOnSwipedListener(new ExpandingImageView.OnSwipedListener() {
            @Override
            public void onSwiped() {
                callback.open(SlidingPanels.camera());
            }
        });
        flashView.setOnSwipedListener(new ExpandingImageView.OnSwipedListener() {
            @Override
            public void onSwiped() {
                // Without CAMERA permission the swipe does nothing and torchOn stays as it was.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (!torchOn) {
                        turnTorchOn();
                        torchOn = true;
                    } else {
                        turnTorchOff();
                        torchOn = false;
                    }
                }
            }
        });
    }

    /**
     * From Marshmallow on, CameraManager switches the torch of the first listed camera id without
     * opening a camera. Older devices open the default Camera, set torch flash mode and start a
     * preview, keeping the camera in torchCamera so turnTorchOff can release it. Errors are
     * swallowed or printed.
     */
    public void turnTorchOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cm = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraId = cm.getCameraIdList();
                cm.setTorchMode(cameraId[0], true);
            } catch (CameraAccessException e) {
            }
        } else {
            try {
                Camera cam = Camera.open();
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
                torchCamera = cam;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mirrors turnTorchOn. On older devices the field is cleared before release, so a throwing
     * stopPreview or release leaves no reference behind, and with no camera held nothing happens.
     */
    private void turnTorchOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cm = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraId = cm.getCameraIdList();
                cm.setTorchMode(cameraId[0], false);
            } catch (CameraAccessException e) {
            }
        } else {
            try {
                Camera cam = torchCamera;
                torchCamera = null;
                if (cam != null) {
                    cam.stopPreview();
                    cam.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wires the list: layout manager, adapter, transparent background, a touch filter and
     * SwipeHelper for horizontal swipes.
     */
    private void initRecyclerView() {
        notificationRecyclerView = (NotificationRecyclerView) findViewById(R.id.v_center_notification_recycler);
        notificationRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        notificationRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        notificationRecyclerView.setAdapter(notificationAdapter);
        notificationRecyclerView.setBackgroundColor(getResources().getColor(R.color.fully_transparent));
        notificationRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                touchBlocked.set(false);
            }
        });

        notificationRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the event, so the list's own touch handling never sees
                // it; with the flag false touches flow normally.
                return touchBlocked.get();
            }
        });

        SwipeHelper helper = new SwipeHelper(swipeCallback);
        helper.attachToRecyclerView(notificationRecyclerView);
        // The receiver and the presenter registered here are released in onDetachedFromWindow and
        // registered again in onAttachedToWindow.
        registerNotificationReceiver();
        initPresenter();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared so that onAttachedToWindow registers them again.
        if (notificationReceiver != null) {
            getContext().unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }

        // A pending delay starts again from a full 4000 ms on the next attach, not from where it
        // stopped.
        handler.removeCallbacks(delayRunnable);
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Read from preferences on every attach, so a settings change shows the next time the view is
     * attached.
     */
    private void updateUnlockBarVisibility() {
        if (PreferenceUtils.isUnlockBarEnabled(getContext())) {
            findViewById(R.id.v_center_unlock_bar).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.v_center_unlock_bar)).setText(PreferenceUtils.getUnlockText(getContext()));
        } else {
            findViewById(R.id.v_center_unlock_bar).setVisibility(GONE);
        }
    }

    @Override
    public void updateTime() {
        timeDateView.updateTime();
    }

    @Override
    public void updateDate() {
        timeDateView.updateDate();
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean hasNotifications() {
        return !notificationAdapter.isEmpty();
    }


    public boolean isEmpty() {
        return notificationAdapter.isEmpty();
    }

    /**
     * The null check makes the calls from initRecyclerView and from the first onAttachedToWindow
     * register a single receiver.
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver(this);
            getContext().registerReceiver(notificationReceiver, IntentFactory.createNotificationFilter());
        }
    }

    @Override
    public void onNotificationPosted(BaseNotification notification) {
        notificationAdapter.addNotification(notification);
        // Notifications posted before delayPassed is set still reach the list but do not notify
        // the callback.
        if (delayPassed) {
            callback.onNewNotification();
        }
    }

    @Override
    public void onNotificationRemoved(BaseNotification notification) {
        Log.e("CenterView", "onNotificationRemoved: ");
        notificationAdapter.removeNotification(notification);
        callback.notificationRemoved();
        callback.setInteracting(false);
    }

    /**
     * Called each time the panel is shown: recomputes the ads and records the two reply settings
     * as Crashlytics keys.
     */
    public void onShow() {
        loadAds();
        Crashlytics.setBool("SmsQuick", PreferenceUtils.isSmsQuickEnabled(getContext()));
        Crashlytics.setBool("QuickReply", PreferenceUtils.isQuickReplyEnabled(getContext()));
    }

    /**
     * Only a Notification with a remote action intent, or any ReplyMessageNotification, can be
     * answered inline; any other BaseNotification returns false.
     */
    private boolean canQuickReply(BaseNotification notification) {
        boolean canReply = false;
        if (notification instanceof Notification) {
            canReply = ((Notification) notification).remoteActionPendingIntent != null;
        } else if (notification instanceof ReplyMessageNotification) {
            canReply = true;
        }
        return canReply;
    }

    /**
     * No drag directions and both horizontal swipe directions; SwipeHelper calls back here for
     * each row.
     */
    private SwipeHelper.SimpleCallback swipeCallback = new SwipeHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Replaces the default drawing: only the foreground follows the finger, and on a left
            // swipe the background fades in proportionally, so dX -60 over a swipe width of 120
            // gives alpha 0.5. Rows that are not a SwipeViewHolder are not moved here.
            if (viewHolder instanceof NotificationAdapter.SwipeViewHolder) {
                NotificationAdapter.SwipeViewHolder baseSwipeHolder = (NotificationAdapter.SwipeViewHolder) viewHolder;
                if (baseSwipeHolder.itemView != null) {
                    baseSwipeHolder.foregroundView.setTranslationX(dX);
                    if (dX < 0) {
                        float swipeWidth = baseSwipeHolder.getSwipeWidth();
                        baseSwipeHolder.backgroundView.setAlpha(-dX / swipeWidth);
                    }
                }
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows held by a FixedViewHolder report no swipe directions, so they cannot be swiped.
            if (viewHolder instanceof NotificationAdapter.FixedViewHolder) return 0;
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dragging to reorder is never accepted.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (direction == ItemTouchHelper.LEFT) {
                // Left swipes are ignored
            } else if (direction == ItemTouchHelper.RIGHT) {
                Log.e("CenterView", "onSwiped: ");
                callback.setSwiping(true);

                // A right swipe removes the row and, for a Notification, opens its content intent;
                // a ReplyMessageNotification is only removed.
                if (viewHolder instanceof NotificationAdapter.SwipeViewHolder) {
                    NotificationAdapter.SwipeViewHolder baseSwipeHolder = (NotificationAdapter.SwipeViewHolder) viewHolder;
                    BaseNotification notification = baseSwipeHolder.getNotification();
                    notificationAdapter.removeNotification(notification);
                    if (notification instanceof Notification) {
                        callback.open(((Notification) notification).pendingIntent);
                    }
                }
            }
        }

    };


    /**
     * Hides this panel while the overlay is up; closeQuickReply shows it again.
     */
    private void hideForQuickReply() {
        this.setVisibility(View.GONE);
        callback.setInteracting(false);
    }

    /**
     * Removes the overlay added in onNotificationClicked through the same application-context
     * WindowManager and shows this view again. It relies on quickReplyView still holding that
     * overlay, so it must run at most once per opened overlay.
     */
    private void closeQuickReply() {
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(quickReplyView);
        callback.onQuickReplyClosed();
        callback.setInteracting(false);
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSendClicked(String message, BaseNotification data) {
        // The overlay goes first, then the row, then the reply is handed to NotificationFilter
        // with the typed text.
        closeQuickReply();
        notificationAdapter.removeNotification(data);
        NotificationFilter.sendReply(data, getContext(), message);
    }

    @Override
    public void onCloseClicked() {
        closeQuickReply();
    }

    /**
     * Three outcomes: a replyable notification opens the quick-reply overlay when that feature is
     * unlocked, or its settings screen when it is not; anything else is opened and cancelled.
     */
    @Override
    public void onNotificationClicked(BaseNotification baseNotification) {
        if (baseNotification != null) {
            if (canQuickReply(baseNotification)) {
                if (PurchaseManager.getInstance().isQuickReplyUnlocked()) {
                    hideForQuickReply();
                    quickReplyView = new QuickReplyView(getContext());
                    quickReplyView.setSendButtonListener(this);
                    quickReplyView.setCloseButtonListener(this);
                    quickReplyView.setNotificationData(baseNotification);
                    ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(quickReplyView, WindowUtils.createOverlayParams());
                } else {
                    Intent intent = new Intent(getContext(), QuickReplySettings.class);
                    callback.open(intent);
                }

            } else {
                // This branch works on the adapter's current selection rather than the passed
                // notification: it is removed from the list, its pending intent is opened and a
                // cancel broadcast carries its package, tag, id and key.
                BaseNotification selectedNotification = notificationAdapter.selection.getNotification();
                notificationAdapter.removeNotification(selectedNotification);
                if (selectedNotification instanceof Notification) {
                    Notification notification = (Notification) selectedNotification;
                    callback.open(notification.pendingIntent);
                    Intent notificationsActionIntent = IntentFactory.createCancelIntent(notification.packageName, notification.tag, notification.id, notification.key);
                    getContext().sendBroadcast(notificationsActionIntent);
                }

                if (selectedNotification instanceof ReplyMessageNotification) {
                    ReplyMessageNotification notification = (ReplyMessageNotification) selectedNotification;
                    callback.open(notification.pendingIntent);
                    Intent notificationsActionIntent = IntentFactory.createCancelIntent(notification.packageName, notification.tag, notification.id, notification.key);
                    getContext().sendBroadcast(notificationsActionIntent);
                }
            }

        }
    }

    @Override
    public void onNotificationDismissed(BaseNotification data) {
        Logger.trace();
        // Only a Notification gets a cancel broadcast; other types are just removed from the list.
        notificationAdapter.removeNotification(data);
        if (data instanceof Notification) {
            Notification notification = (Notification) data;
            Intent notificationsActionIntent = IntentFactory.createCancelIntent(notification.packageName, notification.tag, notification.id, notification.key);
            getContext().sendBroadcast(notificationsActionIntent);
        }
    }

    @Override
    public void onMediaRemoved() {
        Logger.trace();
        if (notificationAdapter != null)
            notificationAdapter.removeMedia();
    }

    @Override
    public void onMediaChanged(RemoteMediaController mediaController) {
        Logger.trace();
        notificationAdapter.setMedia(mediaController);
    }

    @Override
    public void onMediaUpdated() {
        Logger.trace();
        notificationAdapter.updateMedia();
    }

    @Override
    public void onMediaProgress(long time) {

        // When the first item is the music item, update its time and progress bar;
        // a list not laid out yet (hidden by an ad) has no first child to update.
        if (notificationAdapter.getItemCount() > 0 && notificationAdapter.getItemViewType(0) == NotificationAdapter.TYPE_MUSIC
                && notificationRecyclerView.getChildAt(0) != null) {
            // getChildAt(0) is the first attached child. The time is in milliseconds and shown as
            // mm:ss of elapsed time in any time zone, so 125000 shows as 02:05.
            if (notificationRecyclerView.getChildAt(0).findViewById(R.id.vh_music_currentTime) != null) {
                ((TextView) notificationRecyclerView.getChildAt(0).findViewById(R.id.vh_music_currentTime)).
                        setText(String.format(Locale.US, "%02d:%02d", time / 60000 % 60, time / 1000 % 60));
            }

            // Progress is set straight from the millisecond time, so the bar's maximum has to be
            // in milliseconds as well.
            if (notificationRecyclerView.getChildAt(0).findViewById(R.id.vh_music_progress_bar) != null) {
                ((ProgressBar) notificationRecyclerView.getChildAt(0).findViewById(R.id.vh_music_progress_bar)).
                        setProgress((int) time);
            }
        }
    }

    @Override
    public void onMediaButtonClicked(int position) {
        // The presenter is null while detached, so media button clicks during that time are
        // dropped.
        if (presenter != null) {
            presenter.onMediaButtonClicked(position);
        }
    }
}
