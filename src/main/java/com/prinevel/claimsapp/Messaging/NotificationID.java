/*
 * Atomically hands out increasing ids starting at 1, unique within one process run.
 */
package com.prinevel.claimsapp.Messaging;

import java.util.concurrent.atomic.AtomicInteger;

class NotificationID {
    private final static AtomicInteger counter = new AtomicInteger(0);
    static int getID() {
        return counter.incrementAndGet();
    }
}
