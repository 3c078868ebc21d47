package com.torneno.designguidance.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.designguidance.entities.DesignGuidanceSynchronousTransaction;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.google.common.collect.ImmutableList;

@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface DesignGuidanceSynchronousTransactionStorage<T extends DesignGuidanceSynchronousTransaction> extends SpringDao<T, Long> {

  // Both methods pair a String sourceKey with a primitive long transaction id, so neither accepts a
  // null id.
  ImmutableList<Long> getSynchronousReplicationTxnIds(String sourceKey, long sinceTxnId);

  void deleteSynchronousReplicationsSafeForDelete(String sourceKey, long beforeTxnId);

}
