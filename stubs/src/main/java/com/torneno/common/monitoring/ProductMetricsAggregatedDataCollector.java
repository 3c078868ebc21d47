// Stands in for the host platform's aggregated product metrics (the real one can't be had).
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Counts recorded metric keys. */
public final class ProductMetricsAggregatedDataCollector {

  private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {
  }

  public static void recordData(String key) {
    COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
  }

  public static long getCount(String key) {
    AtomicLong count = COUNTS.get(key);
    return count == null ? 0 : count.get();
  }
}
