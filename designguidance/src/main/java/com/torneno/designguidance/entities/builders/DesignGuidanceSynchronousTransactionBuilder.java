/*
 * Gathers the id, source key and transaction id of a synchronous transaction and leaves creation
 * of the concrete T to subclasses.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidanceSynchronousTransaction;

public abstract class DesignGuidanceSynchronousTransactionBuilder<T extends DesignGuidanceSynchronousTransaction> {

  protected Long id;
  protected String sourceKey;
  protected Long txnId;

  public DesignGuidanceSynchronousTransactionBuilder id(Long id) {
    this.id = id;
    return this;
  }

  public DesignGuidanceSynchronousTransactionBuilder sourceKey(String sourceKey) {
    this.sourceKey = sourceKey;
    return this;
  }

  public DesignGuidanceSynchronousTransactionBuilder txnId(Long txnId) {
    this.txnId = txnId;
    return this;
  }

  /**
   * Takes all three values, id included, from an existing T, overwriting anything set earlier;
   * this builder keeps that same id unless id(...) is called afterwards.
   */
  public DesignGuidanceSynchronousTransactionBuilder copy(T original) {
    this.id = original.getId();
    this.sourceKey = original.getSourceKey();
    this.txnId = original.getTxnId();
    return this;
  }

  public abstract T build();
}
