/*
 * Callback interface whose single method receives a status object.
 */
package com.google.android.gms.ads.x;

import androidx.annotation.RecentlyNonNull;

public interface c {
    void a(@RecentlyNonNull b_2 status);
}
