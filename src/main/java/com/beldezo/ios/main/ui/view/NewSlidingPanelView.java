/*
 * Inflates a control-panel layout into itself, binds its round toggles, app icons and two vertical
 * seekbars, and forwards each user action to one of two listener interfaces. Clicks are routed by
 * view id in onClick, and seekbar moves by view id in onProgressChanged. The public setters push
 * state the other way, into the toggle views and seekbars. Every dispatch calls its listener
 * without a null check, so both listeners must be set before the user can touch the panel.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.debug.log.Logger;
import com.lomo.iphonex.lock.screen.R;

public class NewSlidingPanelView extends RelativeLayout implements View.OnClickListener,
        VerticalSeekbar.OnProgressChangedListener{

    private String TAG = "NewSlidingPanelView";

    private ToolbarStateView wifiToggle;
    private ToolbarStateView bluetoothToggle;
    private ToolbarStateView airplaneToggle;
    private ToolbarStateView autoBrightnessToggle;

    private TextView settingsButton;

    private ControlCenterAppIcon rotateIcon;
    private ControlCenterAppIcon stopwatchIcon;
    private ControlCenterAppIcon calculatorIcon;
    private ControlCenterAppIcon cameraIcon;
    private ControlCenterAppIcon settingsIcon;
    private ControlCenterAppIcon navigationIcon;
    private ControlCenterAppIcon calendarIcon;
    private ControlCenterAppIcon alarmIcon;
    private ControlCenterAppIcon flashlightIcon;
    private ControlCenterAppIcon disturbIcon;

    private VerticalSeekbar volumeSeekbar;
    private VerticalSeekbar brightnessSeekbar;

    private SlidingPanelActionListener actionListener;
    private SlidingPanelAppsListener appsListener;

    /**
     * Receives system-setting toggles and level changes; the two ready callbacks are posted to the
     * seekbars' message queues when this listener is set.
     */
    public interface SlidingPanelActionListener{
        void onDndToggled();
        void onVolumeChanged(int volumeLevel);
        void onBrightnessChanged(int brightnessLevel);
        void onWifiToggled();
        void onAirplaneToggled();
        void onAutoBrightnessToggled();
        void onBluetoothToggled();
        void onRotationToggled();
        void onVolumeReady();
        void onBrightnessReady();
        void onFlashlightToggled();
    }

    /**
     * Receives taps on the app shortcut icons and on the separate settings button.
     */
    public interface SlidingPanelAppsListener{
        void onStopwatchClicked();
        void onCalculatorClicked();
        void onCameraClicked();
        void onCalendarClicked();
        void onSettingsClicked();
        void onNavigationClicked();
        void onAlarmClicked();
        void onSettingsButtonClicked();
    }


    public NewSlidingPanelView(Context context) {
        super(context);
        initViews();
    }

    public NewSlidingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewSlidingPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly to this
     * RelativeLayout, which is why bindViews can find them; it must run before bindViews.
     */
    private void initViews(){
        inflate(getContext(), R.layout.root_content_free,this);
        bindViews();
    }

    /**
     * Every id must exist in the inflated layout: findViewById returns null for a missing one, and
     * the setOnClickListener call that follows would throw.
     */
    private void bindViews(){
        rotateIcon = findViewById(R.id.control_rotate);
        disturbIcon = findViewById(R.id.control_disturb);

        settingsButton = findViewById(R.id.settings_button);

        flashlightIcon = findViewById(R.id.control_flashlight);

        stopwatchIcon = findViewById(R.id.control_stopwatch);
        calculatorIcon= findViewById(R.id.control_calculator);
        cameraIcon= findViewById(R.id.control_camera);
        calendarIcon= findViewById(R.id.control_calendar);
        settingsIcon= findViewById(R.id.control_settings);
        navigationIcon= findViewById(R.id.control_navigation);
        alarmIcon = findViewById(R.id.control_alarm);

        rotateIcon.setOnClickListener(this);
        disturbIcon.setOnClickListener(this);

        settingsButton.setOnClickListener(this);

        flashlightIcon.setOnClickListener(this);

        stopwatchIcon.setOnClickListener(this);
        calculatorIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        navigationIcon.setOnClickListener(this);
        alarmIcon.setOnClickListener(this);

        brightnessSeekbar = findViewById(R.id.control_brightness);


        autoBrightnessToggle = findViewById(R.id.control_round_autobrightness);
        autoBrightnessToggle.setOnClickListener(this);
        wifiToggle= findViewById(R.id.control_round_wifi);
        wifiToggle.setOnClickListener(this);
        airplaneToggle= findViewById(R.id.control_round_airplane);
        airplaneToggle.setOnClickListener(this);
        bluetoothToggle= findViewById(R.id.control_round_bluetooth);
        bluetoothToggle.setOnClickListener(this);

        volumeSeekbar = findViewById(R.id.control_volume);
        brightnessSeekbar = findViewById(R.id.control_brightness);

        // Both seekbars report to this view, and onProgressChanged tells them apart by id.
        volumeSeekbar.setOnProgressChangedListener(this);
        brightnessSeekbar.setOnProgressChangedListener(this);
    }

    /**
     * The ready callbacks are posted rather than called, so they reach the new listener later on
     * the UI thread, after the current message has finished.
     */
    public void setSlidingPanelActionListener(SlidingPanelActionListener listener){
        actionListener = listener;
        postBrightnessReady();
        postVolumeReady();
    }

    public void setSlidingPanelAppsListener(SlidingPanelAppsListener listener){
        appsListener = listener;
    }

    public void setWifiState(boolean state){
        wifiToggle.setState(state);
    }

    public void setBluetoothState(boolean state){
        bluetoothToggle.setState(state);
    }

    public void setAirplaneModeState(boolean state){
        airplaneToggle.setState(state);
    }

    public void setAutoBrightessState(boolean state){
        autoBrightnessToggle.setState(state);
    }

    public void setScreenRotationState(boolean state){
        rotateIcon.setState(state);
    }

    public void setDndStatus(boolean status){
        disturbIcon.setState(status);
    }

    @SuppressLint("RestrictedApi")
    public void setVolumeLevel(float currentLevel){
        Logger.logValue(currentLevel);

        // currentLevel is a 0 to 100 percentage: 37.6 rounds to 38, and the progress becomes
        // INNER_MAX * 38 / 100 in integer arithmetic; multiplying before dividing keeps the
        // fraction that dividing first would lose.
        volumeSeekbar.setProgress(RoundedSeekBar.INNER_MAX * Math.round(currentLevel) / 100);
        Logger.logValue(volumeSeekbar.getRoundedProgress());
    }

    @SuppressLint("RestrictedApi")
    public void setBrightnessLevel(float currentLevel){
        // Same percentage-to-seekbar conversion as setVolumeLevel.
        brightnessSeekbar.setProgress(RoundedSeekBar.INNER_MAX * Math.round(currentLevel) / 100);
    }

    /**
     * The runnable reads actionListener when it runs, not when it is posted, so the listener must
     * still be set at that moment.
     */
    public void postBrightnessReady(){
        Logger.logEvent();
        brightnessSeekbar.post(new Runnable() {
            @Override
            public void run() {
                actionListener.onBrightnessReady();
            }
        });
    }

    public void postVolumeReady(){
        Logger.logEvent();
        volumeSeekbar.post(new Runnable() {
            @Override
            public void run() {
                actionListener.onVolumeReady();
            }
        });
    }

    public void setFlashLightStatus(boolean status){
        flashlightIcon.setState(status);
    }

    /**
     * Ids not listed here are ignored. The four round toggles go through the public on*Clicked
     * methods, which other code can call to produce the same dispatch without a tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_round_wifi: {
                onWifiClicked();
                break;
            }
            case R.id.control_round_airplane: {
                onAirplaneClicked();
                break;
            }
            case R.id.control_round_bluetooth: {
                onBluetoothClicked();
                break;
            }
            case R.id.control_round_autobrightness: {
                onAutoBrightnessClicked();
                break;
            }
            // Rotation, do not disturb and flashlight go to the action listener; every case from
            // the stopwatch down goes to the apps listener.
            case R.id.control_rotate: {
                actionListener.onRotationToggled();

                break;
            }
            case R.id.control_disturb: {
                actionListener.onDndToggled();
                break;
            }
            case R.id.control_flashlight:{
                actionListener.onFlashlightToggled();
                break;
            }
            case R.id.control_stopwatch: {
                appsListener.onStopwatchClicked();
                break;
            }
            case R.id.control_calculator: {
                appsListener.onCalculatorClicked();
                break;
            }
            case R.id.control_camera: {
                appsListener.onCameraClicked();
                break;
            }
            case R.id.control_calendar: {
                appsListener.onCalendarClicked();
                break;
            }
            case R.id.control_settings: {
                appsListener.onSettingsClicked();
                break;
            }
            case R.id.control_navigation: {
                appsListener.onNavigationClicked();
                break;
            }
            case R.id.control_alarm: {
                appsListener.onAlarmClicked();
                break;
            }
            case R.id.settings_button:{
                appsListener.onSettingsButtonClicked();
                break;
            }
        }
    }

    /**
     * newProgress is passed on unchanged, in the seekbar's own units rather than the percentage
     * that setVolumeLevel and setBrightnessLevel convert from.
     */
    @Override
    public void onProgressChanged(View progressView, int newProgress) {
        switch (progressView.getId()) {
            case R.id.control_volume: {
                actionListener.onVolumeChanged(newProgress);
                break;
            }
            case R.id.control_brightness: {
                actionListener.onBrightnessChanged(newProgress);
                break;
            }
        }
    }

    public void onWifiClicked(){
        actionListener.onWifiToggled();
    }

    public void onAirplaneClicked(){
        actionListener.onAirplaneToggled();
    }

    public void onAutoBrightnessClicked(){
        actionListener.onAutoBrightnessToggled();
    }

    public void onBluetoothClicked(){
        actionListener.onBluetoothToggled();
    }
}
