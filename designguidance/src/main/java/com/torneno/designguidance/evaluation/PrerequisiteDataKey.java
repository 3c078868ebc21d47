package com.torneno.designguidance.evaluation;

/** Identifies the kind of prerequisite data a {@link PrerequisiteDataCalculator} provides. */
public enum PrerequisiteDataKey {

  /**
   * At most one registered calculator may return each key.
   */
  PROCESS_MODEL_GRAPH, NONE

}
