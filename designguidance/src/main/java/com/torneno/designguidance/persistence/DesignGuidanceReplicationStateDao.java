/*
 * Hibernate-backed storage for replication state entities keyed by a String id. Beyond the generic
 * DAO operations, it adds a strict update that works only on a row that is already stored.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceReplicationStateEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import org.hibernate.ObjectNotFoundException;

public class DesignGuidanceReplicationStateDao extends GenericDaoHbImpl<DesignGuidanceReplicationStateEntity, String> implements DesignGuidanceReplicationStateStorage<DesignGuidanceReplicationStateEntity> {

  public DesignGuidanceReplicationStateDao(DaoContext daoContext) {
    super(daoContext);
  }

  /**
   * Updates an existing entity by merging it, failing if no entity with the same key exists.
   */
  @Override
  public DesignGuidanceReplicationStateEntity updateAndReturn(DesignGuidanceReplicationStateEntity stateToUpdate) {
    // The key is read through the entity's identifier mapping, and a null key is rejected before
    // any database lookup.
    final String sourceKey = (String) getIdentifier(stateToUpdate);
    if (sourceKey == null) {
      throw new NullPointerException("The id must not be null when updating.");
    }
    // This lookup runs before merge because a Hibernate merge of an unknown id could insert a new
    // row instead of failing.
    DesignGuidanceReplicationStateEntity existingObject = get(sourceKey);
    if (existingObject == null) {
      throw new ObjectNotFoundException(sourceKey, getEntityName());
    }
    final DesignGuidanceReplicationStateEntity merged = merge(stateToUpdate);
    final String mergedId = (String) getIdentifier(merged);
    // The managed copy returned by merge must carry the same key as the input, or the update
    // counts as not found.
    if (!mergedId.equals(sourceKey)) {
      throw new ObjectNotFoundException(sourceKey, getEntityName());
    }
    return merged;
  }

  @Override
  public Class<DesignGuidanceReplicationStateEntity> getEntityClass() {
    return DesignGuidanceReplicationStateEntity.class;
  }
}
