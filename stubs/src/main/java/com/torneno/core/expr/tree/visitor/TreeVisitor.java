// Stand-in for the host platform's expression language: a visitor of parse trees (see Tree.accept for the walk).
package com.torneno.core.expr.tree.visitor;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.AbstractLetFunction;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.Variable;

/** A node is visited through the overload for its class; nodes of other classes through visit(Tree). */
public interface TreeVisitor<T> {
  default void visit(Tree tree) {
  }

  default void visit(AbstractLetFunction letFunction) {
  }

  default void visit(FreeformRule rule) {
  }

  default void visit(FunctionCall functionCall) {
  }

  default void visit(SpecialFunction specialFunction) {
  }

  default void visit(Variable variable) {
  }

  default void visit(TypeCall typeCall) {
  }

  TreeContext createChildTreeContext(Tree childTree, int childTreeIndex, String keyword);

  TreeVisitor<T> createChildVisitor(TreeContext childTreeContext);

  void visitChildResult(T childResult);

  T getResult();
}
