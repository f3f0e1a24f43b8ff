package com.caldano.lockscreentemplate.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Where messages come from: the SMS apps, the SMS provider's unread messages, and apps' launch intents. */
public class MessageSource {
    private static final List<String> SMS_PACKAGES = Arrays.asList("com.android.mms", "com.android.messaging",
            "com.google.android.apps.messaging", "com.samsung.android.messaging", "com.htc.sense.mms");

    public static boolean isSmsPackage(String packageName) {
        return SMS_PACKAGES.contains(packageName);
    }

    /** The conversations with unread SMS, newest first, each with its newest unread message. Needs READ_SMS. */
    public static List<SmsConversation> getConversations(Context context) {
        List<SmsConversation> conversations = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"thread_id", "address", "body", "date"}, "read = ?", new String[]{"0"}, "date DESC");
        if (cursor == null)
            return conversations;
        Set<Long> threads = new HashSet<>();
        while (cursor.moveToNext()) {
            long thread = cursor.getLong(cursor.getColumnIndex("thread_id"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            if (threads.add(thread))
                conversations.add(new SmsConversation(thread, address, address,
                        cursor.getString(cursor.getColumnIndex("body")), cursor.getLong(cursor.getColumnIndex("date"))));
        }
        cursor.close();
        return conversations;
    }

    /** Opens the app, or null when it has no launcher activity. */
    public static PendingIntent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null ? null : PendingIntent.getActivity(context, 0, intent, 0);
    }
}
