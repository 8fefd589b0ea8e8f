// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift;

import java.util.Iterator;
import java.util.List;

/** Orderings and printing that the generated structs share. */
public final class TBaseHelper {
    private TBaseHelper() {
    }

    public static int compareTo(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compareTo(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compareTo(long a, long b) {
        return Long.compare(a, b);
    }

    /** Shorter arrays first, then the first unequal byte decides. */
    public static int compareTo(byte[] a, byte[] b) {
        int sizeCompare = compareTo(a.length, b.length);
        if (sizeCompare != 0) {
            return sizeCompare;
        }
        for (int i = 0; i < a.length; i++) {
            int byteCompare = Byte.compare(a[i], b[i]);
            if (byteCompare != 0) {
                return byteCompare;
            }
        }
        return 0;
    }

    /** Shorter lists first, then the first unequal element decides. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareTo(List a, List b) {
        int lastComparison = compareTo(a.size(), b.size());
        if (lastComparison != 0) {
            return lastComparison;
        }
        Iterator ia = a.iterator();
        Iterator ib = b.iterator();
        while (ia.hasNext()) {
            Object x = ia.next();
            Object y = ib.next();
            lastComparison = x instanceof byte[] ? compareTo((byte[]) x, (byte[]) y) : ((Comparable) x).compareTo(y);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /** Appends the bytes as hex pairs separated by spaces, at most 128 of them then "...". */
    public static void toString(byte[] bytes, StringBuilder sb) {
        int shown = Math.min(bytes.length, 128);
        for (int i = 0; i < shown; i++) {
            if (i != 0) {
                sb.append(' ');
            }
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        if (bytes.length > shown) {
            sb.append(" ...");
        }
    }
}
