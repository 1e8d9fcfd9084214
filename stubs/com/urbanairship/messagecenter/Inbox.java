// Stand-in for Urban Airship's com.urbanairship.messagecenter.Inbox (Airship Android SDK): the message list with its
// listeners and read state. setMessages is where the stand-in takes the messages the SDK's server sync would bring.
package com.urbanairship.messagecenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox {
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    Inbox() {
    }

    /**
     * Keeps the order setMessages got; Airship sorts by sent date, newest first.
     */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public void setMessages(List<Message> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
        notifyListeners();
    }

    public int getUnreadCount() {
        int count = 0;
        for (Message message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public void addListener(InboxListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InboxListener listener) {
        listeners.remove(listener);
    }

    public void markMessagesRead(Set<String> messageIds) {
        for (Message message : messages) {
            if (messageIds.contains(message.getMessageId())) {
                message.markRead();
            }
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (InboxListener listener : listeners) {
            listener.onInboxUpdated();
        }
    }
}
