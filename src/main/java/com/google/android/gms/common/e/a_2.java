/*
 * Wraps a Context and looks up a package's ApplicationInfo through that context's PackageManager,
 * passing the flags through; an unknown package name surfaces as NameNotFoundException.
 */
package com.google.android.gms.common.e;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.RecentlyNonNull;

public class a_2 {

    @RecentlyNonNull
    protected final Context a;

    @RecentlyNonNull
    public ApplicationInfo a(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return a.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public a_2(@RecentlyNonNull Context context) {
        this.a = context;
    }
}
