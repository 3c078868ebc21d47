// Stand-in for the host platform's expression language: a!refreshAlways(value).
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

public class RefreshAlways extends TreeEvaluable {
  public static final Id FN_ID = new Id(Domain.A, "refreshAlways");

  public RefreshAlways(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }
}
