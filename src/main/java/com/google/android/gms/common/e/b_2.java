package com.google.android.gms.common.e;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

public class b_2 {

    private static b_2 a = new b_2();

    private a_2 b = null;

    @RecentlyNonNull
    public static a_2 a(@RecentlyNonNull Context context) {
        return a.b(context);
    }

    /**
     * Creates the a_2 once, and later calls return it and ignore their context. Synchronized so
     * racing first calls still build only one.
     */
    @RecentlyNonNull
    public final synchronized a_2 b(@RecentlyNonNull Context context) {
        a_2 instance;
        Context ctx_ = context;
        if (this.b == null) {
            // Prefer the application context when available
            if (context.getApplicationContext() == null) {
                ctx_ = context;
            }
            else {
                ctx_ = context.getApplicationContext();
            }
            this.b = new a_2(ctx_);
        }

        instance = this.b;
        return instance;
    }
}
