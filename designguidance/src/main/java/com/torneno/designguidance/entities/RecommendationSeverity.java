/*
 * Severity of a recommendation, each tied to an int priority (HIGH 1, MEDIUM 0) and printed in
 * lower case. Two lookups scan values() to turn a name or a priority back into a constant.
 */
package com.torneno.designguidance.entities;

/**
 * The different severity levels of the Recommendations.
 *
 */
public enum RecommendationSeverity {
  HIGH(1),
  MEDIUM(0);

  private final int priority;

  RecommendationSeverity(int priority) {
    this.priority = priority;
  }

  public int getPriorityValue() {
    return priority;
  }

  @Override
  public String toString() {
    return this.name().toLowerCase();
  }

  /**
   * Matching ignores case, so "HIGH", "High" and "high" all give HIGH; null or any unknown text
   * throws IllegalArgumentException.
   */
  public static RecommendationSeverity getRecommendationSeverity(String toStringValue) {
    for(RecommendationSeverity recommendationSeverity: values()) {
      if(recommendationSeverity.toString().equalsIgnoreCase(toStringValue)) {
        return recommendationSeverity;
      }
    }
    throw new IllegalArgumentException("Undefined Recommendation Severity");
  }

  /**
   * Priority 1 gives HIGH and 0 gives MEDIUM; any other value throws IllegalArgumentException.
   */
  public static RecommendationSeverity getRecommendationSeverity(int priority) {
    for(RecommendationSeverity recommendationSeverity: values()) {
      if(recommendationSeverity.getPriorityValue() == priority) {
        return recommendationSeverity;
      }
    }
    throw new IllegalArgumentException("Undefined Recommendation Severity");
  }
}
