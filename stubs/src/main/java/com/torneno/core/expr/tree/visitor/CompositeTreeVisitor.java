// Stand-in for the host platform's expression language: runs several visitors in one walk.
package com.torneno.core.expr.tree.visitor;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.AbstractLetFunction;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Its result is the list of the visitors' results, in the visitors' order. */
public final class CompositeTreeVisitor<T> implements TreeVisitor<List<T>> {
  private final List<? extends TreeVisitor<T>> visitors;
  private final TreeContext context;

  private CompositeTreeVisitor(List<? extends TreeVisitor<T>> visitors, TreeContext context) {
    this.visitors = visitors;
    this.context = context;
  }

  public static <T> TreeVisitor<List<T>> buildCompositeTreeVisitor(List<? extends TreeVisitor<T>> visitors, TreeContext context) {
    return new CompositeTreeVisitor<>(visitors, context);
  }

  private void each(Consumer<TreeVisitor<T>> action) {
    visitors.forEach(action);
  }

  @Override
  public void visit(Tree tree) {
    each(v -> v.visit(tree));
  }

  @Override
  public void visit(AbstractLetFunction letFunction) {
    each(v -> v.visit(letFunction));
  }

  @Override
  public void visit(FreeformRule rule) {
    each(v -> v.visit(rule));
  }

  @Override
  public void visit(FunctionCall functionCall) {
    each(v -> v.visit(functionCall));
  }

  @Override
  public void visit(SpecialFunction specialFunction) {
    each(v -> v.visit(specialFunction));
  }

  @Override
  public void visit(Variable variable) {
    each(v -> v.visit(variable));
  }

  @Override
  public void visit(TypeCall typeCall) {
    each(v -> v.visit(typeCall));
  }

  @Override
  public TreeContext createChildTreeContext(Tree childTree, int childTreeIndex, String keyword) {
    return context.childTreeContext(childTree, childTreeIndex, keyword);
  }

  @Override
  public TreeVisitor<List<T>> createChildVisitor(TreeContext childTreeContext) {
    List<TreeVisitor<T>> children = new ArrayList<>();
    each(v -> children.add(v.createChildVisitor(childTreeContext)));
    return new CompositeTreeVisitor<>(children, childTreeContext);
  }

  @Override
  public void visitChildResult(List<T> childResult) {
    for (int i = 0; i < visitors.size(); i++) {
      visitors.get(i).visitChildResult(childResult.get(i));
    }
  }

  @Override
  public List<T> getResult() {
    List<T> results = new ArrayList<>();
    each(v -> results.add(v.getResult()));
    return results;
  }
}
