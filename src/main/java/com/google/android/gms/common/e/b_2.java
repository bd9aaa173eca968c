/*
 * Lazily creates and caches one shared a_2: static a() delegates to a single b_2 instance, whose
 * synchronized b() builds the a_2 on the first call and returns that same object afterwards.
 */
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

    @RecentlyNonNull
    public final synchronized a_2 b(@RecentlyNonNull Context context) {
        Context wrappedContext = context;
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (this.b == null) {
            // Prefer the application context when available
            if (context.getApplicationContext() == null) {
                wrappedContext = context;
            }
            else {
                wrappedContext = context.getApplicationContext();
            }
            this.b = new a_2(wrappedContext);
        }

        return this.b;
    }
}
