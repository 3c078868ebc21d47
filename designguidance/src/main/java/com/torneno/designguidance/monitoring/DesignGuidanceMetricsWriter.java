package com.torneno.designguidance.monitoring;

import com.torneno.designguidance.services.DesignGuidanceService;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Writes the monitoring rows of the stored guidance: one row of totals, one row per finding and
 * one row per object type, each to the logger named after its metrics class, whose appender
 * formats the rows with that class's Layout.
 */
public class DesignGuidanceMetricsWriter {

  private static final Logger METRICS_LOG = Logger.getLogger(DesignGuidanceMetrics.class);
  private static final Logger FINDING_METRICS_LOG = Logger.getLogger(DesignGuidanceFindingMetrics.class);
  private static final Logger OBJECT_TYPE_METRICS_LOG = Logger.getLogger(DesignGuidanceObjectTypeMetrics.class);

  private final DesignGuidanceService designGuidanceService;

  public DesignGuidanceMetricsWriter(DesignGuidanceService designGuidanceService) {
    this.designGuidanceService = designGuidanceService;
  }

  public void writeMetrics() {
    METRICS_LOG.info(DesignGuidanceMetrics.getStatsAsList(designGuidanceService.queryForStats()));
    List<DesignGuidanceFindingMetricsStats> findingStats = designGuidanceService.queryForFindingStats();
    findingStats.forEach(stats -> FINDING_METRICS_LOG.info(DesignGuidanceFindingMetrics.getStatsAsList(stats)));
    List<DesignGuidanceObjectTypeMetricsStats> objectTypeStats = designGuidanceService.queryForObjectTypeStats();
    objectTypeStats.forEach(stats -> OBJECT_TYPE_METRICS_LOG.info(DesignGuidanceObjectTypeMetrics.getStatsAsList(stats)));
  }
}
