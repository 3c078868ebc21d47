package com.torneno.designguidance.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Static class used to save the header of the columns in a CSV file 
 * and to parse a {@link DesignGuidanceFindingMetricsStats} into an array of objects
 */
public final class DesignGuidanceFindingMetrics {

  private DesignGuidanceFindingMetrics() {
  }

  /**
   * Declaration order is column order: it drives both the header and getStatsAsList. Reordering
   * keeps those two aligned but no longer matches files already written.
   */
  private enum DesignGuidanceFindingColumn {

    FINDING("Finding"),
    TOTAL_GUIDANCE_COUNT("Total Guidance Count"),
    ACTIVE_GUIDANCE_COUNT("Active Guidance Count"),
    DISMISSED_GUIDANCE_COUNT("Dismissed Guidance Count");

    private final String label;

    DesignGuidanceFindingColumn(final String label) {
      this.label = label;
    }

    public String getColumnName() {
      return label;
    }
  }

  public static class Layout extends CsvLayout {
    public Layout() {
      super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
    }

    private static List<String> generateColumnNames() {
      List<String> columns = Lists.newArrayList();
      // Only the header has Timestamp; getStatsAsList returns one value per enum constant and none
      // for it.
      columns.add("Timestamp");

      for (DesignGuidanceFindingColumn column : DesignGuidanceFindingColumn.values()) {
        columns.add(column.getColumnName());
      }

      return columns;
    }
  }

  /**
   * Converts a {@link DesignGuidanceFindingMetricsStats} object into a list of data for each column found in the {@link DesignGuidanceFindingColumn} enum.
   *
   * @param stats the Design Guidance triggered in the system
   * @return A {@link List} with the data for each column.
   */
  static List<Object> getStatsAsList(DesignGuidanceFindingMetricsStats stats) {
    List<Object> dataList = new ArrayList<>();

    for (DesignGuidanceFindingColumn column : DesignGuidanceFindingColumn.values()) {
      dataList.add(getDataForColumn(stats, column));
    }
    return dataList;
  }

  private static Object getDataForColumn(DesignGuidanceFindingMetricsStats stats, DesignGuidanceFindingColumn column) {
    Object data;
    switch (column) {
      case FINDING:
        data = stats.getFinding();
        break;
      case TOTAL_GUIDANCE_COUNT:
        data = stats.getTotalGuidanceCount();
        break;
      case ACTIVE_GUIDANCE_COUNT:
        data = stats.getActiveGuidanceCount();
        break;
      case DISMISSED_GUIDANCE_COUNT:
        data = stats.getDismissedGuidanceCount();
        break;
      default:
        // Reached only if a constant is added to the enum without a matching case here.
        throw new IllegalStateException("There was not match for the column " + column.getColumnName());
    }
    return data;
  }
}
