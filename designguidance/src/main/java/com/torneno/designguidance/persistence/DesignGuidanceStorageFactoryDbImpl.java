/*
 * Storage factory that builds one database-backed DAO for each design guidance storage type from a
 * single DaoContext. Each getter returns the instance made in the constructor, so all callers of
 * one factory share the same five DAOs.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger;
import com.torneno.rdbms.hb.DaoContext;

public class DesignGuidanceStorageFactoryDbImpl implements DesignGuidanceStorageFactory {

  private final DesignGuidanceCalculatorInfoStorage designGuidanceCalculatorInfoStorage;
  private final DesignGuidanceObjectInfoStorage designGuidanceObjectInfoStorage;
  private final DesignGuidanceReplicationStateStorage designGuidanceReplicationStateStorage;
  private final DesignGuidanceStorage designGuidanceStorage;
  private final DesignGuidanceSynchronousTransactionStorage designGuidanceSynchronousTransactionStorage;

  /**
   * All five DAOs share the given DaoContext. Only the design guidance DAO also takes the metrics
   * logger. Nothing is created lazily, so each DAO exists as soon as the factory does.
   */
  public DesignGuidanceStorageFactoryDbImpl(DaoContext daoContext, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    this.designGuidanceCalculatorInfoStorage = new DesignGuidanceCalculatorInfoDao(daoContext);
    this.designGuidanceObjectInfoStorage = new DesignGuidanceObjectInfoDao(daoContext);
    this.designGuidanceReplicationStateStorage = new DesignGuidanceReplicationStateDao(daoContext);
    this.designGuidanceStorage = new DesignGuidanceDao(daoContext,designGuidanceMetricsLogger);
    this.designGuidanceSynchronousTransactionStorage = new DesignGuidanceSynchronousTransactionDao(daoContext);
  }

  @Override
  public DesignGuidanceCalculatorInfoStorage getDesignGuidanceCalculatorInfoStorage() {
    return designGuidanceCalculatorInfoStorage;
  }

  @Override
  public DesignGuidanceObjectInfoStorage getDesignGuidanceObjectInfoStorage() {
    return designGuidanceObjectInfoStorage;
  }

  @Override
  public DesignGuidanceReplicationStateStorage getDesignGuidanceReplicationStateStorage() {
    return designGuidanceReplicationStateStorage;
  }

  @Override
  public DesignGuidanceStorage getDesignGuidanceStorage() {
    // Returns the only DAO here that was built with the metrics logger.
    return designGuidanceStorage;
  }

  @Override
  public DesignGuidanceSynchronousTransactionStorage getDesignGuidanceSynchronousTransactionStorage() {
    return designGuidanceSynchronousTransactionStorage;
  }
}
