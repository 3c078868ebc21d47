/*
 * Maps each builder request to its database-entity implementation, so callers obtain builders here
 * rather than calling the constructors, some of which are package-private.
 */
package com.torneno.designguidance.entities.builders;

/**
 * Supplies the database-entity builder for each design guidance type. Every call returns a new
 * builder, so no builder state is shared between callers.
 */
public class DesignGuidanceBuilderFactoryDbImpl implements DesignGuidanceBuilderFactory {

  @Override
  public DesignGuidanceBuilder createDesignGuidanceBuilder() {
    return new DesignGuidanceBuilderDbImpl();
  }

  public DesignGuidanceObjectInfoBuilder createDesignGuidanceObjectInfoBuilder() {
    // The returned builder's build clears each guidance id and attaches the guidance to the new
    // object info, and it fails if no guidance set was given.
    return new DesignGuidanceObjectInfoBuilderDbImpl();
  }

  public DesignGuidanceReplicationStateBuilder createDesignGuidanceReplicationStateBuilder() {
    return new DesignGuidanceReplicationStateBuilderDbImpl();
  }

  public DesignGuidanceSynchronousTransactionBuilder createDesignGuidanceSynchronousTransactionBuilder() {
    return new DesignGuidanceSynchronousTransactionBuilderDbImpl();
  }

  public ObjectInfoQueryCriteriaBuilder createObjectInfoQueryCriteriaBuilder() {
    return new ObjectInfoQueryCriteriaBuilderDbImpl();
  }

  public TypeIdAndUuidPairBuilder createTypeIdAndUuidPairBuilder() {
      return new TypeIdAndUuidPairBuilderDbImpl();
  }

  /**
   * Despite the different naming, it still returns a fresh builder on each call.
   */
  public DesignGuidanceCalculatorInfoBuilder designGuidanceCalculatorInfoBuilder() {
    return new DesignGuidanceCalculatorInfoBuilderDbImpl();
  }
}
