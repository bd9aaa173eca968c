// Stand-in for the mobile ads SDK's initialization status: the adapter statuses it was built from.
package com.google.android.gms.ads.x;

import com.google.android.gms.internal.ads.w4;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private final List<w4> a;

    public b_2(List<w4> adapterStatuses) {
        this.a = new ArrayList<>(adapterStatuses);
    }
}
