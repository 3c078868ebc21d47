// Stand-in for the host platform's expression language: a!refreshVariable(value, refreshAlways, refreshInterval, ...).
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

public class RefreshVariable extends TreeEvaluable {
  public static final Id FN_ID = new Id(Domain.A, "refreshVariable");
  /** The variable that the refresh inputs may use for the current value. */
  public static final Id FV_VALUE_ID = new Id(Domain.FV, "value");

  public RefreshVariable(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }

  /** The keywords of the arguments as written; null when no argument has one. */
  public String[] getKeywords() {
    return getArgs().getKeywords();
  }
}
