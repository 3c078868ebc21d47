/*
 * Builds a DesignGuidanceCalculatorInfoEntity by passing the key, version number and type id
 * collected by the base builder straight to its constructor.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidanceCalculatorInfoEntity;

public class DesignGuidanceCalculatorInfoBuilderDbImpl extends DesignGuidanceCalculatorInfoBuilder<DesignGuidanceCalculatorInfoEntity> {

  DesignGuidanceCalculatorInfoBuilderDbImpl() { }

  @Override
  public DesignGuidanceCalculatorInfoEntity build() {
    return new DesignGuidanceCalculatorInfoEntity(key, versionNumber, typeId);
  }
}
