package com.torneno.designguidance.entities;

/**
 * Reference to a synchronous transaction of a design guidance source.
 */
public interface DesignGuidanceSynchronousTransaction {
  Long getId();
  void setId(Long id);
  String getSourceKey();
  void setSourceKey(String sourceKey);
  /**
   * The transaction id is stored against the source key. getId is this record's own identifier.
   */
  Long getTxnId();
  void setTxnId(Long txnId);
}
