/*
 * When y2 receives a list, calls two m1 access helpers with false and true, turns the list into a
 * status via m1.access$000, and hands that status to each listener in m1.a().b_4. It then clears
 * that list, so each registered listener is notified once.
 */
package com.google.android.gms.internal.ads;

import java.util.List;

final class l1 extends c5 {

    final m1 a;

    l1(m1 outer, k1 marker) {
        super();
        this.a = outer;
    }

    @Override
    public final void y2(List<w4> list) {
        m1.access$200(a, false);
        m1.access$300(a, true);
        com.google.android.gms.ads.x.b_2 status = m1.access$000(a, list);
        List<com.google.android.gms.ads.x.c> listeners = m1.a().b_4;
        int i = 0;
        int count = listeners.size();
        while (i < count) {
            listeners.get(i).a(status);
            i++;
        }

        m1.a().b_4.clear();
    }
}
