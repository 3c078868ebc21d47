/*
 * Collects the fields of a DesignGuidanceResult through chained setters and copies them onto a new
 * result in build. Unset fields keep their initial values, so a bare builder().build() yields a
 * result with no guidance, an empty key, null-typed details, zero instances, a visible
 * RECOMMENDATION of MEDIUM severity and no message parameters.
 */
package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.RecommendationSeverity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DesignGuidanceResultBuilder {
  private boolean hasGuidance;
  private Value details = Type.NULL.nullValue();
  private int instanceCount;
  private String key = "";
  private boolean hidden;
  private DesignGuidance.GuidanceType guidanceType = DesignGuidance.GuidanceType.RECOMMENDATION;
  private String[] messageParameters = new String[0];
  private RecommendationSeverity recommendationSeverity = RecommendationSeverity.MEDIUM;

  private DesignGuidanceResultBuilder() {
    
  }

  public static DesignGuidanceResultBuilder builder() {
    return new DesignGuidanceResultBuilder();
  }
  
  public DesignGuidanceResultBuilder setHasGuidance(boolean hasGuidance) {
    this.hasGuidance = hasGuidance;
    return this;
  }

  public DesignGuidanceResultBuilder setKey(String key) {
    this.key = key;
    return this;
  }

  public DesignGuidanceResultBuilder setDetails(Value details) {
    this.details = details;
    return this;
  }

  public DesignGuidanceResultBuilder setInstanceCount(int instanceCount) {
    this.instanceCount = instanceCount;
    return this;
  }
  
  public DesignGuidanceResultBuilder setHidden(boolean hidden) {
    this.hidden = hidden;
    return this;
  }

  public DesignGuidanceResultBuilder setGuidanceType(DesignGuidance.GuidanceType guidanceType) {
    this.guidanceType = guidanceType;
    return this;
  }

  /**
   * A null array is ignored and the earlier value stays. Otherwise the caller's array is copied,
   * so later changes to it do not reach the builder.
   */
  public DesignGuidanceResultBuilder setMessageParameters(String[] messageParameters) {
    if (messageParameters != null)
      this.messageParameters = Arrays.copyOf(messageParameters, messageParameters.length);
    return this;
  }

  public DesignGuidanceResultBuilder setRecommendationSeverity(RecommendationSeverity recommendationSeverity) {
    this.recommendationSeverity = recommendationSeverity;
    return this;
  }
  
  /**
   * Each call creates a new result, so one builder can produce several. All of them are handed the
   * builder's same messageParameters array.
   */
  public DesignGuidanceResult build() {
    DesignGuidanceResult guidanceResult = new DesignGuidanceResult();
    guidanceResult.setHasGuidance(hasGuidance);
    guidanceResult.setKey(key);
    guidanceResult.setDetails(details);
    guidanceResult.setInstanceCount(instanceCount);
    guidanceResult.setHidden(hidden);
    guidanceResult.setGuidanceType(guidanceType);
    guidanceResult.setMessageParameters(messageParameters);
    guidanceResult.setRecommendationSeverity(recommendationSeverity);
    return guidanceResult;
  }

  /**
   * Returns an unmodifiable one-element list holding a default result whose hasGuidance is false.
   */
  public static List<DesignGuidanceResult> emptyDesignGuidanceResult() {
    return Collections.singletonList(DesignGuidanceResultBuilder.builder().build());
  }
}
