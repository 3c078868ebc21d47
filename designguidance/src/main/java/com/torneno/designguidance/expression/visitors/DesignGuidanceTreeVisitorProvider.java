/*
 * Factory contract that creates a fresh guidance-collecting tree visitor bound to a given
 * GuidanceTreeContext.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

public interface DesignGuidanceTreeVisitorProvider {
  TreeVisitor<List<DesignGuidanceExpression>> newInstance(GuidanceTreeContext treeContext);
}
