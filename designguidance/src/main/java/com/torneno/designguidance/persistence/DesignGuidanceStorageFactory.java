/*
 * Hands out each design guidance storage contract from one factory, so callers reach storage
 * without naming an implementation.
 */
package com.torneno.designguidance.persistence;

public interface DesignGuidanceStorageFactory {

  /**
   * Each getter returns the raw storage type, so callers must supply or cast the entity type
   * parameter themselves.
   */
  DesignGuidanceCalculatorInfoStorage getDesignGuidanceCalculatorInfoStorage();

  DesignGuidanceObjectInfoStorage getDesignGuidanceObjectInfoStorage();

  DesignGuidanceReplicationStateStorage getDesignGuidanceReplicationStateStorage();

  DesignGuidanceStorage getDesignGuidanceStorage();

  DesignGuidanceSynchronousTransactionStorage getDesignGuidanceSynchronousTransactionStorage();

}
