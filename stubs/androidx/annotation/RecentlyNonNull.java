// Stand-in: the marker that the gms fragments put on non-null values. No published androidx
// artifact holds it; it has no effect.
package androidx.annotation;

public @interface RecentlyNonNull {
}
