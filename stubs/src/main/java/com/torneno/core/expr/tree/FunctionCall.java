// Stand-in for the host platform's expression language: a call of a function (or of a rule by its bare name); a known function name without parentheses is one too.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

public class FunctionCall extends TreeEvaluable {
  public FunctionCall(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }

  @Override
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }
}
