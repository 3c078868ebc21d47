/*
 * Stats record that adds an object type to the inherited counts, set only through the
 * package-private setter that its builder calls.
 */
package com.torneno.designguidance.monitoring;

public class DesignGuidanceObjectTypeMetricsStats extends DesignGuidanceMetricsStats {

    private String objectType;

    DesignGuidanceObjectTypeMetricsStats() {
        // Package private constructor to enforce builder usage
    }

    public String getObjectType() {
        return objectType;
    }

    void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Override
    public Object getDataForColumn(DesignGuidanceMonitoringColumn column) {
        // OBJECT_TYPE may return null when the builder never set it; other columns go to the
        // parent lookup.
        if (DesignGuidanceMonitoringColumn.OBJECT_TYPE == column) {
            return this.getObjectType();
        }
        return super.getDataForColumn(column);
    }
}
