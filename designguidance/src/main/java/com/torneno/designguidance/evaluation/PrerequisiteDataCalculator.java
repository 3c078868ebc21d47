package com.torneno.designguidance.evaluation;

/** Calculates data that is shared by many design guidance evaluations. */
public interface PrerequisiteDataCalculator<U, V> {

  /** @return a {@link PrerequisiteDataKey} for this calculator. */
  PrerequisiteDataKey getPrerequisiteDataType();

  /** @return an object holding the calculation results for the given input. */
  V getPrerequisiteData(U inputDto);

}
