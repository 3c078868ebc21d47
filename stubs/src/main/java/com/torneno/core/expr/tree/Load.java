// Stand-in for the host platform's expression language: the let function load.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

public class Load extends AbstractLetFunction {
  public static final Id FN_ID = new Id(Domain.FN, "load");

  public Load(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }
}
