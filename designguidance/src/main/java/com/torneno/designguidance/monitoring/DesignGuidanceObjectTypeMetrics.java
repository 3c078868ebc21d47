/*
 * Turns per-object-type design guidance stats into CSV output. A private column enum fixes which
 * monitoring columns appear and in what order. Layout builds the header from that order, and
 * getStatsAsList reads each column's value from a stats object in the same order, so header labels
 * and row values stay aligned.
 */
package com.torneno.designguidance.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class DesignGuidanceObjectTypeMetrics {

    private DesignGuidanceObjectTypeMetrics() {
        // Class for static util methods. Not instantiated.
    }

    /**
     * Declaration order here decides both header order and value order, so adding, removing or
     * reordering a constant changes both together.
     */
    private enum DesignGuidanceObjectTypeColumn {
        OBJECT_TYPE(DesignGuidanceMonitoringColumn.OBJECT_TYPE),
        TOTAL_GUIDANCE_COUNT(DesignGuidanceMonitoringColumn.TOTAL_GUIDANCE_COUNT),
        ACTIVE_GUIDANCE_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_GUIDANCE_COUNT),
        DISMISSED_GUIDANCE_COUNT(DesignGuidanceMonitoringColumn.DISMISSED_GUIDANCE_COUNT),
        MIGRATED_GUIDANCE_COUNT(DesignGuidanceMonitoringColumn.MIGRATED_GUIDANCE_COUNT),
        TOTAL_OBJECT_COUNT(DesignGuidanceMonitoringColumn.TOTAL_OBJECT_COUNT),
        ACTIVE_OBJECT_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_OBJECT_COUNT),
        DISMISSED_OBJECT_COUNT(DesignGuidanceMonitoringColumn.DISMISSED_OBJECT_COUNT),
        ACTIVE_AND_DISMISED_OBJECT_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_AND_DISMISED_OBJECT_COUNT),
        ACTIVE_SECURITY_WARNINGS_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_SECURITY_WARNINGS_COUNT),
        ACTIVE_RECOMMENDATIONS_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_RECOMMENDATIONS_COUNT),
        TOTAL_OBJECT_RECOMMENDATIONS_COUNT(DesignGuidanceMonitoringColumn.TOTAL_OBJECT_RECOMMENDATIONS_COUNT),
        ACTIVE_OBJECT_SECURITY_WARNINGS_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_OBJECT_SECURITY_WARNINGS_COUNT),
        ACTIVE_OBJECT_RECOMMENDATIONS_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_OBJECT_RECOMMENDATIONS_COUNT);

        private final DesignGuidanceMonitoringColumn column;

        DesignGuidanceObjectTypeColumn(DesignGuidanceMonitoringColumn column) {
            this.column = column;
        }

        public DesignGuidanceMonitoringColumn getMonitoringColumn() {
            return this.column;
        }

        public String getColumnName() {
            return this.column.getColumnName();
        }
    }

    public static class Layout extends CsvLayout {

        public Layout() {
            // The header is fixed at construction, from the generated column names and the numeric
            // timestamp format handed to CsvLayout.
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        private static List<String> generateColumnNames() {
            final List<String> columns = Lists.newArrayList();
            // Timestamp leads the header, giving it 15 entries against the 14 values
            // getStatsAsList returns; the timestamp value is not part of that list.
            columns.add("Timestamp");
            for (final DesignGuidanceObjectTypeColumn column : DesignGuidanceObjectTypeColumn.values()) {
                columns.add(column.getColumnName());
            }
            return columns;
        }
    }

    public static List<Object> getStatsAsList(final DesignGuidanceObjectTypeMetricsStats stats) {
        // Yields one value per column: OBJECT_TYPE gives the object type string through the
        // override in DesignGuidanceObjectTypeMetricsStats, and the rest come from the inherited
        // lookup; a null stats throws NullPointerException on the first column.
        return Arrays.stream(DesignGuidanceObjectTypeColumn.values())
                .map(column -> stats.getDataForColumn(column.getMonitoringColumn())).collect(Collectors.toList());
    }
}
