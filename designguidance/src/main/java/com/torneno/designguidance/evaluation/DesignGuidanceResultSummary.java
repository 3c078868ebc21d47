/*
 * Pairs a list of design guidance results with a status, and can be built only through the two
 * static factories. The one-argument factory always reports SUCCESS; the two-argument one reports
 * ERROR exactly when its flag is true.
 */
package com.torneno.designguidance.evaluation;

import java.util.List;

public final class DesignGuidanceResultSummary {

  private final SummaryStatus summaryStatus;
  private final List<DesignGuidanceResult> designGuidanceResults;

  /**
   * Keeps the given list reference as is, so the caller and the summary share the same list.
   */
  private DesignGuidanceResultSummary(SummaryStatus summaryStatus, List<DesignGuidanceResult> designGuidanceResults) {
    this.summaryStatus = summaryStatus;
    this.designGuidanceResults = designGuidanceResults;
  }

  public SummaryStatus getSummaryStatus() {
    return summaryStatus;
  }

  public List<DesignGuidanceResult> getDesignGuidanceResults() {
    return designGuidanceResults;
  }

  public static DesignGuidanceResultSummary buildSummary(List<DesignGuidanceResult> designGuidanceResults){
    return new DesignGuidanceResultSummary(SummaryStatus.SUCCESS, designGuidanceResults);
  }

  public static DesignGuidanceResultSummary buildSummary(List<DesignGuidanceResult> designGuidanceResults, boolean hasError){
    return new DesignGuidanceResultSummary(hasError ? SummaryStatus.ERROR : SummaryStatus.SUCCESS, designGuidanceResults);
  }
}
