/*
 * Concrete builder for DesignGuidanceMetricsStats: instances come only from builder(), getThis
 * returns this builder under its own type as the self-type argument requires, and createBean
 * supplies a new empty stats object.
 */
package com.torneno.designguidance.monitoring;

public final class DesignGuidanceMetricsStatsBuilder extends
        AbstractDesignGuidanceMetricsStatsBuilder<DesignGuidanceMetricsStats, DesignGuidanceMetricsStatsBuilder> {

    private DesignGuidanceMetricsStatsBuilder() {
        // Prevent outside instantiation
    }

    public static DesignGuidanceMetricsStatsBuilder builder() {
        return new DesignGuidanceMetricsStatsBuilder();
    }

    @Override
    public DesignGuidanceMetricsStatsBuilder getThis() {
        return this;
    }

    @Override
    public DesignGuidanceMetricsStats createBean() {
        return new DesignGuidanceMetricsStats();
    }
}
