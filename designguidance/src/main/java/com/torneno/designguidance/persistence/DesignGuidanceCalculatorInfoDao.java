/*
 * Hibernate-backed storage for calculator info entities keyed by String, built on the generic DAO
 * through the shared DaoContext.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceCalculatorInfoEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

public class DesignGuidanceCalculatorInfoDao extends GenericDaoHbImpl<DesignGuidanceCalculatorInfoEntity, String> implements DesignGuidanceCalculatorInfoStorage<DesignGuidanceCalculatorInfoEntity> {

  public DesignGuidanceCalculatorInfoDao(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public List<DesignGuidanceCalculatorInfoEntity> getAll() {
    // Calls the generic DAO's getAll directly so this storage exposes every stored calculator info
    // row.
    return super.getAll();
  }

  @Override
  public Class<DesignGuidanceCalculatorInfoEntity> getEntityClass() {
    // The generic DAO needs this class to know which mapped entity to query.
    return DesignGuidanceCalculatorInfoEntity.class;
  }
}
