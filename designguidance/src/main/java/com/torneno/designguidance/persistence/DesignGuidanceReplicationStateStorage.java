package com.torneno.designguidance.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.designguidance.entities.DesignGuidanceReplicationState;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

/**
 * Storage layer functionality for the design guidance replication state table.  Specifically,
 * it provides us with the ability to SELECT FOR UPDATE on rows
 */
@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface DesignGuidanceReplicationStateStorage<T extends DesignGuidanceReplicationState> extends SpringDao<T, String> {

  // Returns the written state as T, unlike the void update of SpringDao, so the caller receives
  // the stored row back.
  T updateAndReturn(T stateToUpdate);
}
