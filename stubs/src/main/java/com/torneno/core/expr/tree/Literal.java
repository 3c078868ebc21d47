// Stand-in for the host platform's expression language: a number or text literal.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Value;

public class Literal extends Tree {
  private final Value value;

  public Literal(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }
}
