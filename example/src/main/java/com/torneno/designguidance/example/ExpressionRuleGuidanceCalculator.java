// The example host's guidance calculator for expression rules (stands in for a platform module's).
package com.torneno.designguidance.example;

import com.torneno.core.expr.portable.Type;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.evaluation.DesignGuidanceCalculator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the module's expression calculator on a rule's definition and reports, per guidance key
 * found, one result with the number of findings and the finding's severity.
 */
public class ExpressionRuleGuidanceCalculator implements DesignGuidanceCalculator<ExpressionRule> {

  private final DesignGuidanceExpressionCalculator expressionCalculator;

  public ExpressionRuleGuidanceCalculator(DesignGuidanceExpressionCalculator expressionCalculator) {
    this.expressionCalculator = expressionCalculator;
  }

  @Override
  public DesignGuidanceResultSummary getDesignGuidance(ExpressionRule rule) {
    List<DesignGuidanceResult> results = new ArrayList<>();
    List<DesignGuidanceExpression> findings;
    try {
      // The hash is the 64-bit hash of the definition's string value and is null when the
      // definition is null. It goes to the calculator together with an empty set and a false flag.
      String hash = rule.definition() == null ? null : Type.STRING.valueOf(rule.definition()).get64BitHash();
      findings = expressionCalculator.getExpressionGuidance(rule.definition(), hash, ImmutableSet.of(), false);
    } catch (Exception e) {
      // When the calculation throws, the summary is built from the still-empty list through the
      // two-argument form with true, unlike the normal path below.
      return DesignGuidanceResultSummary.buildSummary(results, true);
    }
    // Insertion order keeps the keys in the order first found. For example, findings A, B, A give
    // A with an instance count of 2, then B with 1.
    Map<String, List<DesignGuidanceExpression>> byKey = new LinkedHashMap<>();
    for (DesignGuidanceExpression finding : findings) {
      byKey.computeIfAbsent(finding.getDesignGuidanceKey(), k -> new ArrayList<>()).add(finding);
    }
    byKey.forEach((key, found) -> results.add(DesignGuidanceResultBuilder.builder()
        .setHasGuidance(true)
        .setKey(key)
        .setInstanceCount(found.size())
        .setRecommendationSeverity(RecommendationSeverity.getRecommendationSeverity(found.get(0).getGuidanceSeverity()))
        .build()));
    return DesignGuidanceResultSummary.buildSummary(results);
  }

  /** The keys are whatever the expression visitors report. */
  @Override
  public List<String> getKeys() {
    // Empty, because the keys reported come from the findings rather than from a fixed list.
    return Collections.emptyList();
  }

  @Override
  public Long getVersion() {
    return 1L;
  }

  @Override
  public Long getType() {
    // The same type id the converter stamps on every bean, which ties this calculator to
    // expression rules.
    return Type.CONTENT_FREEFORM_RULE.getTypeId();
  }
}
