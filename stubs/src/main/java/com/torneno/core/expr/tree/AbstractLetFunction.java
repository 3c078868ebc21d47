// Stand-in for the host platform's expression language: a function that binds local variables (a!localVariables, load, with).
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Every argument but the last (unless the last has a keyword too) is a binding: "local!a: value" or a bare local!a. */
public abstract class AbstractLetFunction extends TreeEvaluable {
  protected AbstractLetFunction(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }

  /** One id per binding of the given body: its keyword, or the bare variable; null when neither. */
  public Id[] getKeywords(Tree[] body, Consumer<Exception> handler) {
    return getKeywordsAsIds(body, handler).toArray(new Id[0]);
  }

  public List<Id> getKeywordsAsIds(Tree[] body, Consumer<Exception> handler) {
    int bindings = body.length == 0 || body[body.length - 1].getLetBinding() != null ? body.length : body.length - 1;
    return Arrays.asList(Arrays.stream(body, 0, bindings).map(Tree::getLetBinding).toArray(Id[]::new));
  }

  @Override
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }
}
