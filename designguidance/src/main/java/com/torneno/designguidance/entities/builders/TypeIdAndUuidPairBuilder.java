/*
 * Gathers an object type id and uuid through final chained setters that return the raw builder.
 * Subclasses create the concrete pair T in build, and any value that is never set stays null.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.TypeIdAndUuidPair;

public abstract class TypeIdAndUuidPairBuilder<T extends TypeIdAndUuidPair> {
  protected Long objectTypeId;
  protected String objectUuid;

  public final TypeIdAndUuidPairBuilder objectUuid(String objectUuid) {
    this.objectUuid = objectUuid;
    return this;
  }

  public final TypeIdAndUuidPairBuilder objectTypeId(Long objectTypeId) {
    this.objectTypeId = objectTypeId;
    return this;
  }

  public abstract T build();
}
