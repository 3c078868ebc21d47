/*
 * Gathers the key, version number and type id of a guidance calculator through final chained
 * setters that return the raw builder. Subclasses create the concrete T in build, and any field
 * that is never set stays null.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidanceCalculatorInfo;

public abstract class DesignGuidanceCalculatorInfoBuilder<T extends DesignGuidanceCalculatorInfo> {

  protected String key;
  protected Long versionNumber;
  protected Long typeId;

  public final DesignGuidanceCalculatorInfoBuilder key(String key) {
    this.key = key;
    return this;
  }

  public final DesignGuidanceCalculatorInfoBuilder versionNumber(Long versionNumber) {
    this.versionNumber = versionNumber;
    return this;
  }

  public final DesignGuidanceCalculatorInfoBuilder typeId(Long typeId) {
    this.typeId = typeId;
    return this;
  }

  public abstract T build();

}
