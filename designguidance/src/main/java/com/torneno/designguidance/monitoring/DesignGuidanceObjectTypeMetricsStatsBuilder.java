/*
 * Builder for per-object-type stats: callers obtain it from builder(), optionally set objectType,
 * then build creates the stats, fills the inherited fields through setFields and attaches the
 * object type.
 */
package com.torneno.designguidance.monitoring;

public final class DesignGuidanceObjectTypeMetricsStatsBuilder extends
        AbstractDesignGuidanceMetricsStatsBuilder<DesignGuidanceObjectTypeMetricsStats, DesignGuidanceObjectTypeMetricsStatsBuilder> {

    /**
     * Null until objectType is called; build passes it through unchanged, so an unset type becomes
     * a null OBJECT_TYPE cell.
     */
    private String objectType;

    private DesignGuidanceObjectTypeMetricsStatsBuilder() {
        // Prevent outside instantiation
    }

    public static DesignGuidanceObjectTypeMetricsStatsBuilder builder() {
        return new DesignGuidanceObjectTypeMetricsStatsBuilder();
    }

    public DesignGuidanceObjectTypeMetricsStatsBuilder objectType(String objectType) {
        this.objectType = objectType;
        return this;
    }

    @Override
    public DesignGuidanceObjectTypeMetricsStats build() {
        // build creates the instance itself instead of going through createBean, then fills the
        // base fields before the object type.
        DesignGuidanceObjectTypeMetricsStats designGuidanceObjectTypeMetricsStats = new DesignGuidanceObjectTypeMetricsStats();
        setFields(designGuidanceObjectTypeMetricsStats);
        designGuidanceObjectTypeMetricsStats.setObjectType(this.objectType);
        return designGuidanceObjectTypeMetricsStats;
    }

    @Override
    public DesignGuidanceObjectTypeMetricsStatsBuilder getThis() {
        return this;
    }

    @Override
    public DesignGuidanceObjectTypeMetricsStats createBean() {
        return new DesignGuidanceObjectTypeMetricsStats();
    }
}
