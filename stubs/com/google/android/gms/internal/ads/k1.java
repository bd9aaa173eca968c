// Stand-in for the marker type of l1's constructor in the mobile ads SDK.
package com.google.android.gms.internal.ads;

final class k1 {
}
