// Stand-in for the host platform's expression language: a call of a rule!, a! rule.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

public class FreeformRule extends TreeEvaluable {
  public FreeformRule(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }

  @Override
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }
}
