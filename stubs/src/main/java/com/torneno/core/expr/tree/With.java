// Stand-in for the host platform's expression language: the let function with.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

public class With extends AbstractLetFunction {
  public static final Id FN_ID = new Id(Domain.FN, "with");

  public With(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }
}
