/*
 * Immutable record of one finding's total, active and dismissed guidance counts. Records are
 * ordered by finding name alone, while equals and hashCode use all four fields. So two records
 * with the same finding but different counts compare as 0, yet are not equal.
 */
package com.torneno.designguidance.monitoring;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * DTO to represent the metrics from the Design Guidance Finding Metrics
 */
public class DesignGuidanceFindingMetricsStats implements Comparable<DesignGuidanceFindingMetricsStats> {

  private final String finding;
  private final int totalGuidanceCount;
  private final int activeGuidanceCount;
  private final int dismissedGuidanceCount;

  public DesignGuidanceFindingMetricsStats(String finding, int totalGuidanceCount, int activeGuidanceCount, int dismissedGuidanceCount) {
    this.finding = finding;
    this.totalGuidanceCount = totalGuidanceCount;
    this.activeGuidanceCount = activeGuidanceCount;
    this.dismissedGuidanceCount = dismissedGuidanceCount;
  }

  public String getFinding() {
    return finding;
  }

  public int getTotalGuidanceCount() {
    return totalGuidanceCount;
  }

  public int getActiveGuidanceCount() {
    return activeGuidanceCount;
  }

  public int getDismissedGuidanceCount() {
    return dismissedGuidanceCount;
  }

  @Override
  public int compareTo(final DesignGuidanceFindingMetricsStats other) {
    // Throws NullPointerException when either finding is null; the order is String's natural,
    // case-sensitive order.
    return this.getFinding().compareTo(other.getFinding());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }
    DesignGuidanceFindingMetricsStats that = (DesignGuidanceFindingMetricsStats) o;
    return new EqualsBuilder()
            .append(finding, that.finding)
            .append(totalGuidanceCount, that.totalGuidanceCount)
            .append(activeGuidanceCount, that.activeGuidanceCount)
            .append(dismissedGuidanceCount, that.dismissedGuidanceCount)
            .isEquals(); 
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal records always get equal hashes.
    return Objects.hash(finding, totalGuidanceCount, activeGuidanceCount, dismissedGuidanceCount);
  }

}
