// Stand-in for Urban Airship's com.urbanairship.messagecenter.InboxListener (Airship Android SDK).
package com.urbanairship.messagecenter;

public interface InboxListener {
    void onInboxUpdated();
}
