/*
 * Base for expression-tree visitors that collect design guidance findings as
 * DesignGuidanceExpression entries. A subclass supplies the guidance key and severity.
 * addToRecommendation turns the source span of a tree or token into an entry and appends it to the
 * recommendations list. Child visitor results are merged into that same list through
 * visitChildResult, so getResult yields the findings for the whole subtree.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.TokenCollection;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public abstract class DesignGuidanceExpressionAbstractTreeVisitor implements TreeVisitor<List<DesignGuidanceExpression>> {
  protected final GuidanceTreeContext treeContext;
  /**
   * Shared accumulator holding this visitor's own entries plus everything merged from children;
   * getResult returns this list itself, not a copy.
   */
  protected List<DesignGuidanceExpression> recommendations;

  public DesignGuidanceExpressionAbstractTreeVisitor(GuidanceTreeContext treeContext) {
    recommendations = new ArrayList<>();
    this.treeContext = treeContext;
  }

  public final TreeContext createChildTreeContext(Tree childTree, int childTreeIndex, String keyword) {
    return treeContext.childTreeContext(childTree, childTreeIndex, keyword);
  }

  @Override
  public void visitChildResult(List<DesignGuidanceExpression> childResult) {
    recommendations.addAll(childResult);
  }

  @Override
  public List<DesignGuidanceExpression> getResult() {
    return recommendations;
  }

  /**
   * True when any token has type ASSIGNMENT; an empty collection gives false.
   */
  protected static boolean hasParameter(TokenCollection prependedSourceTokens) {
    return prependedSourceTokens.stream()
        .anyMatch(token -> token.getTokenType().equals(TokenText.TokenTextType.ASSIGNMENT));
  }

  protected void addToRecommendation(Tree tree) {
    addToRecommendation(tree.getSource());
  }

  protected void addToRecommendation(TokenText tokenText) {
    // A null token adds nothing instead of failing.
    if (tokenText != null) {
      DesignGuidanceExpression guidance = DesignGuidanceExpressionBuilder.builder().designGuidanceKey(getExpressionDesignGuidanceKey()).startLine(tokenText.getLine() - 1L).startChar((long) tokenText.getBeginIndexColumn(true)).endLine(tokenText.getEndLine(true) - 1L).endChar((long) tokenText.getEndIndexColumn(true)).guidanceSeverity(this.getSeverity()).build();
      recommendations.add(guidance);
    }
  }

  protected abstract String getExpressionDesignGuidanceKey();

  protected abstract RecommendationSeverity getSeverity();

  public Set<DesignGuidanceEnvironment> getDesignGuidanceEnvironments() {
    return EnumSet.of(DesignGuidanceEnvironment.LOW_CODE_PLATFORM);
  }
}
