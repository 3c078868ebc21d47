// Stands in for the host platform's bean of the DesignGuidanceExpression data type (the real one can't be had).
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignGuidanceExpressionConstants;
import com.torneno.core.util.FluentRecord;

import java.util.List;

/** One expression recommendation: key, position (0-based lines), severity, message parameters, tooltip. */
public class DesignGuidanceExpression {

  private String designGuidanceKey;
  private Long startLine;
  private Long startChar;
  private Long endLine;
  private Long endChar;
  private String guidanceSeverity;
  private List<String> customMessageParameters;
  private String guidanceTooltip;
  private String expressionInfoHash;

  public String getDesignGuidanceKey() {
    return designGuidanceKey;
  }

  public void setDesignGuidanceKey(String designGuidanceKey) {
    this.designGuidanceKey = designGuidanceKey;
  }

  public Long getStartLine() {
    return startLine;
  }

  public void setStartLine(Long startLine) {
    this.startLine = startLine;
  }

  public void setStartChar(Long startChar) {
    this.startChar = startChar;
  }

  public void setEndLine(Long endLine) {
    this.endLine = endLine;
  }

  public void setEndChar(Long endChar) {
    this.endChar = endChar;
  }

  public String getGuidanceSeverity() {
    return guidanceSeverity;
  }

  public void setGuidanceSeverity(String guidanceSeverity) {
    this.guidanceSeverity = guidanceSeverity;
  }

  public List<String> getCustomMessageParameters() {
    return customMessageParameters;
  }

  public void setCustomMessageParameters(List<String> customMessageParameters) {
    this.customMessageParameters = customMessageParameters;
  }

  public void setGuidanceTooltip(String guidanceTooltip) {
    this.guidanceTooltip = guidanceTooltip;
  }

  public void setExpressionInfoHash(String expressionInfoHash) {
    this.expressionInfoHash = expressionInfoHash;
  }

  /** This bean as a DesignGuidanceExpression record value. */
  public Value toValue() {
    return FluentRecord.create(Type.getType(DesignGuidanceExpressionConstants.QNAME))
        .put("designGuidanceKey", designGuidanceKey)
        .put("startLine", startLine)
        .put("startChar", startChar)
        .put("endLine", endLine)
        .put("endChar", endChar)
        .put("guidanceSeverity", guidanceSeverity)
        .put("customMessageParameters", customMessageParameters)
        .put("guidanceTooltip", guidanceTooltip)
        .put("expressionInfoHash", expressionInfoHash)
        .toValue();
  }

  @Override
  public String toString() {
    return toValue().toString();
  }
}
