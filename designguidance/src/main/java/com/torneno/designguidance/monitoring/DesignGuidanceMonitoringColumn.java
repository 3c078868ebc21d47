/*
 * Fixed set of monitoring columns, each carrying the human-readable label used as its column name;
 * DesignGuidanceObjectTypeMetrics maps its own columns onto these constants and writes the labels
 * as CSV headers.
 */
package com.torneno.designguidance.monitoring;

public enum DesignGuidanceMonitoringColumn {
    OBJECT_TYPE("Object type"),
    TOTAL_GUIDANCE_COUNT("Total Guidance Count"),
    ACTIVE_GUIDANCE_COUNT("Active Guidance Count"),
    DISMISSED_GUIDANCE_COUNT("Dismissed Guidance Count"),
    MIGRATED_GUIDANCE_COUNT("Migrated Guidance Count"),
    TOTAL_OBJECT_COUNT("Total Objects with Guidance"),
    ACTIVE_OBJECT_COUNT("Objects with Active Guidance Count"),
    DISMISSED_OBJECT_COUNT("Objects with Dismissed Guidance Count"),
    ACTIVE_AND_DISMISED_OBJECT_COUNT("Objects with Both Active and Dismissed Guidance Count"),
    ACTIVE_SECURITY_WARNINGS_COUNT("Active Security Warnings Count"),
    ACTIVE_RECOMMENDATIONS_COUNT("Active Recommendations Count"),
    TOTAL_OBJECT_RECOMMENDATIONS_COUNT("Total Objects with Recommendations"),
    ACTIVE_OBJECT_SECURITY_WARNINGS_COUNT("Objects with Active Security Warnings Count"),
    ACTIVE_OBJECT_RECOMMENDATIONS_COUNT("Objects with Active Recommendations Count");

    /**
     * getColumnName returns this label unchanged, so editing it changes the emitted header text
     * but not which value a column holds.
     */
    private final String label;

    DesignGuidanceMonitoringColumn(String label) {
        this.label = label;
    }

    public String getColumnName() {
        return label;
    }


}
