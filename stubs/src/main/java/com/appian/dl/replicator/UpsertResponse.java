// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

import com.appian.dl.replicator.stats.PersisterUpsertStats;

/** What a persister reports for one upsert batch. */
public class UpsertResponse<T, ID> {
  private final PersisterUpsertStats stats;
  private final UpsertResult<T, ID> result;

  private UpsertResponse(PersisterUpsertStats stats, UpsertResult<T, ID> result) {
    this.stats = stats;
    this.result = result;
  }

  public static <T, ID> UpsertResponse<T, ID> empty() {
    return new UpsertResponse<>(PersisterUpsertStats.builder().build(), UpsertResult.successful(0));
  }

  public static <T, ID> UpsertResponse<T, ID> response(PersisterUpsertStats stats, UpsertResult<T, ID> result) {
    return new UpsertResponse<>(stats, result);
  }

  @Override
  public String toString() {
    return "UpsertResponse{stats=" + stats + ", result=" + result + "}";
  }
}
