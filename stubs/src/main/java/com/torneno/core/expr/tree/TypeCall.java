// Stand-in for the host platform's expression language: a type!X(...) call that builds a record of data type X.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

public class TypeCall extends TreeEvaluable {
  public TypeCall(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }

  @Override
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }
}
