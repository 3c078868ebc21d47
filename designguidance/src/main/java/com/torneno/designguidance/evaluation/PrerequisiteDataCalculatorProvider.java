/*
 * Holds one calculator per PrerequisiteDataKey, built by the static factory from a list of
 * calculators and looked up by key.
 */
package com.torneno.designguidance.evaluation;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PrerequisiteDataCalculatorProvider {

  private final Map<PrerequisiteDataKey, PrerequisiteDataCalculator> prerequisiteDataKeyToCalculatorMap;

  /** Should be instantiated via factory method only */
  PrerequisiteDataCalculatorProvider(Map<PrerequisiteDataKey, PrerequisiteDataCalculator> prerequisiteDataKeyToCalculatorMap) {
    this.prerequisiteDataKeyToCalculatorMap = prerequisiteDataKeyToCalculatorMap;
  }

  /**
   * Returns null rather than an empty Optional when no calculator has the key, so callers must
   * check the result before use.
   */
  public PrerequisiteDataCalculator get(PrerequisiteDataKey prerequisiteDataKey) {
    return prerequisiteDataKeyToCalculatorMap.get(prerequisiteDataKey);
  }

  static PrerequisiteDataCalculatorProvider getAllPrerequisiteDataCalculators(
      List<PrerequisiteDataCalculator> prerequisiteDataCalculators) {
    // A repeated key from getPrerequisiteDataType makes Collectors.toMap throw
    // IllegalStateException. The collected map is copied into an immutable one.
    return new PrerequisiteDataCalculatorProvider(
        ImmutableMap.copyOf(prerequisiteDataCalculators.stream()
            .collect(Collectors.toMap(PrerequisiteDataCalculator::getPrerequisiteDataType, Function.identity()))));
  }

}
