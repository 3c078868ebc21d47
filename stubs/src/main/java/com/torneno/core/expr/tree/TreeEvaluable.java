// Stand-in for the host platform's expression language: a named node with arguments (a call of a function, rule or type).
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;

public class TreeEvaluable extends Tree {
  private final Id id;
  private final Id qualifiedId;

  public TreeEvaluable(Id id, Id qualifiedId) {
    this.id = id;
    this.qualifiedId = qualifiedId;
  }

  @Override
  public Id getId() {
    return id;
  }

  @Override
  public Id getQualifiedId() {
    return qualifiedId;
  }
}
