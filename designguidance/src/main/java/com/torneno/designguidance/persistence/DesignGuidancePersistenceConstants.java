/*
 * Holds shared column length limits.
 */
package com.torneno.designguidance.persistence;

public final class DesignGuidancePersistenceConstants {

  /**
   * The private constructor keeps this constant holder from being instantiated.
   */
  private DesignGuidancePersistenceConstants() {
    super();
  }

  public static final int COL_MAXLEN_INDEXABLE = 255;
  public static final int COL_MAXLEN_EXPRESSION = 32768;
}
