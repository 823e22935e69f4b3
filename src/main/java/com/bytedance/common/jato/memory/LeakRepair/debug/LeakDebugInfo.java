/*
 * Accumulates reclaim counts per label, in first-seen order, together with a list of per-view
 * records, and renders both as one text block. Every method synchronizes on the instance, so
 * writers on several threads and a dump never see a half-made update.
 */
package com.bytedance.common.jato.memory.LeakRepair.debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the leak repair did: views reclaimed per label and, in debug mode, one record per view.
 */
public class LeakDebugInfo {
    private final Map<String, Integer> reclaimCounts = new LinkedHashMap<>();
    private final List<LeakDebugRecord> records = new ArrayList<>();

    public synchronized void recordReclaim(String label, int count) {
        Integer old = reclaimCounts.get(label);
        // Counts for a repeated label add up: recordReclaim("a", 2) followed by recordReclaim("a",
        // 3) leaves a=5.
        reclaimCounts.put(label, old == null ? count : old + count);
    }

    public synchronized void addRecord(LeakDebugRecord record) {
        records.add(record);
    }

    public synchronized String dump() {
        // The output is the map on the first line, for example "reclaimed: {a=5}", then one line
        // per record such as "a com.x.V id=7 100x50@0,10 node=123".
        StringBuilder sb = new StringBuilder("reclaimed: ").append(reclaimCounts);
        for (LeakDebugRecord r : records) {
            sb.append('\n').append(r.label).append(' ').append(r.className).append(" id=").append(r.viewId)
                    .append(' ').append(r.width).append('x').append(r.height).append('@').append(r.left).append(',').append(r.top)
                    .append(" node=").append(r.renderNodeHandle);
        }
        return sb.toString();
    }

    /**
     * Its fields are public and filled by the caller before addRecord; the list keeps the object
     * itself, so later changes to it show up in the next dump.
     */
    public static class LeakDebugRecord {
        public String className;
        public int viewId;
        public int height;
        public int width;
        public int top;
        public int left;
        public long renderNodeHandle;
        public String label;
    }
}
