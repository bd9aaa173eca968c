// Stand-in for the mobile ads SDK's initializer: one instance that queues the listeners and
// completes initialization through l1. It has no adapters, so the status list is empty.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.x.b_2;
import com.google.android.gms.ads.x.c;

import java.util.ArrayList;
import java.util.List;

public final class m1 {

    private static final m1 a = new m1();

    final List<c> b_4 = new ArrayList<>();

    private boolean initializing;
    private boolean initialized;

    public static m1 a() {
        return a;
    }

    public synchronized void b(c listener) {
        b_4.add(listener);
        initializing = true;
        new l1(this, null).y2(new ArrayList<>());
    }

    static void access$200(m1 initializer, boolean value) {
        initializer.initializing = value;
    }

    static void access$300(m1 initializer, boolean value) {
        initializer.initialized = value;
    }

    static b_2 access$000(m1 initializer, List<w4> adapterStatuses) {
        return new b_2(adapterStatuses);
    }
}
