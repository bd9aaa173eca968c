/*
 * Writes fields through c into a Parcel, then reads the raw ints back to pin the layout: a header
 * int per field and then its payload, all inside an object that c.a opens and c.b closes by
 * filling in its size.
 */
package com.google.android.gms.common.internal.d;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {

    @Test
    public void fieldsHaveIdAndSizeHeadersAndTheObjectItsSize() {
        Parcel parcel = Parcel.obtain();
        int start = c.a(parcel);
        c.f(parcel, 2, 7);
        c.i(parcel, 3, null, false);
        c.i(parcel, 4, null, true);
        c.g(parcel, 5, 1L << 40);
        c.c(parcel, 6, true);
        c.b(parcel, start);

        parcel.setDataPosition(0);
        // The object header holds 20293 in the low half and 0xFFFF in the high half, so the next
        // int holds the size of everything after these two header ints.
        assertEquals(20293 | 0xFFFF0000, parcel.readInt());
        assertEquals(parcel.dataSize() - 8, parcel.readInt());
        // A short header packs the payload size above the field id: 0x00040002 means 4 bytes for
        // field 2.
        assertEquals(0x00040002, parcel.readInt());
        assertEquals(7, parcel.readInt());
        // Field 3 (null, flag false) wrote nothing, while field 4 (null, flag true) wrote only a
        // header of size 0, which reads as plain 4.
        assertEquals(4, parcel.readInt());
        assertEquals(0x00080005, parcel.readInt());
        assertEquals(1L << 40, parcel.readLong());
        assertEquals(0x00040006, parcel.readInt());
        assertEquals(1, parcel.readInt());
    }

    @Test
    public void aParcelableArrayHasItsCountAndEachElementsLength() {
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        Parcel alone = Parcel.obtain();
        bundle.writeToParcel(alone, 0);

        Parcel parcel = Parcel.obtain();
        c.k(parcel, 9, new Bundle[]{bundle, null}, 0, false);

        parcel.setDataPosition(0);
        // An id of 9 with 0xFFFF above it means the length is in the next int.
        assertEquals(0xFFFF0009, parcel.readInt());
        assertEquals(parcel.dataSize() - 8, parcel.readInt());
        assertEquals(2, parcel.readInt());
        // Each element is written as its own length followed by its bytes, so we skip those bytes
        // to reach the null element, which is written as length 0.
        assertEquals(alone.dataSize(), parcel.readInt());
        parcel.setDataPosition(parcel.dataPosition() + alone.dataSize());
        assertEquals(0, parcel.readInt());
    }
}
