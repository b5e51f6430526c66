// Stand-in for the platform's id sequence: new ids from one counter, unique in this process.
package kd.bos.orm.sequence;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceReader {

    private static final AtomicLong NEXT = new AtomicLong(100000);

    private SequenceReader() {
    }

    /** A new run of the host counts from the start again, as its database does. */
    public static void reset() {
        NEXT.set(100000);
    }

    public static long[] getLongSequence(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = NEXT.incrementAndGet();
        }
        return ids;
    }

    /** New text ids (base 36). */
    public static String[] getStringSequence(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(NEXT.incrementAndGet(), 36).toUpperCase();
        }
        return ids;
    }
}
