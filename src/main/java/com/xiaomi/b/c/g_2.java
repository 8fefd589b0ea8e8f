/*
 * Keeps accumulated pairs of numbers in a text file, one "key%%%first#second" line per key,
 * guarded by a companion ".lock" file locked through its FileChannel. The writer loads the whole
 * file into a map with b, adds each record's two numbers to what is already stored under its key,
 * then deletes and rewrites the file. The reader parses each line's key back into a c via d and
 * its values via a(String), and collects each record's b() result.
 */
package com.xiaomi.b.c;

import android.content.Context;
import android.text.TextUtils;

import app.text.TextHelpers;

import com.xiaomi.b.a.c;
import com.xiaomi.b.a.d_2;
import com.xiaomi.push.jk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class g_2 {
    /**
     * Copies the two parsed values into the record's b and c_5 fields. A null record or values
     * that fail to parse yield null, so the caller skips the line.
     */
    private static c a(c perfrecord, String s) {
        if (perfrecord != null) {
            long al[] = a(s);
            if (al != null) {
                perfrecord.b = al[0];
                perfrecord.c_5 = al[1];
                return perfrecord;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the file key from four fields: e=1, f="x", g=2, a=3 gives "1#x#2#3", and d parses
     * this form back.
     */
    public static String a(c perfrecord) {
        return perfrecord.e + "#" + perfrecord.f + "#" + perfrecord.g + "#" + perfrecord.a;
    }

    /**
     * Returns an empty list for an empty or invalid path; a failure partway through keeps the
     * lines collected before it.
     */
    public static List<String> a(Context context, String s) {
        ArrayList<String> arraylist = new ArrayList<>();
        if (TextUtils.isEmpty(s) || !TextHelpers.isValidPath(s)) {
            return arraylist;
        }
        File lockFile = null;
        RandomAccessFile randomAccessFile = null;
        FileLock lock = null;
        BufferedReader reader = null;
        try {
            // a companion ".lock" file serializes access to the data file
            lockFile = new File(s + ".lock");
            jk.b(lockFile);
            randomAccessFile = new RandomAccessFile(lockFile, "rw");
            // FileChannel.lock blocks until an exclusive lock is granted, so readers and writers
            // using the same path take turns.
            lock = randomAccessFile.getChannel().lock();
            reader = new BufferedReader(new FileReader(s));
            String line;
            while ((line = reader.readLine()) != null) {
                // each line is "key%%%values"
                String as[] = line.split("%%%");
                if (as.length >= 2 && !TextUtils.isEmpty(as[0]) && !TextUtils.isEmpty(as[1])) {
                    // A line yields no entry if its key does not give four non-empty parts or its
                    // values fail to parse.
                    c perfrecord = a(d(as[0]), as[1]);
                    if (perfrecord == null) {
                        continue;
                    }
                    arraylist.add(perfrecord.b());
                }
            }
        } catch (Exception exception) {
            com.xiaomi.a.a.a.c.a(exception);
        } finally {
            if (lock != null && lock.isValid()) {
                try {
                    lock.release();
                } catch (IOException ioexception) {
                    com.xiaomi.a.a.a.c.a(ioexception);
                }
            }
            jk.a(randomAccessFile);
            jk.a(reader);
            if (lockFile != null) {
                lockFile.delete();
            }
        }
        return arraylist;
    }

    /**
     * Rewrites the file from scratch, writing lines in HashMap iteration order rather than the
     * order they were read. A null or empty map leaves the existing file untouched.
     */
    private static void a(String s, HashMap<String, String> hashmap) {
        if (TextUtils.isEmpty(s) || hashmap == null || hashmap.size() == 0) {
            return;
        }
        File file = new File(s);
        if (file.exists()) {
            file.delete();
        }
        BufferedWriter bufferedwriter = null;
        try {
            bufferedwriter = new BufferedWriter(new FileWriter(file));
            for (String s1 : hashmap.keySet()) {
                bufferedwriter.write(s1 + "%%%" + hashmap.get(s1));
                bufferedwriter.newLine();
            }
        } catch (Exception exception) {
            com.xiaomi.a.a.a.c.a(exception);
        } finally {
            jk.a(bufferedwriter);
        }
    }

    public static void a(String s, d_2 perfrecords[]) {
        if (perfrecords == null || perfrecords.length <= 0 || TextUtils.isEmpty(s)) {
            return;
        }
        FileLock lock = null;
        RandomAccessFile randomAccessFile = null;
        try {
            File lockFile = new File(s + ".lock");
            jk.b(lockFile);
            randomAccessFile = new RandomAccessFile(lockFile, "rw");
            lock = randomAccessFile.getChannel().lock();
            // The existing contents are loaded while the lock is held, so the merge and the
            // rewrite see the same file.
            HashMap<String, String> hashmap = b(s);
            for (d_2 perfrecord : perfrecords) {
                if (perfrecord != null) {
                    String s1 = a((c) perfrecord);
                    long l = ((c) perfrecord).b;
                    long l1 = ((c) perfrecord).c_5;
                    // A record is not stored if its key is empty, its b is not positive or its c_5
                    // is negative.
                    if (!TextUtils.isEmpty(s1) && l > 0L && l1 >= 0L) {
                        a(hashmap, s1, l, l1);
                    }
                }
            }
            a(s, hashmap);
        } catch (Throwable throwable) {
            com.xiaomi.a.a.a.c.c("failed to write perf to file ");
        } finally {
            if (lock != null && lock.isValid()) {
                try {
                    lock.release();
                } catch (IOException ioexception) {
                    com.xiaomi.a.a.a.c.a(ioexception);
                }
            }
            jk.a(randomAccessFile);
        }
    }

    // adds the new values to the ones already stored under the key
    private static void a(HashMap<String, String> hashmap, String s, long l, long l1) {
        String s1 = hashmap.get(s);
        if (TextUtils.isEmpty(s1))
        {
            hashmap.put(s, (new StringBuilder()).append(l).append("#").append(l1).toString());
        } else
        {
            long al[] = a(s1);
            // Stored values are kept only when the first number is positive and the second is
            // non-negative. Otherwise, including values that fail to parse or have one part, the
            // new pair replaces them. With "10#300" stored and l=2, l1=50, the entry becomes
            // "12#350".
            if (al != null && al[0] > 0L && al[1] >= 0L)
            {
                l += al[0];
                hashmap.put(s, (new StringBuilder()).append(l).append("#").append(l1 + al[1]).toString());
            } else
            {
                hashmap.put(s, (new StringBuilder()).append(l).append("#").append(l1).toString());
            }
        }
    }

    /**
     * Splits on "#" and parses the first two parts as trimmed longs, so "5 # 120" gives {5, 120].
     * Fewer than two parts gives {0, 0}, and a part that fails to parse gives null.
     */
    protected static long[] a(String s) {
        long al[] = new long[2];
        try {
            String as[] = s.split("#");
            if (as.length >= 2) {
                al[0] = Long.parseLong(as[0].trim());
                al[1] = Long.parseLong(as[1].trim());
            }
            return al;
        } catch (Exception exception) {
            com.xiaomi.a.a.a.c.a(exception);
            return null;
        }
    }

    /**
     * Reads every well-formed line into a map, and a later line with the same key replaces the
     * earlier one. A missing file or a read failure keeps whatever was loaded so far.
     */
    private static HashMap<String, String> b(String s) {
        HashMap<String, String> hashmap = new HashMap<>();
        if (TextUtils.isEmpty(s) || !TextHelpers.isValidPath(s)) {
            return hashmap;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(s));
            String line;
            while ((line = reader.readLine()) != null) {
                String as[] = line.split("%%%");
                if (as.length >= 2 && !TextUtils.isEmpty(as[0]) && !TextUtils.isEmpty(as[1])) {
                    hashmap.put(as[0], as[1]);
                }
            }
        } catch (Exception exception) {
            com.xiaomi.a.a.a.c.a(exception);
        } finally {
            jk.a(reader);
        }
        return hashmap;
    }

    private static String[] c(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        } else {
            return s.split("#");
        }
    }

    /**
     * Returns null unless the key has at least four non-empty "#" parts. Parts one, three and four
     * are parsed as ints, and part two is kept as a string.
     */
    private static c d(String s) {
        c perfrecord = null;
        try {
            String as[] = c(s);
            if (as != null && as.length >= 4 && !TextUtils.isEmpty(as[0]) && !TextUtils.isEmpty(as[1])
                    && !TextUtils.isEmpty(as[2]) && !TextUtils.isEmpty(as[3])) {
                perfrecord = c.c();
                perfrecord.e = Integer.parseInt(as[0]);
                perfrecord.f = as[1];
                perfrecord.g = Integer.parseInt(as[2]);
                perfrecord.a = Integer.parseInt(as[3]);
            }
        } catch (Exception exception) {
            com.xiaomi.a.a.a.c.c("parse per key error");
        }
        return perfrecord;
    }
}
