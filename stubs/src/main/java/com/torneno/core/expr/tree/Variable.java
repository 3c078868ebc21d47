// Stand-in for the host platform's expression language: a name that is not a call, e.g. local!a, ri!x, a bare y.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

public class Variable extends Tree {
  private final Id id;

  public Variable(Id id) {
    this.id = id;
  }

  @Override
  public Id getId() {
    return id;
  }

  @Override
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }
}
