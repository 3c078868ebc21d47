// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

/** A replicated value with the id of the transaction that changed it. */
public class TxnIdAndValue<V> {
  private final long txnId;
  private final V value;

  public TxnIdAndValue(long txnId, V value) {
    this.txnId = txnId;
    this.value = value;
  }

  public long getTxnId() {
    return txnId;
  }

  public V getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "TxnIdAndValue{txnId=" + txnId + ", value=" + value + "}";
  }
}
