/*
 * Builds a DesignGuidanceSynchronousTransactionEntity from the id, source key and transaction id
 * collected by the base builder. Only code in this package can create the builder.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidanceSynchronousTransactionEntity;

public class DesignGuidanceSynchronousTransactionBuilderDbImpl extends DesignGuidanceSynchronousTransactionBuilder<DesignGuidanceSynchronousTransactionEntity> {

  DesignGuidanceSynchronousTransactionBuilderDbImpl() { }

  @Override
  public DesignGuidanceSynchronousTransactionEntity build() {
    return new DesignGuidanceSynchronousTransactionEntity(id, sourceKey, txnId);
  }
}
