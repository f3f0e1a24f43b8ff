/*
 * Inflates the reply layout into itself and handles both of its buttons. Close calls
 * CloseButtonListener; send passes the typed text and the notification given to
 * setNotificationData to SendButtonListener. Both listeners and the notification have to be set
 * before the buttons are tapped, because onClick calls them without null checks.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.lomo.iphonex.lock.screen.R;

/** A notification with a field to type a reply in, over the lock screen; send and close go to listeners. */
public class QuickReplyView extends LinearLayout implements View.OnClickListener {
    public interface SendButtonListener {
        void onSendClicked(String message, BaseNotification notification);
    }

    public interface CloseButtonListener {
        void onCloseClicked();
    }

    private SendButtonListener sendButtonListener;
    private CloseButtonListener closeButtonListener;
    /**
     * Handed back with each send, so the listener knows which notification is being answered.
     */
    private BaseNotification notification;

    public QuickReplyView(Context context) {
        super(context);
        inflate(context, R.layout.view_quick_reply, this);
        // The view is the click listener for both buttons, and onClick tells them apart by id.
        findViewById(R.id.quick_reply_send).setOnClickListener(this);
        findViewById(R.id.quick_reply_close).setOnClickListener(this);
    }

    public void setSendButtonListener(SendButtonListener listener) {
        sendButtonListener = listener;
    }

    public void setCloseButtonListener(CloseButtonListener listener) {
        closeButtonListener = listener;
    }

    public void setNotificationData(BaseNotification notification) {
        this.notification = notification;
        ((TextView) findViewById(R.id.quick_reply_title)).setText(notification.title);
        ((TextView) findViewById(R.id.quick_reply_message)).setText(notification.message);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the close button is treated as send.
        if (v.getId() == R.id.quick_reply_close) {
            closeButtonListener.onCloseClicked();
        } else {
            // The text goes out as typed, untrimmed and possibly empty, and the field is not
            // cleared here.
            String message = ((EditText) findViewById(R.id.quick_reply_input)).getText().toString();
            sendButtonListener.onSendClicked(message, notification);
        }
    }
}
