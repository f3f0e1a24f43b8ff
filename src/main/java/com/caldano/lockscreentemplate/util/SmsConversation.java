package com.caldano.lockscreentemplate.util;

/** One SMS conversation (thread) with its newest unread message. */
public class SmsConversation {
    private final long id;
    public final String name;
    public final String phoneNumber;
    public final String body;
    public final long date;

    public SmsConversation(long id, String name, String phoneNumber, String body, long date) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.body = body;
        this.date = date;
    }

    /** The SMS provider's thread id. */
    public long getId() {
        return id;
    }

    /** An SMS is text only: no attachment. */
    public String getAttachmentType() {
        return null;
    }
}
