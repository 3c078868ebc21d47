package com.torneno.designguidance.entities;

/**
 * This is a pojo used to store information about a Design Recommendation calculator.
 *
 */
public interface DesignGuidanceCalculatorInfo {

  /**
   * Key, version number and type id together describe one calculator.
   */
  String getKey();

  void setKey(String key);

  Long getVersionNumber();

  void setVersionNumber(Long versionNumber);

  Long getTypeId();

  void setTypeId(Long typeId);
}
