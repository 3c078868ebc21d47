/*
 * Collects the fields of a DesignGuidanceExpression through chained setters and copies them into a
 * new instance on build. builder() starts an empty builder. Each setter returns the same builder,
 * so calls can be chained in any order. Fields that are never set stay null.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

public class DesignGuidanceExpressionBuilder {
  private String designGuidanceKey;
  private Long startLine;
  private Long startChar;
  private Long endLine;
  private Long endChar;
  private RecommendationSeverity guidanceSeverity;
  /**
   * Optional message arguments, left null unless customParameters is called.
   */
  private List<String> customParameters;

  public static DesignGuidanceExpressionBuilder builder() {
    return new DesignGuidanceExpressionBuilder();
  }

  public DesignGuidanceExpressionBuilder designGuidanceKey(String designGuidanceKey) {
    this.designGuidanceKey = designGuidanceKey;
    return this;
  }

  public DesignGuidanceExpressionBuilder startLine(Long startLine) {
    this.startLine = startLine;
    return this;
  }

  public DesignGuidanceExpressionBuilder startChar(Long startChar) {
    this.startChar = startChar;
    return this;
  }

  public DesignGuidanceExpressionBuilder endLine(Long endLine) {
    this.endLine = endLine;
    return this;
  }

  public DesignGuidanceExpressionBuilder endChar(Long endChar) {
    this.endChar = endChar;
    return this;
  }

  public DesignGuidanceExpressionBuilder guidanceSeverity(RecommendationSeverity guidanceSeverity) {
    this.guidanceSeverity = guidanceSeverity;
    return this;
  }

  public DesignGuidanceExpressionBuilder customParameters(List<String> customParameters) {
    this.customParameters = customParameters;
    return this;
  }

  /**
   * The severity must be set before build, because it is stored as its toString() text and a null
   * severity throws NullPointerException; every other field may stay null. Each call creates a
   * fresh expression, so one builder can produce several.
   */
  public DesignGuidanceExpression build() {
    DesignGuidanceExpression guidance = new DesignGuidanceExpression();
    guidance.setDesignGuidanceKey(designGuidanceKey);
    guidance.setStartLine(startLine);
    guidance.setStartChar(startChar);
    guidance.setEndLine(endLine);
    guidance.setEndChar(endChar);
    guidance.setGuidanceSeverity(guidanceSeverity.toString());
    guidance.setCustomMessageParameters(customParameters);
    return guidance;
  }
}
