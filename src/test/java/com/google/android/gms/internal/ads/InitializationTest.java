/*
 * Queues a listener in m1.a().b_4 that adds a second listener while it runs, then calls
 * MobileAds.initialize and checks that the queued listener and the passed listener each get the
 * same non-null status once.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.x.b_2;
import com.google.android.gms.ads.x.c;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InitializationTest {

    @Test
    public void eachQueuedListenerIsCalledOnceWithTheStatusThenTheQueueIsCleared() {
        List<b_2> statuses = new ArrayList<>();
        List<b_2> late = new ArrayList<>();
        c addedDuringCallback = late::add;
        m1.a().b_4.add(status -> {
            statuses.add(status);
            m1.a().b_4.add(addedDuringCallback);
        });

        MobileAds.initialize(null, statuses::add);

        assertEquals(2, statuses.size());
        assertNotNull(statuses.get(0));
        assertSame(statuses.get(0), statuses.get(1));
        // The listener added during the callback is never called, and the queue is empty
        // afterwards.
        assertTrue(late.isEmpty());
        assertTrue(m1.a().b_4.isEmpty());
    }
}
