// Stand-in for the mobile ads SDK's entry point: initialization queues the listener on m1 and
// completes at once through l1, since the stand-in has no adapters to start.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.x.c;
import com.google.android.gms.internal.ads.m1;

public class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, c listener) {
        m1.a().b(listener);
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
