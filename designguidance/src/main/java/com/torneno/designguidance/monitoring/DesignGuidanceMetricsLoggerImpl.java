/*
 * Builds dotted metric keys for design guidance impact events and records them in the aggregated
 * product metrics collector. logImpactMetric shortens the guidance key, getMetricKey joins the
 * parts, and getObjectTypeForMetricLogging turns a type id into a camel-case label.
 */
package com.torneno.designguidance.monitoring;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.expr.portable.Type;

import org.apache.commons.lang3.StringUtils;

public class DesignGuidanceMetricsLoggerImpl implements DesignGuidanceMetricsLogger {

  @Override
  public void logImpactMetric(GuidanceImpactMetricType guidanceImpactMetricType, Long typeId, String guidanceKey) {
    // Keeps only the text after the last dot, so a guidance key "a.b.c" adds just "c" to the
    // metric key.
    String key = StringUtils.substringAfterLast(guidanceKey, ".");
    String metricKey = getMetricKey(guidanceImpactMetricType, typeId, key);
    ProductMetricsAggregatedDataCollector.recordData(metricKey);
  }

  public String getMetricKey(GuidanceImpactMetricType guidanceImpactMetricType, Long typeId, String key) {
    // The key reads "guidance", then the object type label, the short key and the lowercased enum
    // name, all joined by dots.
    return String.join(".",
        "guidance",
        getObjectTypeForMetricLogging(typeId),
        key,
        guidanceImpactMetricType.name().toLowerCase());
  }

  @Override
  public String getObjectTypeForMetricLogging(Long typeId) {
    // Whitespace is removed and the first letter lowercased, so "Content Rule (Freeform)" becomes
    // "contentRule(Freeform)" and maps to "expressionRule" below; an empty type name throws at
    // charAt(0).
    String objectType = Type.getType(typeId).getTypeName().replaceAll("\\s", "");
    objectType = Character.toLowerCase(objectType.charAt(0)) + objectType.substring(1);
    switch (objectType) {
      case "contentRule(Freeform)":
        objectType = "expressionRule";
        break;
      case "folder(ProcessModel)":
        objectType = "processModelFolder";
        break;
      case "contentConstant":
        objectType = "constant";
        break;
      case "datatype":
        objectType = "dataType";
        break;
      case "outboundIntegration":
        objectType = "integration";
        break;
      case "webApiEndpointDesignObject":
        objectType = "webAPI";
        break;
      default:
        return objectType;
    }
    return Character.toLowerCase(objectType.charAt(0)) + objectType.substring(1);
  }
}
