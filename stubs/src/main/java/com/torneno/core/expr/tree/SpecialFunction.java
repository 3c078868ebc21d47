// Stand-in for the host platform's expression language: a!forEach, whose expression input binds fv!item and fv!index.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.core.expr.Domain;

import java.util.Map;
import java.util.Set;

public class SpecialFunction extends TreeEvaluable {
  public static final Id FOR_EACH_ID = new Id(Domain.A, "forEach");
  private static final Map<String, Set<Id>> BINDINGS =
      Map.of("expression", Set.of(new Id(Domain.FV, "item"), new Id(Domain.FV, "index")));

  public SpecialFunction(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }

  /** Input name to the ids that input binds. */
  public Map<String, Set<Id>> getImplicitBindingsMap() {
    return BINDINGS;
  }

  @Override
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }
}
