package com.torneno.designguidance.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Static class used to save the header and content of the columns of a CSV file
 * and convert a {@link DesignGuidanceMetricsStats} into a List of each DataBean
 */
public final class DesignGuidanceMetrics {

  private DesignGuidanceMetrics() {
  }

  /**
   * Header text comes from the mapped DesignGuidanceMonitoringColumn. Declaration order here sets
   * the CSV column order, independent of that enum's order.
   */
  private enum DesignGuidanceColumn {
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
    /**
     * This constant's name differs from the monitoring column it maps to; the header shows the
     * monitoring column's name.
     */
    TOTAL_RECOMMENDATIONS_COUNT(DesignGuidanceMonitoringColumn.TOTAL_OBJECT_RECOMMENDATIONS_COUNT),
    ACTIVE_OBJECT_SECURITY_WARNINGS_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_OBJECT_SECURITY_WARNINGS_COUNT),
    ACTIVE_OBJECT_RECOMMENDATIONS_COUNT(DesignGuidanceMonitoringColumn.ACTIVE_OBJECT_RECOMMENDATIONS_COUNT);

    private final DesignGuidanceMonitoringColumn column;

    DesignGuidanceColumn(final DesignGuidanceMonitoringColumn column) {
      this.column = column;
    }

    public DesignGuidanceMonitoringColumn getMonitoringColumn() {
      return column;
    }

    public String getColumnName() {
      return column.getColumnName();
    }
  }

  public static class Layout extends CsvLayout {
    public Layout() {
      super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
    }

    private static List<String> generateColumnNames() {
      List<String> columns = Lists.newArrayList();
      // Only the header has Timestamp; the value rows hold just the enum columns.
      columns.add("Timestamp");

      for (DesignGuidanceColumn column : DesignGuidanceColumn.values()) {
        columns.add(column.getColumnName());
      }

      return columns;
    }
  }

  /**
   * Converts a {@link DesignGuidanceMetricsStats} object into a list of data for each column found in the {@link DesignGuidanceColumn} enum.
   *
   * @param stats the Design Guidance triggered in the system
   * @return A {@link List} with the data for each column.
   */
  static List<Object> getStatsAsList(DesignGuidanceMetricsStats stats) {
    // Values follow the same enum order as the header, so value i sits under header column i+1,
    // after Timestamp.
    return Arrays.stream(DesignGuidanceColumn.values())
        .map(column -> stats.getDataForColumn(column.getMonitoringColumn()))
        .collect(Collectors.toList());
  }
}
