// Stand-in for one ad adapter's status in the mobile ads SDK. The stand-in starts no adapter, so
// none is ever made.
package com.google.android.gms.internal.ads;

public final class w4 {
}
