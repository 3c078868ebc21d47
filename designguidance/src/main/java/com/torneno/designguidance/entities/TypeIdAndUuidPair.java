/*
 * Pairs an object type id with an object uuid, as DesignGuidance exposes them together.
 */
package com.torneno.designguidance.entities;

public interface TypeIdAndUuidPair {
  Long getObjectTypeId();

  String getObjectUuid();

  void setObjectTypeId(Long objectTypeId);

  void setObjectUuid(String objectUuid);
}
