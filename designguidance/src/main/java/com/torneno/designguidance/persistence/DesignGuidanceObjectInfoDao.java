/*
 * Finds and stores design guidance object info rows through the generic Hibernate DAO base class,
 * looking a row up by object type id together with object uuid.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceObjectInfoEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class DesignGuidanceObjectInfoDao extends GenericDaoHbImpl<DesignGuidanceObjectInfoEntity, Long> implements DesignGuidanceObjectInfoStorage<DesignGuidanceObjectInfoEntity> {

  public DesignGuidanceObjectInfoDao(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Optional<DesignGuidanceObjectInfoEntity> getObjectInfoForDesignGuidance(String objectUuid, Long objectTypeId) {
    // Restrictions added to one criteria must all hold, so a row with the same uuid under a
    // different type id is not matched, and no matching row gives an empty Optional.
    DetachedCriteria uuidAndTypeCriteria = DetachedCriteria.forClass(DesignGuidanceObjectInfoEntity.class);
    uuidAndTypeCriteria.add(Restrictions.eq("objectTypeId", objectTypeId));
    uuidAndTypeCriteria.add(Restrictions.eq("objectUuid", objectUuid));
    // Expects at most one row per pair, which the persister relies on when it reuses or creates an
    // info row.
    return Optional.ofNullable(getUniqueResultByCriteria(uuidAndTypeCriteria));
  }

  @Override
  public Class<DesignGuidanceObjectInfoEntity> getEntityClass() {
    return DesignGuidanceObjectInfoEntity.class;
  }
}
