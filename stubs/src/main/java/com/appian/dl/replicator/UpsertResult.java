// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

import com.appian.dl.repo.ErrorMetadata;

import java.util.Collections;
import java.util.Map;

/** Counts of one upsert batch, with the failed references and why they failed. */
public class UpsertResult<T, ID> {
  private final int skipped;
  private final int successful;
  private final Map<TxnIdAndTypedRef<T, ID>, ErrorMetadata> failures;

  private UpsertResult(int skipped, int successful, Map<TxnIdAndTypedRef<T, ID>, ErrorMetadata> failures) {
    this.skipped = skipped;
    this.successful = successful;
    this.failures = failures;
  }

  public static <T, ID> UpsertResult<T, ID> successful(int successful) {
    return new UpsertResult<>(0, successful, Collections.emptyMap());
  }

  public static <T, ID> UpsertResult<T, ID> result(int skipped, int successful, Map<TxnIdAndTypedRef<T, ID>, ErrorMetadata> failures) {
    return new UpsertResult<>(skipped, successful, failures);
  }

  @Override
  public String toString() {
    return "UpsertResult{skipped=" + skipped + ", successful=" + successful + ", failures=" + failures + "}";
  }
}
