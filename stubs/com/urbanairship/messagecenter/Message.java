// Stand-in for Urban Airship's com.urbanairship.messagecenter.Message (Airship Android SDK): one inbox message.
package com.urbanairship.messagecenter;

import android.os.Bundle;

import java.util.Date;

/**
 * One inbox message: its fields are fixed except read, which starts false and only the package's
 * markRead sets true.
 */
public class Message {
    private final String messageId;
    private final String title;
    private final long sentDateMS;
    private final Bundle extras;
    private boolean read;

    public Message(String messageId, String title, long sentDateMS, Bundle extras) {
        this.messageId = messageId;
        this.title = title;
        this.sentDateMS = sentDateMS;
        this.extras = extras;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public long getSentDateMS() {
        return sentDateMS;
    }

    public Date getSentDate() {
        return new Date(sentDateMS);
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isRead() {
        return read;
    }

    void markRead() {
        read = true;
    }
}
