/*
 * Serializes typed fields into a Parcel as entries tagged with a field id. Each entry starts with
 * a header int whose low 16 bits hold the id and whose high 16 bits hold the size. Fixed-size
 * values put their byte size straight into that header. Variable-size values mark the size bits
 * and write a length placeholder, then patch in the real length once the payload is written. Each
 * m() must be closed by its own n(), nested like brackets.
 */
package com.google.android.gms.common.internal.d;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import java.util.List;

public class c {

    /**
     * Opens an outer object under the fixed id 20293 and returns its start position, which the
     * caller must later hand to b() to close it.
     */
    public static int a(@RecentlyNonNull Parcel parcel) {
        return m(parcel, 20293);
    }

    public static void b(@RecentlyNonNull Parcel parcel, int start) {
        n(parcel, start);
    }

    public static void c(@RecentlyNonNull Parcel parcel, int id, boolean value) {
        // A boolean is stored as a 4-byte int, 1 or 0.
        l(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void d(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull Bundle bundle, boolean writeNull) {
        // A null value with writeNull writes only a header of size 0; without writeNull the field
        // is left out entirely.
        if (bundle == null) {
            if (writeNull) {
                l(parcel, id, 0);
            }
            return;
        }

        int start = m(parcel, id);
        parcel.writeBundle(bundle);
        n(parcel, start);
    }

    public static void e(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull IBinder iBinder, boolean writeNull) {
        if (iBinder == null) {
            if (writeNull) {
                l(parcel, id, 0);
            }
            return;
        }

        int start = m(parcel, id);
        parcel.writeStrongBinder(iBinder);
        n(parcel, start);
    }

    public static void f(@RecentlyNonNull Parcel parcel, int id, int value) {
        l(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void g(@RecentlyNonNull Parcel parcel, int id, long value) {
        l(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void h(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                l(parcel, id, 0);
            }
            return;
        }

        int start = m(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        n(parcel, start);
    }

    public static void i(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull String str, boolean writeNull) {
        if (str == null) {
            if (writeNull) {
                l(parcel, id, 0);
            }
            return;
        }

        int start = m(parcel, id);
        parcel.writeString(str);
        n(parcel, start);
    }

    public static void j(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull List<String> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                l(parcel, id, 0);
            }
            return;
        }

        int start = m(parcel, id);
        parcel.writeStringList(list);
        n(parcel, start);
    }

    public static <T extends Parcelable> void k(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull T[] data, int flags, boolean writeNull) {
        if (data == null) {
            if (writeNull) {
                l(parcel, id, 0);
            }
            return;
        }
        int start = m(parcel, id);
        int length = data.length;
        // The element count comes first; each null element is written as a single 0 int with no
        // payload.
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            Parcelable parcelable = data[index];
            if (parcelable == null) {
                parcel.writeInt(0);
            }
            else {
                o(parcel, parcelable, flags);
            }
        }

        n(parcel, start);
    }

    // Header with the size packed in the upper 16 bits
    private static void l(Parcel parcel, int id, int size) {
        // The id must fit in 16 bits or it spills into the size bits, e.g. id 2 with size 4 gives
        // 262146.
        parcel.writeInt(id | (size << 16));
    }

    // Header with a size placeholder, filled in later by n()
    private static int m(Parcel parcel, int id) {
        // -65536 sets all high 16 bits, meaning a separate 4-byte length follows. The returned
        // position is just past the placeholder, so n() finds the placeholder at start - 4.
        parcel.writeInt(id | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void n(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Example: with start 100 and the payload ending at 124, this writes 24 at position 96 and
        // moves back to 124.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static <T extends Parcelable> void o(Parcel parcel, T parcelable, int flags) {
        int sizePosition = parcel.dataPosition();
        // Reserves the prefix slot, then overwrites it with the element's payload length; e.g. a
        // 12-byte element written at 40 stores 12 at 40 and its data at 44 to 56.
        parcel.writeInt(1);
        int dataStart = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        int dataEnd = parcel.dataPosition();
        parcel.setDataPosition(sizePosition);
        parcel.writeInt(dataEnd - dataStart);
        parcel.setDataPosition(dataEnd);
    }
}
