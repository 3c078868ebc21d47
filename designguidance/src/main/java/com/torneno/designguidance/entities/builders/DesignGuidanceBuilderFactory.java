/*
 * Supplies the builder for each entity type in this package and for object info query criteria,
 * one method per builder, so callers get concrete builders without naming the implementing
 * classes.
 */
package com.torneno.designguidance.entities.builders;

public interface DesignGuidanceBuilderFactory {

  DesignGuidanceBuilder createDesignGuidanceBuilder();
  DesignGuidanceObjectInfoBuilder createDesignGuidanceObjectInfoBuilder();
  DesignGuidanceReplicationStateBuilder createDesignGuidanceReplicationStateBuilder();
  DesignGuidanceSynchronousTransactionBuilder createDesignGuidanceSynchronousTransactionBuilder();
  ObjectInfoQueryCriteriaBuilder createObjectInfoQueryCriteriaBuilder();
  TypeIdAndUuidPairBuilder createTypeIdAndUuidPairBuilder();
  DesignGuidanceCalculatorInfoBuilder designGuidanceCalculatorInfoBuilder();
}
