/*
 * Process-wide free list of okio Segments linked through next and capped at 65536 bytes, which is
 * eight 8192-byte segments. obtain pops the head under the class lock, or allocates a new segment
 * outside the lock when the list is empty.
 */
package app.common;

import okio.Segment;

abstract class SegmentPool {
    static long poolSize;
    static Segment head;

    static Segment obtain() {
        synchronized (SegmentPool.class) {
            if (head != null) {
                Segment result = head;
                head = result.next;
                result.next = null;
                poolSize -= 8192;
                return result;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        // Segments still linked into a list are rejected and shared ones are not pooled. When the
        // pool is full the segment is dropped; pos and limit are reset so obtain hands it out
        // empty.
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        } else if (!segment.shared) {
            synchronized (SegmentPool.class) {
                if (poolSize + 8192 <= 65536) {
                    poolSize += 8192;
                    segment.next = head;
                    segment.limit = 0;
                    segment.pos = 0;
                    head = segment;
                }
            }
        }
    }
}
