// Stand-in for the host platform's expression language: the let function a!localVariables.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

public class LocalVariables extends AbstractLetFunction {
  public static final Id FN_ID = new Id(Domain.A, "localVariables");

  public LocalVariables(Id id, Id qualifiedId) {
    super(id, qualifiedId);
  }
}
