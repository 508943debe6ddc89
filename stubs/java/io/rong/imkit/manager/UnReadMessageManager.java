/* Stand-in for RongCloud IMKit's unread count manager (not served here): keeps unread counts per conversation type,
   fed through setUnReadCount (standing for the IM service), and tells observers the total of their types. */
package io.rong.imkit.manager;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnReadMessageManager {
    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }

    private static final UnReadMessageManager INSTANCE = new UnReadMessageManager();

    /**
     * Counts live only in this process's memory and start at zero until setUnReadCount is called.
     * IMKit's manager instead takes the counts from the IM client's stored conversations.
     */
    private final Map<Conversation.ConversationType, Integer> counts = new EnumMap<>(Conversation.ConversationType.class);
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new LinkedHashMap<>();

    public static UnReadMessageManager getInstance() { return INSTANCE; }

    public void addObserver(Conversation.ConversationType[] types, IUnReadMessageObserver observer) {
        if (observer == null) return;
        int total;
        synchronized (this) {
            Conversation.ConversationType[] copy = types == null ? new Conversation.ConversationType[0] : types.clone();
            observers.put(observer, copy);
            total = totalOf(copy);
        }
        observer.onCountChanged(total);
    }

    public synchronized void removeObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
    }

    public void setUnReadCount(Conversation.ConversationType type, int count) {
        if (type == null) return;
        List<IUnReadMessageObserver> toTell = new ArrayList<>();
        List<Integer> totals = new ArrayList<>();
        synchronized (this) {
            counts.put(type, Math.max(0, count));
            for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : observers.entrySet()) {
                for (Conversation.ConversationType t : e.getValue()) {
                    if (t == type) {
                        toTell.add(e.getKey());
                        totals.add(totalOf(e.getValue()));
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < toTell.size(); i++) toTell.get(i).onCountChanged(totals.get(i));
    }

    private int totalOf(Conversation.ConversationType[] types) {
        int sum = 0;
        for (Conversation.ConversationType t : types) {
            if (t == null) continue;
            Integer c = counts.get(t);
            if (c != null) sum += c;
        }
        return sum;
    }
}
