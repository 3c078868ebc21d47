// Stand-in for the host platform's expression language: what a visitor knows of the node it visits.
package com.torneno.core.expr.tree.visitor;

import com.torneno.core.expr.Tree;

public interface TreeContext {
  /** The context of the child at childTreeIndex, given with its keyword (null when positional). */
  TreeContext childTreeContext(Tree childTree, int childTreeIndex, String keyword);
}
