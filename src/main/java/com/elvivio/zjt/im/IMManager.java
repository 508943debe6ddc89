package com.elvivio.zjt.im;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imlib.model.Conversation;

/**
 * The app's access to the IM service.
 */
public class IMManager {
    private static final IMManager instance = new IMManager();

    public static IMManager getInstance() {
        return instance;
    }

    /** The observer is told the unread count of those conversation types now and on each change. */
    public void addUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
        UnReadMessageManager.getInstance().addObserver(types, observer);
    }

    public void removeUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer) {
        UnReadMessageManager.getInstance().removeObserver(observer);
    }
}
