package com.torneno.designguidance;

/**
 * Identifies the environment a design guidance request comes from.
 *
 */
public enum DesignGuidanceEnvironment {
  /**
   * Equality with DYNAMIC_OFFLINE does not match the three DYNAMIC_OFFLINE_ variants below.
   */
  LOW_CODE_PLATFORM,
  PORTALS,
  DYNAMIC_OFFLINE,
  DYNAMIC_OFFLINE_REEVALUATION_SCOPE,
  DYNAMIC_OFFLINE_BASE_INTERFACE_NO_BOTTOM_LEVEL_REFERENCE,
  DYNAMIC_OFFLINE_BASE_INTERFACE,

}
