// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

import com.appian.dl.repo.TypedRef;

import java.util.Objects;

/** A reference to a replicated object with the id of the transaction that changed it; used as a map key. */
public class TxnIdAndTypedRef<T, ID> {
  private final long txnId;
  private final TypedRef<T, ID> typedRef;

  public TxnIdAndTypedRef(long txnId, TypedRef<T, ID> typedRef) {
    this.txnId = txnId;
    this.typedRef = typedRef;
  }

  public long getTxnId() {
    return txnId;
  }

  public TypedRef<T, ID> getTypedRef() {
    return typedRef;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TxnIdAndTypedRef)) return false;
    TxnIdAndTypedRef<?, ?> that = (TxnIdAndTypedRef<?, ?>) o;
    return txnId == that.txnId && Objects.equals(typedRef, that.typedRef);
  }

  @Override
  public int hashCode() {
    return Objects.hash(txnId, typedRef);
  }

  @Override
  public String toString() {
    return "TxnIdAndTypedRef{txnId=" + txnId + ", ref=" + typedRef + "}";
  }
}
