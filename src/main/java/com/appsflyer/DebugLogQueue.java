package com.appsflyer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The lines the library logged, with their time, until the test screen takes them.
 */
public class DebugLogQueue {
    private static final DebugLogQueue instance = new DebugLogQueue();
    /**
     * Lock-free queue: lines are pushed from the AppsFlyer thread and the main thread and popped
     * on the main thread. It is unbounded until the screen drains it.
     */
    private final Queue<Item> items = new ConcurrentLinkedQueue<>();

    public static DebugLogQueue getInstance() {
        return instance;
    }

    public void push(String msg) {
        items.add(new Item(msg));
    }

    /** The oldest item, or null when empty. */
    public Item pop() {
        return items.poll();
    }

    public static class Item {
        /**
         * Taken at push time, not at display time.
         */
        private final long timestamp = System.currentTimeMillis();
        private final String msg;

        Item(String msg) {
            this.msg = msg;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getMsg() {
            return msg;
        }
    }
}
