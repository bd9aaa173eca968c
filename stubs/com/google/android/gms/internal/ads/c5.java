// Stand-in for the mobile ads SDK's "initialization complete" callback type, which l1 extends.
package com.google.android.gms.internal.ads;

import java.util.List;

abstract class c5 {

    public abstract void y2(List<w4> list);
}
