package com.torneno.designguidance.monitoring;

/**
 * All three methods take the id of the object's type.
 */
public interface DesignGuidanceMetricsLogger {

  /**
   * Kind of impact being reported, passed to both getMetricKey and logImpactMetric.
   */
  enum GuidanceImpactMetricType {
    TRIGGERED,
    RESOLVED,
    DISMISSED
  }

  /**
   * Method to get a key to report by a consistent ID across all observable components of the product
   * @param metricType the type of metric to log
   * @param typeId the type id of the object to compute the triggered design guidance for.
   * @param guidanceKey the key of the guidance to compute.
   * @return a string key to report Design Guidance Counter Metric to the logger
   */
  String getMetricKey(GuidanceImpactMetricType metricType, Long typeId, String guidanceKey);

  /**
   * Method to log an impact metric for a design guidance.
   * @param metricType the type of metric.
   * @param typeId the type id of the object to compute the triggered design guidance for.
   * @param guidanceKey the key of the guidance to compute.
   */
  void logImpactMetric(GuidanceImpactMetricType metricType, Long typeId, String guidanceKey);

  /**
   * Method to use the correct object type for the design guidance key logger
   * @param typeId the type id of the object to compute the triggered design guidance for.
   * @return the object type to use when logging the metric
   */
  String getObjectTypeForMetricLogging(Long typeId);
}
