// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator.stats;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

/** Timings of one persister upsert. */
public class PersisterUpsertStats {
  private final long persistTimeMs;

  private PersisterUpsertStats(long persistTimeMs) {
    this.persistTimeMs = persistTimeMs;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String toString() {
    return "PersisterUpsertStats{persistTimeMs=" + persistTimeMs + "}";
  }

  public static class Builder {
    private final Stopwatch persistTimeSw = Stopwatch.createUnstarted();

    public Stopwatch persistTimeSw() {
      return persistTimeSw;
    }

    public PersisterUpsertStats build() {
      return new PersisterUpsertStats(persistTimeSw.elapsed(TimeUnit.MILLISECONDS));
    }
  }
}
