/*
 * Walks an expression tree and adds a finding at each function call that the context can resolve
 * as a function but reports as undocumented. The finding is added through the base class's
 * addToRecommendation, which is given this visitor's guidance key and MEDIUM severity through the
 * two overrides. Each child tree gets a new visitor of the same kind over the child context, so
 * nested expressions get the same check.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;
import java.util.Set;

/**
 * Reports each call of a function that exists but is not documented. Ids the context ignores are
 * skipped.
 */
public class UsesUndocumentedFunctionTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

  public static final String USES_UNDOCUMENTED_FUNCTION_DG_KEY = "sysrule.designGuidance.expressions.usesUndocumentedFunction";

  public UsesUndocumentedFunctionTreeVisitor(GuidanceTreeContext treeContext) {
    super(treeContext);
  }

  @Override
  public void visit(FunctionCall functionCall) {
    Id qualifiedId = functionCall.getQualifiedId();
    Set<Id> idsToIgnore = treeContext.getIdsToIgnore();
    // A call without a qualified id is skipped, and a null ignore set means no id is ignored.
    if (qualifiedId == null || (idsToIgnore != null && idsToIgnore.contains(qualifiedId))) {
      return;
    }
    // Existence is checked with the call's plain id, while documentation is checked with the
    // qualified id.
    if (treeContext.getFunction(functionCall.getId()) != null && !treeContext.isDocumented(qualifiedId)) {
      addToRecommendation(functionCall);
    }
  }

  @Override
  public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
    // Casts the child context, so a child context that is not a GuidanceTreeContext throws
    // ClassCastException.
    return new UsesUndocumentedFunctionTreeVisitor((GuidanceTreeContext) childTreeContext);
  }

  @Override
  protected String getExpressionDesignGuidanceKey() {
    return USES_UNDOCUMENTED_FUNCTION_DG_KEY;
  }

  @Override
  protected RecommendationSeverity getSeverity() {
    return RecommendationSeverity.MEDIUM;
  }
}
