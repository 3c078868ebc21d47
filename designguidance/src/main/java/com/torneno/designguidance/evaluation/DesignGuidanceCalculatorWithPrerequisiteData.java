package com.torneno.designguidance.evaluation;

/**
 * @param <T> type of the object design guidance is computed for
 * @param <V> Data that's needed for computing the guidance for calculator
 */
public interface DesignGuidanceCalculatorWithPrerequisiteData<T, V> extends DesignGuidanceCalculator<T> {
    DesignGuidanceResultSummary getDesignGuidance(T objectToGetGuidanceFor, V prerequisiteData);
    /**
     * Calculators that share a key share one computed value per evaluation.
     */
    PrerequisiteDataKey getPrerequisiteDataKey();
}
