// Stand-in for Urban Airship's com.urbanairship.messagecenter.MessageCenter (Airship Android SDK): holds the inbox.
package com.urbanairship.messagecenter;

public class MessageCenter {
    private static final MessageCenter shared = new MessageCenter();

    private final Inbox inbox = new Inbox();

    public static MessageCenter shared() {
        return shared;
    }

    public Inbox getInbox() {
        return inbox;
    }
}
