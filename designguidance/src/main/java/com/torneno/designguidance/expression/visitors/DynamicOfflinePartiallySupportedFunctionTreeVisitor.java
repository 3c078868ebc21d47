/*
 * Flags calls to system rules and functions that are only partially supported in dynamic offline
 * evaluation, and attaches the function name as a message parameter. Both visit methods resolve
 * the callee through the GuidanceTreeContext. A callee is reported when it supports
 * DYNAMIC_OFFLINE but not DYNAMIC_OFFLINE_REEVALUATION_SCOPE and is not system-only, unless the
 * call sits in an allowed top-level local variable declaration. Each child subtree gets a new
 * visitor of this class, and the base class merges its findings upward. Findings apply to the
 * DYNAMIC_OFFLINE_BASE_INTERFACE_NO_BOTTOM_LEVEL_REFERENCE environment.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DynamicOfflinePartiallySupportedFunctionTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

  public static final String PARTIALLY_SUPPORTED_OFFLINE_FUNCTION_KEY = "sysrule.designGuidance.expressions.partiallySupportedOfflineFunction";

  public DynamicOfflinePartiallySupportedFunctionTreeVisitor(GuidanceTreeContext treeContext) {
    super(treeContext);
  }

  public void visit(FreeformRule ruleTree) {
    // Unknown rules and non-system rules are ignored, so only system rules can be reported here.
    Optional<Rule> ruleOptional = treeContext.getRuleWithEvolution(ruleTree.getId());
    if (!ruleOptional.isPresent()) {
      return;
    }
    Rule rule = ruleOptional.get();
    if (!rule.isSystem()) {
      return;
    }
    // Usage inside a top-level local variable declaration is allowed.
    if (!isValidPartiallySupportedFunctionUsage() && rule.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE) && 
        !rule.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE_REEVALUATION_SCOPE) && !rule.isSystemOnly()) {
      recommendations.add(buildGuidance(ruleTree.getSource(), ruleTree.getName()));
    }
  }

  public void visit(FunctionCall functionCall) {
    Evaluable function = treeContext.getFunction(functionCall.getId());
    // When no regular function matches the id, the plugin replacement is tried; if neither exists
    // the call is skipped.
    if (function == null) {
      function = treeContext.getPluginReplacementFunction(functionCall.getId());
      if (function == null) {
        return;
      }
    }
    // Usage inside a top-level local variable declaration is allowed.
    if (!isValidPartiallySupportedFunctionUsage() && function.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE) && 
        !function.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE_REEVALUATION_SCOPE) && !function.isSystemOnly()) {
      recommendations.add(buildGuidance(functionCall.getSource(), functionCall.getName()));
    }
  }

  public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
    // The cast needs the child context to be a GuidanceTreeContext; any other TreeContext throws
    // ClassCastException.
    return new DynamicOfflinePartiallySupportedFunctionTreeVisitor((GuidanceTreeContext) childTreeContext);
  }

  @Override
  public String getExpressionDesignGuidanceKey() {
    return PARTIALLY_SUPPORTED_OFFLINE_FUNCTION_KEY;
  }

  @Override
  public RecommendationSeverity getSeverity() {
    return RecommendationSeverity.MEDIUM;
  }

  @Override
  public Set<DesignGuidanceEnvironment> getDesignGuidanceEnvironments() {
    // Replaces the base class's LOW_CODE_PLATFORM environment rather than adding to it.
    return EnumSet.of(DesignGuidanceEnvironment.DYNAMIC_OFFLINE_BASE_INTERFACE_NO_BOTTOM_LEVEL_REFERENCE);
  }

  private DesignGuidanceExpression buildGuidance(TokenText functionToken, String functionName) {
    // Uses the same span arithmetic as addToRecommendation and adds the function name as the
    // single custom message parameter, so a call named x yields parameters [x].
    return DesignGuidanceExpressionBuilder.builder().designGuidanceKey(PARTIALLY_SUPPORTED_OFFLINE_FUNCTION_KEY).startLine(functionToken.getLine() - 1L).startChar((long) functionToken.getBeginIndexColumn(true)).endLine(functionToken.getEndLine(true) - 1L).endChar((long) functionToken.getEndIndexColumn(true)).guidanceSeverity(this.getSeverity()).customParameters(List.of(functionName)).build();
  }

  private boolean isValidPartiallySupportedFunctionUsage() {
      // Both conditions must hold: a call that is inside the top-level local-variables call but
      // not in one of its declarations is still reported.
      return treeContext.isInsideTopLevelLocalVariablesCall() && treeContext.isInTopLevelLocalVariableDeclaration();
  }
  
}
