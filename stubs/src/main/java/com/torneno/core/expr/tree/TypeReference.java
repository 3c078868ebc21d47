// Stand-in for the host platform's expression language: a bare type!X, a reference to data type X (no call).
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;

public class TypeReference extends Tree {
  private final Id id;

  public TypeReference(Id id) {
    this.id = id;
  }

  /** type!X */
  @Override
  public Id getId() {
    return id;
  }
}
