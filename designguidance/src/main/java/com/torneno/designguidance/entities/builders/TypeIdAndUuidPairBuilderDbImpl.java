/*
 * Builds a TypeIdAndUuidPairEntity by passing the type id and UUID gathered by the base builder to
 * the entity's two-argument constructor.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.TypeIdAndUuidPairEntity;

public class TypeIdAndUuidPairBuilderDbImpl extends TypeIdAndUuidPairBuilder<TypeIdAndUuidPairEntity> {

  TypeIdAndUuidPairBuilderDbImpl() { }

  @Override
  public TypeIdAndUuidPairEntity build() {
    return new TypeIdAndUuidPairEntity(objectTypeId, objectUuid);
  }
}
