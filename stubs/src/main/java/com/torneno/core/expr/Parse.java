// Stand-in for the host platform's expression language: the parse of one expression.
package com.torneno.core.expr;

public class Parse {
  private final Tree parseTree;

  public Parse(Tree parseTree) {
    this.parseTree = parseTree;
  }

  public Tree getParseTree() {
    return parseTree;
  }
}
