package com.torneno.designguidance.migration;

/**
 * Calculator types that belong to no design object type.
 */
public final class DesignGuidanceCalculatorMigrationHandler {

  /**
   * The type under which the security calculator registers. No object type uses it, and it is not
   * the -1 that stands for all types.
   */
  public static final Long SECURITY_CALCULATOR_TYPE = -2L;

  private DesignGuidanceCalculatorMigrationHandler() {
  }
}
